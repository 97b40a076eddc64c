/*
 * Each object holds one collage cell and the image placed in it. A closed polygon, built from
 * points and moved by an origin offset, is the cell outline; imageMatrix maps bitmap pixels onto
 * the canvas. The constructors build the path, offset it, then call initState. initState creates
 * the paints and either fits a tilted, framed photo (placeImage, when fixedRatio) or cover-crops
 * the image into the cell. Gestures and performAction add steps onto imageMatrix, then clampScale
 * and clampTranslation keep it within minScale/maxScale and cellBounds. drawLayer paints the image
 * masked to the cell; drawContent paints a framed photo with handles. The static
 * CollageArtActivity.fillMode flag changes scaling and clamping throughout.
 */
package com.fennolor.art.studio.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;
import com.fennolor.art.studio.config.ScaleConfig;
import com.fennolor.art.studio.shape.BaseDrawable;

public class CollageItem {
    /**
     * Rotation in degrees that placeImage applies about the cell centre, chosen by rotationIdx; an
     * index outside 0..8 throws ArrayIndexOutOfBoundsException.
     */
    static final int[] INITIAL_ROTATIONS = new int[]{13, -13, -7, -12, 11, 8, -9, 10, 9};
    NinePatchDrawable frameDrawable;
    /**
     * Bounds of originalPath: the cell before any inset, used by centerCrop and the cellType 5
     * erase in drawLayer.
     */
    RectF originalBounds;
    /**
     * Snapshot of the un-inset cell path. scaleToMinimum scales from it, so repeated insets
     * replace each other instead of compounding.
     */
    Path originalPath;
    Paint borderPaint;
    Paint bitmapPaint;
    /**
     * Current cell outline in canvas coordinates, after the origin offset and any inset; drawLayer
     * uses it as the mask and the border.
     */
    Path cellPath;
    Matrix pathMatrix;
    /**
     * Rebuilt from cellPath and cellBounds, truncated to whole pixels, whenever the points or
     * layout change.
     */
    Region cellRegion;
    Matrix startIconMatrix;
    Matrix endIconMatrix;
    /**
     * Read only by applyRectInset, so it must be non-null before a cellType 2 item is inset.
     */
    RectF gridRect;
    /**
     * Frame around the bitmap in bitmap coordinates, padded by padding on every side. placeImage
     * creates it; drawContent and the icon hit tests need it.
     */
    RectF frameRect;
    private Paint debugPaint;
    private Paint maskPaint;
    private Paint clearPaint;
    /**
     * Maps bitmap pixels to canvas pixels; every gesture and action post-concatenates onto it.
     */
    Matrix imageMatrix;
    /**
     * Bounds of cellPath, recomputed after each inset; scaling and clamping measure against it.
     */
    RectF cellBounds;
    Path horizontalGuide;
    Path verticalGuide;
    Paint shapePaint;
    /**
     * Origin added to the raw points; buildInsetPath also adds it after insetting, so its border
     * tests run in point space.
     */
    int offsetY = 0;
    int offsetX = 0;
    private Bitmap shapeBitmap = null;
    /**
     * Fits shapeBitmap inside the current cellBounds, while shapeOriginalMatrix fits it inside
     * originalBounds.
     */
    private Matrix shapeMatrix = new Matrix();
    Matrix shapeOriginalMatrix = new Matrix();
    /**
     * When set, offsetCorner checks the turn direction at each corner and mirrors inset corners on
     * negative turns.
     */
    boolean mirrored = false;
    /**
     * Index into BaseDrawable.shapes for cellType 5 items; -1 until the second constructor sets
     * it.
     */
    int styleIndex = -1;
    float[] rotationValues = new float[9];
    RectF insetRect = new RectF();
    /**
     * Pixels trimmed from each side of originalBounds when drawLayer erases a cellType 5 area.
     */
    int inset = 2;
    RectF layerRect = new RectF();
    float minScale = 1.0f;
    float maxScale = 1.0f;
    RectF imageRect = new RectF();
    float[] centerPoint = new float[2];
    /**
     * Nudge distance for move actions, set on first use to 1% of the bitmap's size.
     */
    float stepX = 0.0f;
    float stepY = 0.0f;
    /**
     * Multipliers for one zoom action: 5% smaller or larger per step.
     */
    float zoomOutFactor = 0.95f;
    float zoomInFactor = 1.05f;
    float[] centerValues = new float[2];
    PointF center = new PointF();
    Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Scratch buffer shared by containsPoint, the icon hit tests and getMappedImageCenter, so a
     * returned array is overwritten by the next such call.
     */
    float[] touchPoint = new float[2];
    Matrix inverseMatrix = new Matrix();
    final float basePadding;
    /**
     * Gap between bitmap and frameRect in bitmap pixels; placeImage sets it to 25 divided by the
     * fit scale so it shows as about 25 screen pixels.
     */
    float padding;
    float baseStrokeWidth;
    float strokeWidth;
    float[] scaleValues;
    final float touchSize;
    int frameWidth;
    Paint guidePaint;
    /**
     * Taken from startIcon's width on the first updateIconMatrices call.
     */
    int iconSize;
    /**
     * Hit radius for the corner icons in screen pixels; the hit tests divide it by the current
     * scale.
     */
    float iconRadius;
    int framePadding;
    PointF[] points;
    Bitmap startIcon;
    Bitmap endIcon;
    /**
     * Reference size for icons and stroke widths; updateIconMatrices replaces a value of zero or
     * less with 720.
     */
    int targetSize;
    boolean fixedRatio;
    int[] colorScheme;
    private Bitmap bitmap;
    int bitmapWidth;
    int bitmapHeight;
    /**
     * Chooses mask and inset strategy: 1 and 4 inset the polygon (4 twice as far), 2 insets
     * gridRect, 3 masks with shapeBitmap, 5 draws a BaseDrawable shape, and other values scale the
     * path.
     */
    int cellType;
    /**
     * Far layout edges; offsetCorner doubles the inset of edges lying on x equal to borderX or y
     * equal to borderY.
     */
    int borderX;
    int borderY;

    public CollageItem(PointF[] points, Bitmap bitmap, int[] colorScheme, int originX, int originY, boolean fixedRatio, int rotationIdx, boolean unusedFlag, Bitmap startIcon, Bitmap endIcon, int targetSize, int cellType, boolean isMirrored, int borderX, int borderY) {
        this.basePadding = 25.0f;
        this.padding = 25.0f;
        this.baseStrokeWidth = 8.0f;
        this.strokeWidth = this.baseStrokeWidth;
        this.scaleValues = new float[9];
        this.touchSize = 60.0f;
        this.frameWidth = 6;
        this.guidePaint = new Paint();
        this.iconSize = 0;
        this.iconRadius = 0.0f;
        this.framePadding = 16;
        this.points = points;
        this.offsetX = originX;
        this.offsetY = originY;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.targetSize = targetSize;
        this.fixedRatio = fixedRatio;
        this.mirrored = isMirrored;
        // resetPath(false) builds a fresh polygon in point space, and the offset then moves it to
        // the cell's origin on the canvas.
        resetPath(false);
        this.cellPath.offset(originX, originY);
        this.colorScheme = colorScheme;
        this.bitmap = bitmap;
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        this.cellType = cellType;
        this.borderX = borderX;
        this.borderY = borderY;
        // Runs last because centerCrop and placeImage read bitmapWidth, bitmapHeight and the
        // offset cellPath set above.
        initState(fixedRatio, rotationIdx, false, 0, 0);
    }

