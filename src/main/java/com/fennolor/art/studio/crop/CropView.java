/*
 * Interactive crop overlay for an Android view. The constructor loads or accepts a bitmap, scales
 * it to fit the screen with a margin, and starts the crop rectangle at the full image.
 * onTouchEvent sends a touch either to dragHandle, for a corner or edge handle, or to moveCropBy,
 * to slide the whole rectangle. Both keep four corner points and four edge midpoints in step
 * through updateHandles. onDraw dims everything outside the rectangle and paints a rule-of-thirds
 * grid with handles. setMode switches between free and fixed aspect ratios, and the get*Pos
 * methods map the rectangle back to source-image pixels.
 */
package com.fennolor.art.studio.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.filter.decode.BitmapDecoder;

public class CropView extends View {

    /**
     * Multiplies the squared handle radius in the hit tests, so a touch counts within handleRadius
     * times the square root of 2; with handleRadius 36 that is about 50.9 pixels.
     */
    final float handleRadiusScale = 2.0f;
    Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint handlePaint;
    Paint borderPaint;
    Paint gridPaint;
    Paint dimPaint;
    // half-height of edge handle
    float handleHalfHeight;
    // half-width of edge handle
    float handleHalfWidth;
    // radius of corner handle hit box
    float handleRadius;
    float lastTouchX;
    float lastTouchY;
    // touch handle
    PointF activePoint;
    /**
     * Scales the bitmap by bitmapScale and then shifts it by the offsets, so image pixel (px, py)
     * is drawn at (leftOffset + px * bitmapScale, topOffset + py * bitmapScale).
     */
    Matrix bitmapMatrix;
    /**
     * The four crop corners are in view coordinates; the code keeps them an axis-aligned rectangle
     * by writing each new x or y to both corners that share it.
     */
    PointF cropTopLeft;
    PointF cropBottomLeft;
    PointF cropTopRight;
    PointF cropBottomRight;
    float bitmapScale = 1.0F;
    /**
     * Total padding around the scaled image; the constructor recomputes it, and half of it becomes
     * each offset.
     */
    int margin = 50;
    int baseOffset = 25;
    float scaledHeight;
    float scaledWidth;
    PointF anchorTopLeft;
    /** Cropping marks around edge */
    PointF topMid;
    PointF leftMid;
    PointF bottomMid;
    PointF rightMid;
    RectF topHandleRect;
    RectF bottomHandleRect;
    RectF leftHandleRect;
    RectF rightHandleRect;
    /**
     * Downsampling factor between the source image and the loaded bitmap; the get*Pos methods
     * multiply by it to return source coordinates.
     */
    public int sourceScale = 1;
    int sourceOffset = 0;
    int sourceWidth;
    int sourceHeight;
    int bitmapWidth;
    int bitmapHeight;
    float minCropSize = 70;
    /** Haven't dragged the handle after touch down. */
    boolean touchMoved = false;
    int leftOffset = baseOffset;
    int topOffset = leftOffset;
    /**
     * Right and bottom edges of the drawn image in view coordinates; with the offsets they bound
     * every handle drag and region move.
     */
    int rightLimit;
    int bottomLimit;
    // fixed aspect ratio mode
    int cropMode = 0;
    // touch handle flag
    boolean touchInside = false;
    float cornerRadius;
    /**
     * Width divided by height of the crop in fixed modes; fitCropToAspect makes the crop width
     * equal to its height times this value.
     */
    float aspectRatio = 1.0f;