    /**
     * Same setup as the other constructor, except that cellType is always 5 and styleIdx picks the
     * BaseDrawable shape used as mask and border.
     */
    public CollageItem(PointF[] points, Bitmap bitmap, int[] colorScheme, int originX, int originY, boolean fixedRatio, int rotationIdx, boolean unusedFlag, Bitmap startIcon, Bitmap endIcon, int targetSize, boolean isMirrored, int styleIdx, int borderX, int borderY) {
        this.basePadding = 25.0f;
        this.padding = 25.0f;
        this.baseStrokeWidth = 8.0f;
        this.strokeWidth = this.baseStrokeWidth;
        this.scaleValues = new float[9];
        this.touchSize = 60.0f;
        this.frameWidth = 6;
        this.guidePaint = new Paint();
        this.iconSize = 0;
        this.iconRadius = 0.0f;
        this.framePadding = 16;
        this.points = points;
        this.offsetX = originX;
        this.offsetY = originY;
        this.startIcon = startIcon;
        this.endIcon = endIcon;
        this.targetSize = targetSize;
        this.fixedRatio = fixedRatio;
        this.mirrored = isMirrored;
        resetPath(false);
        this.cellPath.offset(originX, originY);
        this.colorScheme = colorScheme;
        this.bitmap = bitmap;
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        this.cellType = 5;
        this.styleIndex = styleIdx;
        this.borderX = borderX;
        this.borderY = borderY;
        initState(fixedRatio, rotationIdx, false, 0, 0);
    }

    /**
     * Keeps the current bitmap and imageMatrix. Passing reposition true makes placeImage only pull
     * a fixedRatio image back into an area of borderX by borderY, instead of fitting it afresh.
     */
    public void updateLayout(PointF[] points, int[] colorScheme, int originX, int originY, boolean fixedRatio, int rotationIdx, int borderX, int borderY) {
        this.points = points;
        this.offsetX = originX;
        this.offsetY = originY;
        resetPath(false);
        this.cellPath.offset(originX, originY);
        this.colorScheme = colorScheme;
        this.borderX = borderX;
        this.borderY = borderY;
        initState(fixedRatio, rotationIdx, true, borderX, borderY);
    }

    /**
     * Rebuilds the outline in the existing Path and refreshes bounds, snapshots and region;
     * imageMatrix and the paints are left as they are.
     */
    public void updatePoints(PointF[] points) {
        this.points = points;
        resetPath(true);
        this.cellPath.offset(this.offsetX, this.offsetY);
        this.cellPath.computeBounds(this.cellBounds, true);
        this.originalPath = new Path(this.cellPath);
        this.originalBounds = new RectF(this.cellBounds);
        // Both branches build the same region from the new path and its bounds.
        if (CollageArtActivity.fillMode) {
            this.cellRegion = new Region();
            this.cellRegion.setPath(this.cellPath, new Region((int) this.cellBounds.left, (int) this.cellBounds.top, (int) this.cellBounds.right, (int) this.cellBounds.bottom));
            return;
        }
        this.cellRegion = new Region();
        this.cellRegion.setPath(this.cellPath, new Region((int) this.cellBounds.left, (int) this.cellBounds.top, (int) this.cellBounds.right, (int) this.cellBounds.bottom));
    }

    /**
     * Recycles the image bitmap unless it is already recycled, and drops the reference to the
     * shape bitmap.
     */
    public void release() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        if (this.shapeBitmap != null && !this.shapeBitmap.isRecycled()) {
            this.shapeBitmap = null;
        }
    }

    /**
     * maskPaint and clearPaint only exist after initState, so this must not be called earlier.
     */
    public void setCornerEffect(CornerPathEffect pathEffect) {
        this.maskPaint.setPathEffect(pathEffect);
        this.clearPaint.setPathEffect(pathEffect);
    }

    /**
     * Smallest Manhattan distance between any two points, starting from 1500. Example:
     * (0,0),(100,0),(100,50) gives 100, 150 and 50, so 50; types 3, 4 and 5 return half, 25. With
     * one point no pair exists, so 1500 comes back.
     */
    public float getMinPointDistance() {
        float min = 1500.0f;
        for (int i = 0; i < this.points.length; i++) {
            for (int j = 0; j < this.points.length; j++) {
                if (i != j) {
                    float distance = Math.abs(this.points[i].x - this.points[j].x) + Math.abs(this.points[i].y - this.points[j].y);
                    if (distance < min) {
                        min = distance;
                    }
                }
            }
        }
        if (this.cellType == 3 || this.cellType == 4 || this.cellType == 5) {
            return min / 2.0f;
        }
        return min;
    }

    /**
     * Snapshots the path, then builds the paints. bitmapPaint uses SRC_IN so drawLayer's bitmap
     * shows only where the mask was drawn first; clearPaint uses CLEAR to erase a cell from the
     * canvas.
     */
    public void initState(boolean fixedRatio, int rotationIdx, boolean reposition, int areaWidth, int areaHeight) {
        this.cellBounds = new RectF();
        this.originalPath = new Path(this.cellPath);
        this.cellPath.computeBounds(this.cellBounds, true);
        this.originalBounds = new RectF(this.cellBounds);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(BaseDrawable.borderWidth);
        this.borderPaint.setColor(BaseDrawable.borderColor);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint.setFilterBitmap(true);
        this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskPaint.setFilterBitmap(true);
        this.shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shapePaint.setFilterBitmap(true);
        this.debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.debugPaint.setColor(Color.GREEN);
        this.debugPaint.setStyle(Paint.Style.STROKE);
        this.debugPaint.setStrokeWidth(10.0f);
        this.clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint.setFilterBitmap(true);
        // fixedRatio items become tilted framed photos; other items are cover-cropped, against
        // originalBounds unless fillMode is on.
        if (fixedRatio) {
            placeImage(rotationIdx, reposition, areaWidth, areaHeight);
        } else {
            centerCrop(!CollageArtActivity.fillMode);
        }
        this.maskPaint.setPathEffect(new CornerPathEffect(3.0f));
        this.pathMatrix = new Matrix();
        this.cellRegion = new Region();
        this.cellRegion.setPath(this.cellPath, new Region((int) this.cellBounds.left, (int) this.cellBounds.top, (int) this.cellBounds.right, (int) this.cellBounds.bottom));
        if (fixedRatio) {
            this.guidePaint.setColor(Color.GRAY);
            this.guidePaint.setStyle(Paint.Style.STROKE);
            // Stroke is 1/120 of targetSize, e.g. 720 gives 6, with equal dash and gap; only a
            // result of zero or less falls back to 5.
            float strokeWidth = this.targetSize / 120.0f;
            if (strokeWidth <= 0.0f) {
                strokeWidth = 5.0f;
            }
            this.guidePaint.setStrokeWidth(strokeWidth);
            this.guidePaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth, strokeWidth}, 0.0f));
            this.verticalGuide = new Path();
            this.horizontalGuide = new Path();
            resetGuides();
        }
    }

    /**
     * Guides are in bitmap coordinates and reach a fifth past each edge, using integer division.
     * Example 1000x500: vertical x=500 from -100 to 600, horizontal y=250 from -200 to 1200.
     */
    public void resetGuides() {
        if (this.verticalGuide == null) {
            this.verticalGuide = new Path();
        }
        this.verticalGuide.reset();
        this.verticalGuide.moveTo(this.bitmapWidth / 2, (-this.bitmapHeight) / 5);
        this.verticalGuide.lineTo(this.bitmapWidth / 2, (this.bitmapHeight * 6) / 5);
        if (this.horizontalGuide == null) {
            this.horizontalGuide = new Path();
        }
        this.horizontalGuide.reset();
        this.horizontalGuide.moveTo((-this.bitmapWidth) / 5, this.bitmapHeight / 2);
        this.horizontalGuide.lineTo((this.bitmapWidth * 6) / 5, this.bitmapHeight / 2);
    }

    /**
     * With keepTransform the old matrix stays, so a bitmap of another size keeps the old scale and
     * position.
     */
    public void setBitmap(Bitmap bitmap, boolean keepTransform) {
        this.bitmap = bitmap;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        if (!keepTransform) {
            centerCrop(!CollageArtActivity.fillMode);
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Cover scale centred on the rect, in a new matrix that drops any rotation or flip. Example:
     * rect 200x100 at (10,20), bitmap 400x400: scale max(0.5,0.25)=0.5, image 200x200, translate
     * (10,-30).
     */
    private void centerCrop(boolean useOriginalBounds) {
        RectF rect = useOriginalBounds ? this.originalBounds : this.cellBounds;
        float scale = getCoverScale(rect);
        float transY = rect.top - ((this.bitmapHeight * scale) - rect.height()) / 2.0f;
        float transX = rect.left - ((this.bitmapWidth * scale) - rect.width()) / 2.0f;
        this.imageMatrix = new Matrix();
        this.imageMatrix.reset();
        this.imageMatrix.postScale(scale, scale);
        this.imageMatrix.postTranslate(transX, transY);
        if (this.cellType == 3) {
            updateShapeMatrices();
        }
        setScaleLimits(scale);
    }

    /**
     * The larger ratio, so both dimensions cover the rect; the other dimension overflows.
     */
    private float getCoverScale(RectF rect) {
        float scaleX = rect.width() / this.bitmapWidth;
        float scaleY = rect.height() / this.bitmapHeight;
        if (scaleX < scaleY) {
            return scaleY;
        }
        return scaleX;
    }

    /**
     * For quarter turns, width and height swap before the cover ratios are computed; getRotation's
     * rounding to whole degrees means only exact quarter turns swap.
     */
    private float getRotatedCoverScale() {
        float rotation = getRotation(this.imageMatrix);
        float scaleX;
        float scaleY;
        if (rotation != 90.0f && rotation != 270.0f && rotation != -90.0f && rotation != -270.0f) {
            scaleX = this.cellBounds.width() / this.bitmapWidth;
            scaleY = this.cellBounds.height() / this.bitmapHeight;
        } else {
            scaleX = this.cellBounds.width() / this.bitmapHeight;
            scaleY = this.cellBounds.height() / this.bitmapWidth;
        }
        if (scaleX < scaleY) {
            return scaleY;
        }
        return scaleX;
    }

    /**
     * Reads MSCALE_X and MSKEW_X in whole degrees. For a pure rotation by θ this gives −θ, which
     * the quarter-turn test above handles because it checks both signs.
     */
    float getRotation(Matrix m) {
        m.getValues(this.rotationValues);
        return (float) Math.round(Math.atan2(this.rotationValues[1], this.rotationValues[0]) * 57.29577951308232d);
    }

    /**
     * In fillMode the limits follow the rotated cover scale, and the image is clamped to them at
     * once; otherwise only the limits change.
     */
    void refreshScale() {
        if (CollageArtActivity.fillMode) {
            updateScaleLimits();
            clampScale();
            clampTranslation(false);
            return;
        }
        setScaleLimits(getCoverScale(this.cellBounds));
    }

    /**
     * Example scale 0.5: free item in fillMode gives min 0.5, max 2.0; fixedRatio gives 0.25 to
     * 1.0; free item without fillMode gives 0.25 to 2.0.
     */
    void setScaleLimits(float scale) {
        if (!this.fixedRatio && CollageArtActivity.fillMode) {
            this.minScale = scale;
        } else {
            this.minScale = scale / 2.0f;
        }
        if (this.fixedRatio) {
            this.maxScale = scale * 2.0f;
        } else {
            this.maxScale = scale * 4.0f;
        }
    }

    void updateScaleLimits() {
        // The minimum becomes the rotated cover scale, and the maximum four times that.
        this.maxScale = (this.minScale = getRotatedCoverScale()) * 4.0f;
    }

    /**
     * force lets a caller apply the full cover minimum to a free item even outside fillMode.
     */
    void setMinScale(float scale, boolean force) {
        if (!this.fixedRatio && (CollageArtActivity.fillMode || force)) {
            this.minScale = scale;
        } else {
            this.minScale = scale / 2.0f;
        }
    }

    /**
     * Uses a contain fit (the smaller ratio), centred, for both the current and the original
     * bounds; without a shapeBitmap both matrices stay as they are.
     */
    private void updateShapeMatrices() {
        if (this.shapeBitmap != null) {
            int bw = this.shapeBitmap.getWidth();
            int bh = this.shapeBitmap.getHeight();
            float scaleW = this.cellBounds.width() / bw;
            float scaleH = this.cellBounds.height() / bh;
            float scale = scaleW;
            if (scaleW > scaleH) {
                scale = scaleH;
            }
            float transY = this.cellBounds.top - ((bh * scale) - this.cellBounds.height()) / 2.0f;
            float transX = this.cellBounds.left - ((bw * scale) - this.cellBounds.width()) / 2.0f;
            this.shapeMatrix = new Matrix();
            this.shapeMatrix.reset();
            this.shapeMatrix.postScale(scale, scale);
            this.shapeMatrix.postTranslate(transX, transY);
            scaleW = this.originalBounds.width() / bw;
            scaleH = this.originalBounds.height() / bh;
            scale = scaleW;
            if (scaleW > scaleH) {
                scale = scaleH;
            }
            transY = this.originalBounds.top - ((bh * scale) - this.originalBounds.height()) / 2.0f;
            transX = this.originalBounds.left - ((bw * scale) - this.originalBounds.width()) / 2.0f;
            this.shapeOriginalMatrix = new Matrix();
            this.shapeOriginalMatrix.reset();
            this.shapeOriginalMatrix.postScale(scale, scale);
            this.shapeOriginalMatrix.postTranslate(transX, transY);
        }
    }

    /**
     * Insets the cell by factor and recomputes cellBounds. In the scaling branch width shrinks by
     * 4×factor about the centre: width 200, factor 5 gives scaleX 180/200 = 0.9, 10 pixels per
     * side.
     */
    public void scaleToMinimum(float factor, float rectCenterX, float rectCenterY) {
        if (this.cellType == 1 || this.cellType == 4) {
            float interval = this.cellType == 4 ? factor * 2.0f : factor;
            buildInsetPath(this.points, this.cellPath, interval);
        } else if (this.cellType == 2) {
            applyRectInset(factor);
        } else {
            float scaleX = (this.originalBounds.width() - (4.0f * factor)) / this.originalBounds.width();
            float scaleY = (this.originalBounds.height() - (4.0f * factor)) / this.originalBounds.height();
            this.pathMatrix.reset();
            this.pathMatrix.setScale(scaleX, scaleY, this.originalBounds.centerX(), this.originalBounds.centerY());
            this.originalPath.transform(this.pathMatrix, this.cellPath);
        }
        this.cellPath.computeBounds(this.cellBounds, true);
        if (this.cellType == 3) {
            updateShapeMatrices();
        }
    }

    /**
     * Draws a closed polyline through points, so points needs at least one element. reuse keeps
     * the same Path object rather than allocating one.
     */
    void resetPath(boolean reuse) {
        if (!reuse || this.cellPath == null) {
            this.cellPath = new Path();
        } else {
            this.cellPath.reset();
        }
        this.cellPath.setFillType(Path.FillType.EVEN_ODD);
        this.cellPath.moveTo(this.points[0].x, this.points[0].y);
        for (int i = 1; i < this.points.length; i++) {
            this.cellPath.lineTo(this.points[i].x, this.points[i].y);
        }
        this.cellPath.lineTo(this.points[0].x, this.points[0].y);
        this.cellPath.close();
    }

    /**
     * Replaces each vertex with offsetCorner of its two neighbours; vertex 0 is used at both start
     * and end to close the loop, so at least two points are needed.
     */
    void buildInsetPath(PointF[] pts, Path dst, float interval) {
        dst.rewind();
        dst.setFillType(Path.FillType.EVEN_ODD);
        int n = pts.length;
        PointF start = offsetCorner(pts[n - 1], pts[0], pts[1], interval);
        dst.moveTo(start.x, start.y);
        for (int i = 1; i < n; i++) {
            int nextIdx = i + 1;
            if (nextIdx == n) {
                nextIdx = 0;
            }
            PointF corner = offsetCorner(pts[i - 1], pts[i], pts[nextIdx], interval);
            dst.lineTo(corner.x, corner.y);
        }
        PointF end = offsetCorner(pts[n - 1], pts[0], pts[1], interval);
        dst.lineTo(end.x, end.y);
        dst.close();
        dst.offset(this.offsetX, this.offsetY);
    }

    // Moves the corner pp inwards by intersecting both adjacent edges shifted by the interval;
    // edges lying on the layout border are shifted twice as far.
    PointF offsetCorner(PointF lastp, PointF pp, PointF nextp, float interval) {
        // The cross product of the edges lastp->pp and pp->nextp gives the turn at this corner;
        // when it comes out negative the inset corner is mirrored through pp further down.
        int sign = 1;
        if (this.mirrored) {
            sign = (int) Math.signum(((pp.x - lastp.x) * (nextp.y - pp.y)) - ((nextp.x - pp.x) * (pp.y - lastp.y)));
        }
        // An edge lying on x=0, y=0, x=borderX or y=borderY is shifted twice as far along that
        // axis.
        float intervalX = interval;
        float intervalY = interval;
        if (nextp.x == 0.0f && pp.x == 0.0f) {
            intervalX = 2.0f * interval;
        }
        if (nextp.y == 0.0f && pp.y == 0.0f) {
            intervalY = 2.0f * interval;
        }
        if (nextp.x == this.borderX && pp.x == this.borderX) {
            intervalX = 2.0f * interval;
        }
        if (nextp.y == this.borderY && pp.y == this.borderY) {
            intervalY = 2.0f * interval;
        }
        // u1 and v1 are the two unit normals of edge pp→nextp. Duplicate consecutive points give a
        // zero-length edge, and the division then yields NaN coordinates.
        PointF u1 = new PointF(-(nextp.y - pp.y), nextp.x - pp.x);
        PointF v1 = new PointF(nextp.y - pp.y, -(nextp.x - pp.x));
        u1.set(u1.x / u1.length(), u1.y / u1.length());
        PointF ef = new PointF(nextp.x + (u1.x * intervalX), nextp.y + (u1.y * intervalY));
        PointF tho_p1 = new PointF(pp.x + (u1.x * intervalX), pp.y + (u1.y * intervalY));
        v1.set(v1.x / v1.length(), v1.y / v1.length());
        PointF ef2 = new PointF(nextp.x + (v1.x * intervalX), nextp.y + (v1.y * intervalY));
        PointF tho_p2 = new PointF(pp.x + (v1.x * intervalX), pp.y + (v1.y * intervalY));
        // Keeps whichever shifted copy of the edge ends nearer lastp, which is the side of the
        // edge that lastp lies on.
        if (((lastp.x - ef.x) * (lastp.x - ef.x)) + ((lastp.y - ef.y) * (lastp.y - ef.y)) >= ((lastp.x - ef2.x) * (lastp.x - ef2.x)) + ((lastp.y - ef2.y) * (lastp.y - ef2.y))) {
            ef = ef2;
            tho_p1 = tho_p2;
        }
        float intervalX2 = interval;
        float intervalY2 = interval;
        if (lastp.x == 0.0f && pp.x == 0.0f) {
            intervalX2 = 2.0f * interval;
        }
        if (lastp.y == 0.0f && pp.y == 0.0f) {
            intervalY2 = 2.0f * interval;
        }
        if (lastp.x == this.borderX && pp.x == this.borderX) {
            intervalX2 = 2.0f * interval;
        }
        if (lastp.y == this.borderY && pp.y == this.borderY) {
            intervalY2 = 2.0f * interval;
        }
        PointF u2 = new PointF(-(pp.y - lastp.y), pp.x - lastp.x);
        PointF v2 = new PointF(pp.y - lastp.y, -(pp.x - lastp.x));
        u2.set(u2.x / u2.length(), u2.y / u2.length());
        PointF gh = new PointF(pp.x + (u2.x * intervalX2), pp.y + (u2.y * intervalY2));
        PointF pre_o1 = new PointF(lastp.x + (u2.x * intervalX2), lastp.y + (u2.y * intervalY2));
        v2.set(v2.x / v2.length(), v2.y / v2.length());
        PointF gh2 = new PointF(pp.x + (v2.x * intervalX2), pp.y + (v2.y * intervalY2));
        PointF pre_o2 = new PointF(lastp.x + (v2.x * intervalX2), lastp.y + (v2.y * intervalY2));
        // Likewise, the shifted copy of edge lastp→pp that stays on nextp's side.
        if (((nextp.x - gh.x) * (nextp.x - gh.x)) + ((nextp.y - gh.y) * (nextp.y - gh.y)) >= ((nextp.x - gh2.x) * (nextp.x - gh2.x)) + ((nextp.y - gh2.y) * (nextp.y - gh2.y))) {
            gh = gh2;
            pre_o1 = pre_o2;
        }
        // Example: lastp (10,100), pp (10,10), nextp (100,10), interval 5, away from borders: the
        // shifted lines are y=15 and x=15, so the corner becomes (15,15).
        PointF oo1 = intersect(ef, tho_p1, gh, pre_o1);
        PointF cp = new PointF();
        cp.set(oo1.x, oo1.y);
        if (sign < 0) {
            // Reflects the inset corner through pp: cp becomes 2·pp − cp.
            cp.set((pp.x * 2.0f) - cp.x, (pp.y * 2.0f) - cp.y);
        }
        return cp;
    }

    // Intersection of the line through p1 and p2 with the line through p3 and p4.
    PointF intersect(PointF p1, PointF p2, PointF p3, PointF p4) {
        // Writes each line as a·x + b·y + c = 0 and solves by Cramer's rule. For parallel lines
        // the denominator is zero, giving infinite or NaN values. Example: y=15 and x=15 give
        // x0=-121500/-8100=15, y0=15.
        float x1 = p1.x;
        float y1 = p1.y;
        float x2 = p2.x;
        float y2 = p2.y;
        float x3 = p3.x;
        float y3 = p3.y;
        float x4 = p4.x;
        float y4 = p4.y;
        float a1 = y1 - y2;
        float b1 = x2 - x1;
        float c1 = ((x1 - x2) * y1) + ((y2 - y1) * x1);
        float a2 = y3 - y4;
        float b2 = x4 - x3;
        float c2 = ((x3 - x4) * y3) + ((y4 - y3) * x3);
        float x0 = ((c2 * b1) - (c1 * b2)) / ((b2 * a1) - (b1 * a2));
        // Takes y from whichever line is not vertical, since a vertical line has b equal to zero.
        float y0 = b1 != 0.0f ? (((-a1) * x0) - c1) / b1 : (((-a2) * x0) - c2) / b2;
        return new PointF(x0, y0);
    }

    /**
     * Shrinks gridRect by amount on every side, e.g. (0,0,100,100) with 4 gives (4,4,96,96); the
     * new rectangle replaces cellPath without the origin offset.
     */
    void applyRectInset(float amount) {
        float top = this.gridRect.top;
        float left = this.gridRect.left;
        float bottom = this.gridRect.bottom;
        this.insetRect.set(left + amount, top + amount, this.gridRect.right - amount, bottom - amount);
        this.cellPath.rewind();
        this.cellPath.addRect(this.insetRect, Path.Direction.CCW);
    }

    /**
     * With drawLayerMask, the original cell area is first erased from the canvas, then the canvas
     * is restored to the caller's saved count. Next a layer bounded by the image is opened, the
     * mask drawn, and the bitmap drawn with SRC_IN so it survives only inside the mask.
     */
    public void drawLayer(Canvas canvas, int w, int h, int layerCountBeforeDrawLayer, boolean drawLayerMask, boolean layerClipToAOI, boolean drawBorder) {
        if (drawLayerMask) {
            if (this.cellType == 5) {
                BaseDrawable layerMask = BaseDrawable.shapes[this.styleIndex];
                // Example: originalBounds 200x100 with inset 2 erases a 196x96 shape at left+2,
                // top+2.
                float width = this.originalBounds.width() - (this.inset * 2);
                float height = this.originalBounds.height();
                layerMask.drawMask(canvas, width, height - (this.inset * 2), this.inset + this.originalBounds.left, this.inset + this.originalBounds.top, true);
            } else if (this.cellType != 3) {
                canvas.drawPath(this.originalPath, this.clearPaint);
            } else if (!(this.shapeBitmap == null || this.shapeBitmap.isRecycled())) {
                canvas.drawBitmap(this.shapeBitmap, this.shapeOriginalMatrix, this.clearPaint);
            }
            canvas.restoreToCount(layerCountBeforeDrawLayer);
        }
        this.layerRect.set(0.0f, 0.0f, this.bitmapWidth, this.bitmapHeight);
        this.imageMatrix.mapRect(this.layerRect);
        if (!layerClipToAOI) {
            // RectF.intersect leaves the rect unchanged when there is no overlap, so an image
            // lying fully off-canvas keeps its full layer bounds.
            this.layerRect.intersect(0.0f, 0.0f, w, h);
        }
        int countDrawLayer = canvas.saveLayer(this.layerRect, null, Canvas.ALL_SAVE_FLAG);
        if (this.cellType == 5) {
            BaseDrawable.shapes[this.styleIndex].drawMask(canvas, this.cellBounds.width(), this.cellBounds.height(), this.cellBounds.left, this.cellBounds.top, false);
        } else if (this.cellType != 3) {
            canvas.drawPath(this.cellPath, this.maskPaint);
        } else if (!(this.shapeBitmap == null || this.shapeBitmap.isRecycled())) {
            canvas.drawBitmap(this.shapeBitmap, this.shapeMatrix, this.shapePaint);
        }
        canvas.drawBitmap(this.bitmap, this.imageMatrix, this.bitmapPaint);
        canvas.restoreToCount(countDrawLayer);
        // The border is drawn after the layer is restored, so the mask does not clip it.
        if (drawBorder && BaseDrawable.borderWidth > 0.0f) {
            if (this.cellType == 5) {
                BaseDrawable.shapes[this.styleIndex].drawBorder(canvas, this.cellBounds.width(), this.cellBounds.height(), this.cellBounds.left, this.cellBounds.top, false);
                return;
            }
            this.borderPaint.setStrokeWidth(BaseDrawable.borderWidth);
            this.borderPaint.setColor(BaseDrawable.borderColor);
            canvas.drawPath(this.cellPath, this.borderPaint);
        }
    }

    void scaleAtPoint(float sx, float sy, float px, float py) {
        this.imageMatrix.postScale(sx, sy, px, py);
        clampScale();
    }

    /**
     * Pivots on the image's mapped centre, not the gesture point; the centre uses integer
     * division.
     */
    void scaleAtScreenCenter(float sx, float sy) {
        this.centerPoint[0] = this.bitmapWidth / 2;
        this.centerPoint[1] = this.bitmapHeight / 2;
        this.imageMatrix.mapPoints(this.centerPoint);
        this.imageMatrix.postScale(sx, sy, this.centerPoint[0], this.centerPoint[1]);
        clampScale();
    }

    /**
     * Pulls the scale back into range about the image's mapped centre. Example: scale 0.2 with min
     * 0.25 gives postScale 1.25.
     */
    void clampScale() {
        float scale = getScale();
        PointF c = getMappedCenter();
        if (scale < this.minScale) {
            this.imageMatrix.postScale(this.minScale / scale, this.minScale / scale, c.x, c.y);
        }
        if (scale > this.maxScale) {
            this.imageMatrix.postScale(this.maxScale / scale, this.maxScale / scale, c.x, c.y);
        }
    }

    /**
     * fixedRatio photos move freely; cell images are kept covering their cell when fillMode is on.
     */
    void translate(float tx, float ty) {
        this.imageMatrix.postTranslate(tx, ty);
        if (!this.fixedRatio) {
            clampTranslation(false);
        }
    }

    /**
     * Shifts the mapped image so it covers cellBounds. Example: image left 30, cell left 10 gives
     * dx -20. When the image is narrower than the cell, both checks fire and the right or bottom
     * one wins because it is assigned last.
     */
    public void clampTranslation(boolean always) {
        if (CollageArtActivity.fillMode || always) {
            float dx = 0.0f;
            float dy = 0.0f;
            this.imageRect.set(0.0f, 0.0f, this.bitmapWidth, this.bitmapHeight);
            this.imageMatrix.mapRect(this.imageRect);
            if (this.imageRect.left > this.cellBounds.left) {
                dx = this.cellBounds.left - this.imageRect.left;
            }
            if (this.imageRect.top > this.cellBounds.top) {
                dy = this.cellBounds.top - this.imageRect.top;
            }
            if (this.imageRect.right < this.cellBounds.right) {
                dx = this.cellBounds.right - this.imageRect.right;
            }
            if (this.imageRect.bottom < this.cellBounds.bottom) {
                dy = this.cellBounds.bottom - this.imageRect.bottom;
            }
            this.imageMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * zoomIn is passed as force, so zooming in applies the full cover minimum even outside
     * fillMode.
     */
    public void keepMinBeforeToggleZoom(boolean zoomIn) {
        setMinScale(getCoverScale(this.cellBounds), zoomIn);
        clampScale();
    }

    void getMatrixValues(float[] dst) {
        this.imageMatrix.getValues(dst);
    }

    /**
     * Rotates about the mapped bitmap centre without clamping scale or position.
     */
    void rotateCenter(float rot) {
        this.centerPoint[0] = this.bitmapWidth / 2;
        this.centerPoint[1] = this.bitmapHeight / 2;
        this.imageMatrix.mapPoints(this.centerPoint);
        this.imageMatrix.postRotate(rot, this.centerPoint[0], this.centerPoint[1]);
    }

    /**
     * 0 fit, 1 cover, 2/3 turn ±90°, 4/5 flip, 6/7 turn ±10°, 8/9 zoom, 10–13 nudge left, right,
     * up or down. The return is 0 after a change; 1–6 mean the zoom or move limit was already
     * reached and nothing changed.
     */
    public int performAction(int actionId) {
        // Example: a 1200-pixel-wide bitmap moves 12 canvas pixels per press.
        if (this.stepX <= 0.5f) {
            this.stepX = this.bitmapWidth / 100.0f;
        }
        if (this.stepY <= 0.5f) {
            this.stepY = this.bitmapHeight / 100.0f;
        }
        PointF pivot = getMappedCenter();
        if (actionId == 0) {
            fitCenter();
        } else if (actionId == 1) {
            centerCrop(false);
        } else if (actionId == 3) {
            this.imageMatrix.postRotate(-90.0f, pivot.x, pivot.y);
            // After a quarter turn in fillMode, the image is snapped to the new cover minimum so
            // the turned image still fills the cell.
            if (!this.fixedRatio && CollageArtActivity.fillMode) {
                updateScaleLimits();
                float curScale = getScale();
                this.imageMatrix.postScale(this.minScale / curScale, this.minScale / curScale, pivot.x, pivot.y);
            }
        } else if (actionId == 2) {
            this.imageMatrix.postRotate(90.0f, pivot.x, pivot.y);
            if (!this.fixedRatio && CollageArtActivity.fillMode) {
                updateScaleLimits();
                float curScale = getScale();
                this.imageMatrix.postScale(this.minScale / curScale, this.minScale / curScale, pivot.x, pivot.y);
            }
        } else if (actionId == 4) {
            this.imageMatrix.postScale(-1.0f, 1.0f, pivot.x, pivot.y);
        } else if (actionId == 5) {
            this.imageMatrix.postScale(1.0f, -1.0f, pivot.x, pivot.y);
        } else if (actionId == 6) {
            this.imageMatrix.postRotate(-10.0f, pivot.x, pivot.y);
        } else if (actionId == 7) {
            this.imageMatrix.postRotate(10.0f, pivot.x, pivot.y);
        } else if (actionId == 8) {
            // The limit is checked before the step, so one step can overshoot by up to 5%;
            // clampScale at the end pulls it back.
            if (getScale() >= this.maxScale) {
                return 1;
            }
            this.imageMatrix.postScale(this.zoomInFactor, this.zoomInFactor, pivot.x, pivot.y);
        } else if (actionId == 9) {
            if (getScale() <= this.minScale) {
                return 2;
            }
            this.imageMatrix.postScale(this.zoomOutFactor, this.zoomOutFactor, pivot.x, pivot.y);
        } else if (actionId == 10) {
            this.imageRect.set(0.0f, 0.0f, this.bitmapWidth, this.bitmapHeight);
            this.imageMatrix.mapRect(this.imageRect);
            // In fillMode a cell image stops moving left once its right edge no longer reaches
            // past the cell; the other three directions mirror this.
            if (this.imageRect.right <= this.cellBounds.right && !this.fixedRatio && CollageArtActivity.fillMode) {
                return 3;
            }
            this.imageMatrix.postTranslate(-this.stepX, 0.0f);
        } else if (actionId == 11) {
            this.imageRect.set(0.0f, 0.0f, this.bitmapWidth, this.bitmapHeight);
            this.imageMatrix.mapRect(this.imageRect);
            if (this.imageRect.left >= this.cellBounds.left && !this.fixedRatio && CollageArtActivity.fillMode) {
                return 4;
            }
            this.imageMatrix.postTranslate(this.stepX, 0.0f);
        } else if (actionId == 12) {
            this.imageRect.set(0.0f, 0.0f, this.bitmapWidth, this.bitmapHeight);
            this.imageMatrix.mapRect(this.imageRect);
            if (this.imageRect.bottom <= this.cellBounds.bottom && !this.fixedRatio && CollageArtActivity.fillMode) {
                return 5;
            }
            this.imageMatrix.postTranslate(0.0f, -this.stepY);
        } else if (actionId == 13) {
            this.imageRect.set(0.0f, 0.0f, this.bitmapWidth, this.bitmapHeight);
            this.imageMatrix.mapRect(this.imageRect);
            if (this.imageRect.top >= this.cellBounds.top && !this.fixedRatio && CollageArtActivity.fillMode) {
                return 6;
            }
            this.imageMatrix.postTranslate(0.0f, this.stepY);
        }
        // Clamping follows every action; a fit-centre smaller than minScale is scaled back up
        // here.
        clampScale();
        if (this.fixedRatio) {
            return 0;
        }
        clampTranslation(false);
        return 0;
    }

    /**
     * Returns the shared center object, which the next call overwrites.
     */
    PointF getMappedCenter() {
        if (this.center == null) {
            this.center = new PointF();
        }
        if (this.centerValues == null) {
            this.centerValues = new float[2];
        }
        this.centerValues[0] = this.bitmapWidth / 2.0f;
        this.centerValues[1] = this.bitmapHeight / 2.0f;
        this.imageMatrix.mapPoints(this.centerValues);
        this.center.set(this.centerValues[0], this.centerValues[1]);
        return this.center;
    }

    void fitCenter() {
        // Contain scale, centred, with resetting clearing rotation and flips. Example: cell
        // 300x200, bitmap 600x300 gives min(0.5,0.667)=0.5, image 300x150, top offset 25.
        float scale = Math.min(this.cellBounds.width() / ((float) this.bitmapWidth), this.cellBounds.height() / ((float) this.bitmapHeight));
        if (this.fixedRatio) {
            scale *= ScaleConfig.fixedRatioScale;
        }
        float transY = this.cellBounds.top + ((this.cellBounds.height() - (this.bitmapHeight * scale)) / 2.0f);
        float transX = this.cellBounds.left + ((this.cellBounds.width() - (this.bitmapWidth * scale)) / 2.0f);
        this.imageMatrix.reset();
        this.imageMatrix.postScale(scale, scale);
        this.imageMatrix.postTranslate(transX, transY);
    }

    private void placeImage(int rotationIdx, boolean reposition, int areaWidth, int areaHeight) {
        // Moves the image only vertically, and only when all four mapped corners lie outside the
        // area. The corner nearest the crossed edge is moved to 120 pixels inside that edge.
        if (reposition) {
            int w = this.bitmapWidth;
            int h = this.bitmapHeight;
            float[] data = new float[]{0.0f, 0.0f, w, 0.0f, w, h, 0.0f, h};
            int idx = 0;
            this.imageMatrix.mapPoints(data);
            RectF wrapRect = new RectF(this.offsetX, this.offsetY, this.offsetX + areaWidth, this.offsetY + areaHeight);
            // Only an image whose corners all left the area is pulled back vertically.
            if (wrapRect.contains(data[0], data[1]) || wrapRect.contains(data[2], data[3])
                    || wrapRect.contains(data[4], data[5]) || wrapRect.contains(data[6], data[7])) {
                return;
            }
            PointF pp = new PointF(this.offsetX, this.offsetY);
            PointF pp2 = new PointF(this.offsetX + areaWidth, this.offsetY);
            PointF touchPoint = new PointF();
            // The mapped top-left corner lying above the area picks the top edge; any other case
            // uses the bottom edge.
            if (data[1] < this.offsetY) {
                float[] dist = new float[4];
                touchPoint.set(data[0], data[1]);
                dist[0] = distanceToLine(pp, pp2, touchPoint);
                touchPoint.set(data[2], data[3]);
                dist[1] = distanceToLine(pp, pp2, touchPoint);
                touchPoint.set(data[4], data[5]);
                dist[2] = distanceToLine(pp, pp2, touchPoint);
                touchPoint.set(data[6], data[7]);
                dist[3] = distanceToLine(pp, pp2, touchPoint);
                float minDist = dist[0];
                for (int i = 1; i < 4; i++) {
                    if (dist[i] < minDist) {
                        minDist = dist[i];
                        idx = i;
                    }
                }
                // Example: offsetY 0 and nearest corner at y=-300 gives a shift of 420.
                this.imageMatrix.postTranslate(0.0f, (this.offsetY + 120) - data[(idx * 2) + 1]);
                return;
            }
            PointF bottomStart = new PointF(this.offsetX, this.offsetY + areaHeight);
            PointF bottomEnd = new PointF(this.offsetX + areaWidth, this.offsetY + areaHeight);
            float[] dist = new float[4];
            touchPoint.set(data[0], data[1]);
            dist[0] = distanceToLine(bottomStart, bottomEnd, touchPoint);
            touchPoint.set(data[2], data[3]);
            dist[1] = distanceToLine(bottomStart, bottomEnd, touchPoint);
            touchPoint.set(data[4], data[5]);
            dist[2] = distanceToLine(bottomStart, bottomEnd, touchPoint);
            touchPoint.set(data[6], data[7]);
            dist[3] = distanceToLine(bottomStart, bottomEnd, touchPoint);
            float minDist = dist[0];
            for (int i = 1; i < 4; i++) {
                if (dist[i] < minDist) {
                    minDist = dist[i];
                    idx = i;
                }
            }
            this.imageMatrix.postTranslate(0.0f, (this.offsetY + areaHeight - 120) - data[(idx * 2) + 1]);
            return;
        }
        this.imageMatrix = new Matrix();
        fitCenter();
        float scale = getScale();
        setScaleLimits(scale);
        // imageMatrix scales drawContent's output, so dividing by the fit scale keeps padding and
        // stroke near 25 and 8 screen pixels; scale 0.5 gives 50-pixel padding in bitmap space.
        float expectScale = 1.0f / scale;
        this.strokeWidth = this.baseStrokeWidth * expectScale;
        this.padding = expectScale * 25.0f;
        this.imageMatrix.postRotate(INITIAL_ROTATIONS[rotationIdx], this.cellBounds.left + (this.cellBounds.width() / 2.0f), this.cellBounds.top + (this.cellBounds.height() / 2.0f));
        this.frameRect = new RectF(-this.padding, -this.padding, this.bitmapWidth + this.padding, this.bitmapHeight + this.padding);
        this.selectionPaint.setColor(-1290417);
        this.selectionPaint.setFilterBitmap(true);
        this.selectionPaint.setStyle(Paint.Style.STROKE);
        this.selectionPaint.setStrokeWidth(this.strokeWidth);
        this.framePaint.setColor(Color.WHITE);
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(this.frameWidth);
        this.framePaint.setAntiAlias(true);
    }

    /**
     * Perpendicular distance as cross product over edge length; equal ls and le divide by zero.
     * Example: line (0,0)-(10,0), point (3,4) gives 40/10 = 4.
     */
    public float distanceToLine(PointF ls, PointF le, PointF p) {
        return Math.abs(((p.x - ls.x) * (le.y - ls.y)) - ((p.y - ls.y) * (le.x - ls.x)))
                / ((float) Math.sqrt(((le.x - ls.x) * (le.x - ls.x)) + ((le.y - ls.y) * (le.y - ls.y))));
    }

    /**
     * Returns the shared touchPoint buffer, overwritten by later hit tests.
     */
    float[] getMappedImageCenter() {
        this.touchPoint[0] = this.bitmapWidth / 2;
        this.touchPoint[1] = this.bitmapHeight / 2;
        this.imageMatrix.mapPoints(this.touchPoint, this.touchPoint);
        return this.touchPoint;
    }

    /**
     * Maps the touch back into bitmap space, so rotated or flipped images hit correctly; edges
     * count as inside. If invert fails, inverseMatrix stays the identity from reset.
     */
    public boolean containsPoint(float x, float y) {
        this.touchPoint[0] = x;
        this.touchPoint[1] = y;
        this.inverseMatrix.reset();
        this.imageMatrix.invert(this.inverseMatrix);
        this.inverseMatrix.mapPoints(this.touchPoint, this.touchPoint);
        float px = this.touchPoint[0];
        float py = this.touchPoint[1];
        return !(px < 0.0f) && !(px > this.bitmapWidth) && !(py < 0.0f) && !(py > this.bitmapHeight);
    }

    /**
     * Everything is drawn in bitmap space after concat. This needs frameDrawable from setFrame and
     * frameRect from placeImage, so only fixedRatio items reach here.
     */
    public void drawContent(Canvas canvas, int cw, int ch, boolean drawBorder, boolean drawGuide) {
        this.frameRect.set(-this.padding, -this.padding, this.bitmapWidth + this.padding, this.bitmapHeight + this.padding);
        canvas.save();
        canvas.concat(this.imageMatrix);
        // The nine-patch reaches framePadding + frameWidth, 22 pixels, beyond each bitmap edge.
        this.frameDrawable.setBounds(-this.framePadding - this.frameWidth, -this.framePadding - this.frameWidth, this.bitmapWidth + this.framePadding + this.frameWidth, this.bitmapHeight + this.framePadding + this.frameWidth);
        this.frameDrawable.draw(canvas);
        if (!(this.bitmap == null || this.bitmap.isRecycled())) {
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.imagePaint);
        }
        if (drawBorder) {
            // Dividing by the current scale keeps the selection stroke a constant width on screen.
            this.strokeWidth = this.baseStrokeWidth * (1.0f / getScale());
            this.selectionPaint.setStrokeWidth(this.strokeWidth);
            canvas.drawRect(this.frameRect, this.selectionPaint);
            updateIconMatrices();
            if (!(this.startIcon == null || this.startIcon.isRecycled())) {
                canvas.drawBitmap(this.startIcon, this.startIconMatrix, this.selectionPaint);
            }
            if (!(this.endIcon == null || this.endIcon.isRecycled())) {
                canvas.drawBitmap(this.endIcon, this.endIconMatrix, this.selectionPaint);
            }
            if (drawGuide) {
                canvas.drawPath(this.verticalGuide, this.guidePaint);
                canvas.drawPath(this.horizontalGuide, this.guidePaint);
            }
        }
        // The white outline straddles the bitmap edge by half its width; frameWidth 6 spans -3 to
        // width+3, by integer division.
        canvas.drawRect(-this.frameWidth / 2, -this.frameWidth / 2, this.bitmapWidth + this.frameWidth / 2, this.bitmapHeight + this.frameWidth / 2, this.framePaint);
        canvas.restore();
    }

    /**
     * Icons are targetSize/10 screen pixels. Example: targetSize 720, icon 48 pixels wide gives
     * xyScale 1.5 and iconRadius 72/1.4 ≈ 51.4. Each icon is centred on a frame corner, then
     * shrunk by the current scale about that corner to cancel drawContent's concat. The first call
     * needs a non-null startIcon.
     */
    void updateIconMatrices() {
        if (this.startIconMatrix == null) {
            this.startIconMatrix = new Matrix();
        }
        if (this.endIconMatrix == null) {
            this.endIconMatrix = new Matrix();
        }
        this.startIconMatrix.reset();
        this.endIconMatrix.reset();
        if (this.iconSize == 0) {
            this.iconSize = this.startIcon.getWidth();
        }
        if (this.targetSize <= 0) {
            this.targetSize = 720;
        }
        float scale = (this.targetSize / 20.0f) * 2.0f;
        float xyScale = scale / this.iconSize;
        this.iconRadius = (this.iconSize * xyScale) / 1.4f;
        this.startIconMatrix.postScale(xyScale, xyScale);
        this.startIconMatrix.postTranslate((-this.padding) - ((this.iconSize * xyScale) / 2.0f), (-this.padding) - ((this.iconSize * xyScale) / 2.0f));
        this.endIconMatrix.postScale(xyScale, xyScale);
        this.endIconMatrix.postTranslate((this.bitmapWidth + this.padding) - ((this.iconSize * xyScale) / 2.0f), (this.bitmapHeight + this.padding) - ((this.iconSize * xyScale) / 2.0f));
        float inverseScale = 1.0f / getScale();
        this.endIconMatrix.postScale(inverseScale, inverseScale, this.frameRect.right, this.frameRect.bottom);
        this.startIconMatrix.postScale(inverseScale, inverseScale, this.frameRect.left, this.frameRect.top);
        if (this.targetSize > 0) {
            // Sets the stroke for the next drawContent, e.g. 720 gives 6.
            this.baseStrokeWidth = this.targetSize / 120.0f;
        }
    }

    public void setFrame(NinePatchDrawable patch) {
        setFrameDrawable(patch);
    }

    /**
     * Needs frameRect to be non-null, which placeImage provides.
     */
    public void setFrameDrawable(NinePatchDrawable patch) {
        this.frameDrawable = patch;
        this.frameRect.round(new Rect());
    }

    /**
     * Length of the first column (scaleX, skewY), which does not change with rotation or flip: 0.5
     * turned 30° gives √(0.433²+0.25²)=0.5. A zero result returns 1.
     */
    float getScale() {
        this.imageMatrix.getValues(this.scaleValues);
        float scaleX = this.scaleValues[0];
        float skewY = this.scaleValues[3];
        float scale = (float) Math.sqrt((scaleX * scaleX) + (skewY * skewY));
        if (scale <= 0.0f) {
            return 1.0f;
        }
        return scale;
    }

    /**
     * Compares the squared distance from the frame's bottom-right corner, in bitmap space, with
     * iconRadius converted to bitmap pixels; radius 51.4 at scale 0.5 gives 102.8.
     */
    boolean isOnEndIcon(float x, float y) {
        this.touchPoint[0] = x;
        this.touchPoint[1] = y;
        this.imageMatrix.invert(this.inverseMatrix);
        this.inverseMatrix.mapPoints(this.touchPoint, this.touchPoint);
        float px = this.touchPoint[0];
        float py = this.touchPoint[1];
        float scale = getScale();
        return (((px - this.frameRect.right) * (px - this.frameRect.right)) + ((py - this.frameRect.bottom) * (py - this.frameRect.bottom))) < (this.iconRadius * this.iconRadius) / (scale * scale);
    }

    /**
     * Same test against the frame's top-left corner, where startIcon is drawn.
     */
    boolean isOnStartIcon(float x, float y) {
        this.touchPoint[0] = x;
        this.touchPoint[1] = y;
        this.imageMatrix.invert(this.inverseMatrix);
        this.inverseMatrix.mapPoints(this.touchPoint, this.touchPoint);
        float px = this.touchPoint[0];
        float py = this.touchPoint[1];
        float scale = getScale();
        return (((px - this.frameRect.left) * (px - this.frameRect.left)) + ((py - this.frameRect.top) * (py - this.frameRect.top))) < (this.iconRadius * this.iconRadius) / (scale * scale);
    }
}