    /**
     * Sizes all handles from the smaller view dimension. For a 1080 by 1920 view this gives margin
     * 72, offsets and handle radius 36, minimum crop 180, edge handle halves 27 and 36, and corner
     * radius 21.6.
     */
    @SuppressWarnings("deprecation")
	public CropView(Context context, String path, int width, int height,
                    Bitmap sourceBitmap, int bitmapScale) {
        super(context);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.WHITE);
        borderPaint = new Paint(gridPaint);
        borderPaint.setStrokeWidth(4);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);
        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        int bitmapSize = Math.min(height, width);
        margin = (int) (bitmapSize/15f);
        // Keeps margin even so that margin/2 splits it exactly into the two offsets; 1095/15 gives
        // 73, which is lowered to 72.
        if((margin%2)==1) margin--;
        baseOffset = margin/2;
        leftOffset = baseOffset;
        // Left and top offsets both equal baseOffset, so the horizontal and vertical lower bounds
        // in the code share one value.
        topOffset = leftOffset;
        handleRadius = baseOffset;
        minCropSize = bitmapSize/6f;
        handleHalfHeight = bitmapSize/40f;
        handleHalfWidth = bitmapSize/30f;
        cornerRadius = bitmapSize/50f;

        this.sourceWidth = width;
        this.sourceHeight = height;
        // load bitmap first
        
        if(sourceBitmap==null){
            int screenWidth = BitmapDecoder.getScreenWidth(context);
            int[] loadScale = new int[1];
            int[] sourceOffset = new int[1];
            bitmap = BitmapDecoder.loadBitmap(path, screenWidth, loadScale, sourceOffset);
            this.sourceScale = loadScale[0];
            this.sourceOffset = sourceOffset[0];
        } else {
            this.bitmap = sourceBitmap;
            this.sourceScale = bitmapScale;
        }
        // Vertical room is reduced by the crop button height, padded by 20 percent, and by the
        // toolbar height before the image is fitted.
        float easyCropButtonHeight = context.getResources().getDimension(R.dimen.crop_button_size);
        easyCropButtonHeight *= 1.2f;
        float barHeight =
                context.getResources().getDimension(R.dimen.toolbar_height);
        // The crop geometry is built only when a bitmap was obtained.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // Takes the smaller of the horizontal and vertical fit factors so the whole image
            // fits; a 2000-pixel-wide bitmap in a 1080-wide view with margin 72 gets at most 1008
            // / 2000 = 0.504.
            this.bitmapScale = Math.min(
                (width - margin) / (float) bitmapWidth,
                (height - margin - easyCropButtonHeight - barHeight) / bitmapHeight);
            bitmapMatrix = new Matrix();
            bitmapMatrix.postScale(this.bitmapScale, this.bitmapScale);
            bitmapMatrix.postTranslate(leftOffset, topOffset);
            // Scaled size is rounded to whole pixels, as in onMeasure, so the limits and the
            // measured size agree.
            scaledWidth = Math.round(bitmapWidth * this.bitmapScale);
            scaledHeight = Math.round(bitmapHeight * this.bitmapScale);
            anchorTopLeft = new PointF(leftOffset, topOffset);
            cropTopLeft = new PointF(leftOffset, topOffset);
            cropBottomLeft = new PointF(leftOffset, topOffset + scaledHeight);
            cropTopRight = new PointF(leftOffset + scaledWidth, topOffset);
            cropBottomRight = new PointF(
                    leftOffset + scaledWidth, topOffset + scaledHeight);
            this.rightLimit = (int) (scaledWidth + leftOffset);
            this.bottomLimit = (int) (scaledHeight + leftOffset);
            leftMid = new PointF(leftOffset, topOffset + scaledHeight/2f);
            rightMid = new PointF(rightLimit, topOffset + scaledHeight/2f);
            topMid = new PointF(leftOffset + scaledWidth/2f, topOffset);
            bottomMid = new PointF(leftOffset + scaledWidth/2f, bottomLimit);
            // Top and bottom edge handles are wide and short, 2 * handleHalfWidth by 2 *
            // handleHalfHeight; the left and right ones swap the two halves to stand upright.
            topHandleRect = new RectF(topMid.x - handleHalfWidth,
                                    topMid.y - handleHalfHeight,
                                    topMid.x + handleHalfWidth,
                                    topMid.y + handleHalfHeight);
            bottomHandleRect = new RectF(bottomMid.x - handleHalfWidth,
                                    bottomMid.y - handleHalfHeight,
                                    bottomMid.x + handleHalfWidth,
                                    bottomMid.y + handleHalfHeight);
            leftHandleRect = new RectF(leftMid.x - handleHalfHeight,
                                    leftMid.y - handleHalfWidth,
                                    leftMid.x + handleHalfHeight,
                                    leftMid.y + handleHalfWidth);
            rightHandleRect = new RectF(rightMid.x - handleHalfHeight,
                                    rightMid.y - handleHalfWidth,
                                    rightMid.x + handleHalfHeight,
                                    rightMid.y + handleHalfWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs: the view is sized to the scaled image plus one margin, which
        // is baseOffset on each side.
        int width = Math.round(bitmapWidth * bitmapScale) + margin;
        int height = Math.round(bitmapHeight * bitmapScale) + margin;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
        }
        // draw dimmer outside
        int count = canvas.saveLayer(leftOffset, topOffset, rightLimit, bottomLimit,
                null, Canvas.ALL_SAVE_FLAG);
        // fill the area outside the clipping area
        canvas.drawColor(0x95000000);
        // erase the area matching the clipping area
        canvas.drawRect(cropTopLeft.x, cropTopLeft.y,
                cropBottomRight.x, cropBottomRight.y, dimPaint);
        // The layer is bounded to the image area, so the translucent black stays off the margin.
        // dimPaint's DST_OUT, with Paint's default opaque colour, clears the layer inside the crop
        // rectangle. Restoring then composites the layer over the bitmap, so only the parts
        // outside the crop look dimmed.
        canvas.restoreToCount(count);
        // draw grid lines
        float currentX = cropTopLeft.x;
        float currentY = cropTopLeft.y;
        // Steps of one third: for a crop 300 wide, the vertical lines fall at left, left + 100,
        // left + 200 and left + 300.
        float xIncrement = (cropTopRight.x - cropTopLeft.x) / 3.0f;
        float yIncrement = (cropBottomLeft.y - cropTopLeft.y) / 3.0f;
        for (int i = 0; i < 4; i++) {
            // Passes 0 and 3 are the outer edges and use the thicker border paint; passes 1 and 2
            // are the inner grid lines.
            if (i == 0 || i == 3) {
                canvas.drawLine(currentX, cropTopLeft.y,
                        currentX, cropBottomLeft.y, borderPaint);
                canvas.drawLine(cropTopLeft.x, currentY,
                        cropTopRight.x, currentY, borderPaint);
            } else {
                canvas.drawLine(currentX, cropTopLeft.y,
                        currentX, cropBottomLeft.y, gridPaint);
                canvas.drawLine(cropTopLeft.x, currentY,
                        cropTopRight.x, currentY, gridPaint);
            }
            currentX += xIncrement;
            currentY += yIncrement;
        }
        // corner handles
        canvas.drawCircle(cropTopLeft.x, cropTopLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(cropBottomLeft.x, cropBottomLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(cropTopRight.x, cropTopRight.y, handleRadius, handlePaint);
        canvas.drawCircle(cropBottomRight.x, cropBottomRight.y, handleRadius, handlePaint);
        // Edge handles are drawn only in free mode, matching the edge hit test in onTouchEvent.
        if (cropMode == 0) {
            // edge handles
            canvas.drawRoundRect(leftHandleRect, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(topHandleRect, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandleRect, cornerRadius, cornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandleRect, cornerRadius, cornerRadius, handlePaint);
        }
    }

    /**
     * Returns the first corner whose distance to (x, y) is under handleRadius times the square
     * root of handleRadiusScale. It checks top-left, bottom-left, top-right, then bottom-right, so
     * overlapping hit areas on a tiny crop favour the earlier corner. Returns null when no corner
     * is hit.
     */
    PointF findCornerAt(float x, float y) {
        // corner touch test
        if ((x - cropTopLeft.x) * (x - cropTopLeft.x) +
                (y - cropTopLeft.y) * (y - cropTopLeft.y) < handleRadius * handleRadius * handleRadiusScale) {
            return cropTopLeft;
        } else if ((x - cropBottomLeft.x) * (x - cropBottomLeft.x) +
                (y - cropBottomLeft.y) * (y - cropBottomLeft.y) < handleRadius * handleRadius * handleRadiusScale) {
            return cropBottomLeft;
        } else if ((x - cropTopRight.x) * (x - cropTopRight.x) +
                (y - cropTopRight.y) * (y - cropTopRight.y) < handleRadius * handleRadius * handleRadiusScale) {
            return cropTopRight;
        } else if ((x - cropBottomRight.x) * (x - cropBottomRight.x) +
                (y - cropBottomRight.y) * (y - cropBottomRight.y) < handleRadius * handleRadius * handleRadiusScale) {
            return cropBottomRight;
        }
        return null;
    }

    /**
     * Uses the same circular test around the four edge midpoints, not the drawn rectangles, in the
     * order left, top, right, bottom; returns null when none is hit.
     */
    PointF findEdgeHandleAt(float x, float y) {
        //edge handle touch test
        if ((x - leftMid.x) * (x - leftMid.x) +
                (y - leftMid.y) * (y - leftMid.y) < handleRadius * handleRadius * handleRadiusScale) {
            return leftMid;
        } else if ((x - topMid.x) * (x - topMid.x) +
                (y - topMid.y) * (y - topMid.y) < handleRadius * handleRadius * handleRadiusScale) {
            return topMid;
        } else if ((x - rightMid.x) * (x - rightMid.x) +
                (y - rightMid.y) * (y - rightMid.y) < handleRadius * handleRadius * handleRadiusScale) {
            return rightMid;
        } else if ((x - bottomMid.x) * (x - bottomMid.x) +
                (y - bottomMid.y) * (y - bottomMid.y) < handleRadius * handleRadius * handleRadiusScale) {
            return bottomMid;
        }
        return null;
    }

    /**
     * Only down, move and up are matched; any other action value skips the switch and only
     * triggers a redraw. Returning true for every event keeps the rest of the gesture coming to
     * this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // touchMoved is cleared on each event and set again only when dragHandle runs.
        touchMoved = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Corners take priority over edge handles, and edge handles are tried only in free
                // mode.
                activePoint = findCornerAt(x, y);
                if (activePoint == null) {
                    if (cropMode == 0) {
                        activePoint = findEdgeHandleAt(x, y);
                    }
                    if (activePoint == null) {
                        // touch test for entire cropped region
                        touchInside = isInsideCrop(x, y);
                        // Start point for the deltas that moveCropBy receives on later moves.
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // With a handle held, release just ends the gesture; otherwise control falls into
                // the move case.
                touchInside = false;
                if (activePoint != null) {
                    break;
                }
                // no handle held: falls through to the move step
            case MotionEvent.ACTION_MOVE:
                // This branch also runs when no handle is held and the touch began outside the
                // crop. It also runs on release after a region drag, since touchInside was just
                // cleared. With a null handle, dragHandle only clamps the point and refreshes the
                // handles.
                if (activePoint != null || !touchInside) {
                    touchMoved = true;
                    dragHandle(activePoint, x, y);
                } else {
                    // drag cropped region
                    moveCropBy(x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
        }
        postInvalidate();
        return true;
    }

    /**
     * Uses strict inequalities, so a touch exactly on an edge counts as outside.
     */
    boolean isInsideCrop(float x, float y) {
        if (x <= cropTopLeft.x || x >= cropBottomRight.x) return false;
        if (y <= cropTopLeft.y || y >= cropBottomRight.y) return false;
        return true;
    }

    /**
     * Shrinks each delta so the whole rectangle stays within the image: with cropTopLeft.x at 40,
     * leftOffset 36 and deltaX -10, deltaX becomes -4. All four corners then move by the same
     * amount, so the crop size is unchanged.
     */
    void moveCropBy(float deltaX, float deltaY) {
        // check bounds for x and y
        if (cropTopLeft.x + deltaX < leftOffset) {
            deltaX = leftOffset - cropTopLeft.x;
        }
        if (cropTopLeft.y + deltaY < leftOffset) {
            deltaY = leftOffset - cropTopLeft.y;
        }
        if (cropBottomRight.x + deltaX > rightLimit) {
            deltaX = rightLimit - cropBottomRight.x;
        }
        if (cropBottomRight.y + deltaY > bottomLimit) {
            deltaY = bottomLimit - cropBottomRight.y;
        }
        // valid range
        cropTopLeft.x += deltaX;
        cropTopLeft.y += deltaY;
        cropBottomLeft.x += deltaX;
        cropBottomLeft.y += deltaY;
        cropTopRight.x += deltaX;
        cropTopRight.y += deltaY;
        cropBottomRight.x += deltaX;
        cropBottomRight.y += deltaY;
        updateHandles();
    }

    /**
     * Clamps the touch into the image and turns an edge handle into the corner it shares, with one
     * coordinate pinned. It then moves that corner and the two neighbours that share its x and y.
     * In fixed modes y is derived from x to keep the ratio. A result narrower or shorter than
     * minCropSize makes the method return early and leaves the crop unchanged.
     */
    void dragHandle(PointF activeHandle, float x, float y) {
        // limit to bitmap bounds
        if (x < leftOffset) x = leftOffset;
        if (x > rightLimit) x = rightLimit;
        if (y < leftOffset) y = leftOffset;
        if (y > bottomLimit) y = bottomLimit;
        // handle edge handles
        if (activeHandle == leftMid) {
            activeHandle = cropTopLeft;
            y = activeHandle.y; //horizontal adjustment
        } else if (activeHandle == topMid) {
            activeHandle = cropTopLeft;
            x = activeHandle.x; //vertical adjustment
        } else if (activeHandle == rightMid) {
            activeHandle = cropBottomRight;
            y = activeHandle.y;
        } else if (activeHandle == bottomMid) {
            activeHandle = cropBottomRight;
            x = activeHandle.x;
        }
        // Minimum size example: with minCropSize 180 and cropTopRight.x at 500, any x above 320 is
        // rejected.
        if (activeHandle == cropTopLeft) {
            // In fixed modes y moves by the change in x divided by aspectRatio. With ratio 2 and
            // the corner at (100, 100), dragging x to 140 gives y 120, shrinking the width by 40
            // and the height by 20. If y passes the top bound, it is pinned there and x is
            // recomputed from the full height times the ratio.
            if (cropMode != 0) {
                // fixed aspect ratio mode
                y = activeHandle.y + (x - cropTopLeft.x) / aspectRatio;
                if (y < leftOffset) {
                    y = topOffset;
                    x = cropTopRight.x - aspectRatio * (cropBottomLeft.y - topOffset);
                }
            }
            // check minimum crop size
            if (x > cropTopRight.x - minCropSize ||
                    y > cropBottomLeft.y - minCropSize) return;
            // Each assignment chain moves the corner, the neighbour that shares that coordinate,
            // and the matching midpoint.
            leftMid.x = cropBottomLeft.x = cropTopLeft.x = x;
            topMid.y = cropTopRight.y = cropTopLeft.y = y;
        } else if (activeHandle == cropBottomLeft) {
            // Here moving left makes y grow, so the corner heads down and out along the ratio; if
            // y would pass bottomLimit, it stops there and x is set from that height.
            if (cropMode != 0) {
                // fixed aspect ratio mode
                y = activeHandle.y + (cropBottomLeft.x - x) / aspectRatio;
                if (y > bottomLimit) {
                    y = bottomLimit;
                    x = cropBottomRight.x - aspectRatio * (bottomLimit - cropTopLeft.y);
                }
            }
            // check minimum crop size
            if (x > cropBottomRight.x - minCropSize ||
                    y < cropTopLeft.y + minCropSize) return;
            leftMid.x = cropTopLeft.x = cropBottomLeft.x = x;
            bottomMid.y = cropBottomRight.y = cropBottomLeft.y = y;
        } else if (activeHandle == cropTopRight) {
            // Mirror of the top-left case: moving right lowers y, and at the top bound y is pinned
            // and x is derived from the full height.
            if (cropMode != 0) {
                // fixed aspect ratio mode
                y = activeHandle.y + (cropTopRight.x - x) / aspectRatio;
                if (y < topOffset) {
                    y = topOffset;
                    x = cropTopLeft.x + aspectRatio * (cropBottomRight.y - topOffset);
                }
            }
            // check minimum crop size
            if (x < cropTopLeft.x + minCropSize ||
                    y > cropBottomRight.y - minCropSize) return;
            rightMid.x = cropBottomRight.x = cropTopRight.x = x;
            topMid.y = cropTopLeft.y = cropTopRight.y = y;
        } else if (activeHandle == cropBottomRight) {
            // Grows toward the bottom right; bottomLimit caps y, and x is then recomputed from
            // that height times the ratio.
            if (cropMode != 0) {
                // fixed aspect ratio mode
                y = activeHandle.y + (x - cropBottomRight.x) / aspectRatio;
                if (y > bottomLimit) {
                    y = bottomLimit;
                    x = cropBottomLeft.x + aspectRatio * (bottomLimit - cropTopRight.y);
                }
            }
            // check minimum crop size
            if (x < cropBottomLeft.x + minCropSize ||
                    y < cropTopRight.y + minCropSize) return;
            rightMid.x = cropTopRight.x = cropBottomRight.x = x;
            bottomMid.y = cropBottomLeft.y = cropBottomRight.y = y;
        }
        updateHandles();
    }

    /**
     * Places each midpoint at the centre of its edge and rebuilds the handle rectangles around
     * them. The changes made in dragHandle, moveCropBy and fitCropToAspect each end with this
     * call.
     */
    void updateHandles() {
        rightMid.x = cropTopRight.x;
        leftMid.x = cropTopLeft.x;
        topMid.y = cropTopLeft.y;
        bottomMid.y = cropBottomLeft.y;
        leftMid.y = rightMid.y = cropTopLeft.y +
                (cropBottomLeft.y - cropTopLeft.y)/2.0f;
        topMid.x = bottomMid.x = cropTopLeft.x +
                (cropTopRight.x - cropTopLeft.x)/2.0f;
        topHandleRect.set(topMid.x - handleHalfWidth, topMid.y - handleHalfHeight,
                topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
        bottomHandleRect.set(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfHeight,
                bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);
        leftHandleRect.set(leftMid.x - handleHalfHeight, leftMid.y - handleHalfWidth,
                leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
        rightHandleRect.set(rightMid.x - handleHalfHeight, rightMid.y - handleHalfWidth,
                rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
    }

    /**
     * Values outside 0 to 10 leave cropMode as it was, but the ratio and the refit below still run
     * for the current mode. Ratios are width over height, for example 2.0 in mode 2 and 16/9 in
     * mode 10. Mode 0 keeps the current rectangle and frees the handles.
     */
    public void setMode(int mode) {
        if (mode >= 0 && mode < 11) {
            cropMode = mode;
        }
        if (cropMode == 0) {
            aspectRatio = 1;
        }
        if (cropMode == 1) {
            aspectRatio = 1.0f;
        } else if (cropMode == 2) {
            aspectRatio = 2.0f;
        } else if (cropMode == 3) {
            aspectRatio = 1.0f / 2.0f;
        } else if (cropMode == 4) {
            aspectRatio = 3.0f / 2.0f;
        } else if (cropMode == 5) {
            aspectRatio = 2.0f / 3.0f;
        } else if (cropMode == 6) {
            aspectRatio = 4.0f / 3.0f;
        } else if (cropMode == 7) {
            aspectRatio = 3.0f / 4.0f;
        } else if (cropMode == 8) {
            aspectRatio = 4.0f / 5.0f;
        } else if (cropMode == 9) {
            aspectRatio = 5.0f / 7.0f;
        } else if (cropMode == 10) {
            aspectRatio = 16.0f / 9.0f;
        }
        if (cropMode != 0) {
            // fixed aspect ratio mode
            fitCropToAspect();
        }
        postInvalidate();
    }

    /**
     * Places the largest rectangle of the chosen ratio centred in the scaled image. For an 800 by
     * 600 image with ratio 1, 800/600 exceeds 1, so the crop is 600 wide, starts 100 in from the
     * left and spans the full height. With ratio 2 it is 400 tall, starts 100 from the top and
     * spans the full width.
     */
    private void fitCropToAspect() {
        //reset corners
        cropTopLeft.x = baseOffset;
        cropTopLeft.y = baseOffset;
        cropBottomLeft.x = baseOffset;
        cropTopRight.y = baseOffset;
        // size should never exceed initial size
        boolean sizeMatch = scaledWidth / scaledHeight > aspectRatio;
        if (sizeMatch) {
            // move left and right corners in
            float leftRight = leftOffset +
                    (scaledWidth - Math.round(scaledHeight * aspectRatio)) / 2.0f;
            cropTopLeft.x = cropBottomLeft.x = leftRight;
            cropBottomRight.y = cropBottomLeft.y = bottomLimit;
            cropBottomRight.x = cropTopRight.x = cropTopLeft.x + scaledHeight * aspectRatio;
        } else {
            // move top and bottom corners in
            float topBottom = topOffset +
                    (scaledHeight - Math.round(scaledWidth / aspectRatio)) / 2.0f;
            cropTopRight.y = cropTopLeft.y = topBottom;
            cropBottomLeft.y = cropBottomRight.y = cropTopRight.y + scaledWidth / aspectRatio;
            cropTopRight.x = cropBottomRight.x = rightLimit;
        }
        updateHandles();
    }

    /**
     * Converts the crop's left edge to source pixels: subtract the offset, divide by bitmapScale,
     * multiply by sourceScale, and clamp negatives to 0. With x 136, offset 36, bitmapScale 0.5
     * and sourceScale 2, the result is 400.
     */
    public int getLeftPos(){
        int ret = Math.round((cropTopLeft.x - leftOffset)/bitmapScale);
        ret *= sourceScale;
        if(ret<0) ret = 0;
        return ret;
    }

    /**
     * Same conversion for the top edge, using topOffset.
     */
    public int getTopPos(){
        int ret = Math.round((cropTopLeft.y - topOffset)/bitmapScale);
        ret *= sourceScale;
        if(ret<0) ret = 0;
        return ret;
    }

    /**
     * Right and bottom positions use the same mapping, so right minus left is the crop width in
     * source pixels, up to rounding.
     */
    public int getRightPos(){
        int ret = Math.round((cropBottomRight.x - leftOffset)/bitmapScale);
        ret *= sourceScale;
        if(ret<0) ret = 0;
        return ret;
    }

    public int getBottomPos(){
        int ret = Math.round((cropBottomRight.y - topOffset)/bitmapScale);
        ret *= sourceScale;
        if(ret<0) ret = 0;
        return ret;
    }
}
