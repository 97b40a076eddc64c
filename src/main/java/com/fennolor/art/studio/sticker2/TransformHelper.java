/*
 * Turns touch events into changes to a host view's matrix, and draws a border with a delete and a
 * scale handle at the content's corners. The Host supplies the live matrix and the content bounds;
 * onTouchEvent picks a mode at ACTION_DOWN, snapshots the matrix into startMatrix and, on each
 * move, rebuilds the matrix from that snapshot plus the whole change since then, so rounding does
 * not pile up. A second finger turns a drag into a pinch and lifting one turns it back, each
 * switch taking a new snapshot. The host hears onTransformChanged after moves and onTapped or
 * onTouchReleased when the gesture ends.
 */
package com.fennolor.art.studio.sticker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Touch and handle logic shared by the sticker views (EditorImage and StickerContainer). One finger
 * drags the sticker, two fingers scale and turn it about their midpoint, and a finger on the scale
 * handle (bottom-right corner) scales and turns it about its centre. The delete handle sits on the
 * top-left corner. Handles are drawn and hit only while the host is selected.
 */
public class TransformHelper {

    /**
     * Implemented by the view that owns the sticker; the helper keeps no sticker state of its own,
     * only the state of the gesture in progress.
     */
    public interface Host {
        /** The live matrix from content space to the view; changed in place. */
        Matrix getTransform();

        /** The content's bounds in content space. */
        RectF getContentBounds();

        /**
         * Read only at ACTION_DOWN, so a change of selection in mid-gesture does not alter the
         * mode already chosen.
         */
        boolean isSelectedForEdit();

        /**
         * Called on the down itself, not on the up; the gesture is then left untracked, so its
         * later events return false.
         */
        void onDeleteClicked();

        /** A finger went down and up on the content without moving it. */
        void onTapped();

        /**
         * Called after tracked moves, but not while a drag is still within the touch slop or while
         * a scale distance is below one pixel.
         */
        void onTransformChanged();

        /** The last finger of a gesture that started on the sticker went up. */
        void onTouchReleased(boolean moved);
    }

    /**
     * The mode stays set after a gesture ends; only tracking tells whether a gesture is live.
     */
    private static final int DRAG = 1, PINCH = 2, HANDLE = 3;

    private final Host host;
    private final Bitmap removeIcon, scaleIcon;
    private final float handleRadius;
    private final float touchSlop;
    /**
     * Matrix at the start of the current mode; every move resets the live matrix to it before
     * applying the change.
     */
    private final Matrix startMatrix = new Matrix();
    /**
     * Reused by each mapCorners call, so its result must be read before mapCorners is called
     * again.
     */
    private final float[] corners = new float[8];
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path border = new Path();
    private int mode;
    private boolean tracking, moved;
    /**
     * In HANDLE mode the pivot is the content's centre and distance and angle run from it to the
     * finger; in PINCH mode they are the two fingers' midpoint and the line between them.
     */
    private float startX, startY, pivotX, pivotY, startDistance, startAngle;

    public TransformHelper(Context context, Host host, Bitmap removeIcon, Bitmap scaleIcon) {
        this.host = host;
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
        float density = context.getResources().getDisplayMetrics().density;
        int iconSize = 0;
        for (Bitmap icon : new Bitmap[]{removeIcon, scaleIcon}) {
            if (icon != null)
                iconSize = Math.max(iconSize, Math.max(icon.getWidth(), icon.getHeight()));
        }
        // Hit radius for both handles: half the longest icon side, but at least 16 dp; a 48 px
        // icon at density 2 gives max(24, 32) = 32 px.
        handleRadius = Math.max(iconSize / 2f, 16 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.WHITE);
    }

    /** The content's corners in the view: top-left, top-right, bottom-right, bottom-left. */
    float[] mapCorners() {
        // In this order c[0..1] is the delete handle's corner and c[4..5] the scale handle's; for
        // a matrix without perspective their midpoint is the mapped centre, which distanceToCenter
        // and the HANDLE pivot use.
        RectF r = host.getContentBounds();
        corners[0] = r.left;
        corners[1] = r.top;
        corners[2] = r.right;
        corners[3] = r.top;
        corners[4] = r.right;
        corners[5] = r.bottom;
        corners[6] = r.left;
        corners[7] = r.bottom;
        host.getTransform().mapPoints(corners);
        return corners;
    }

    public boolean contains(float x, float y) {
        // The test runs in content space, so a turned sticker is hit only inside its turned
        // outline, not its bounding box; a matrix that cannot be inverted, such as one scaled to
        // zero, counts as no hit.
        Matrix inverse = new Matrix();
        if (!host.getTransform().invert(inverse))
            return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return host.getContentBounds().contains(p[0], p[1]);
    }

    /** Distance from the content's centre in the view, or -1 when the point is outside it. */
    public float distanceToCenter(float x, float y) {
        if (!contains(x, y))
            return -1;
        float[] c = mapCorners();
        return (float) Math.hypot(x - (c[0] + c[4]) / 2f, y - (c[1] + c[5]) / 2f);
    }

    public void drawHandles(Canvas canvas) {
        float[] c = mapCorners();
        // drawHandles does not check isSelectedForEdit; the caller decides whether to draw them.
        // The border follows the mapped corners, so it turns and scales with the content.
        border.reset();
        border.moveTo(c[0], c[1]);
        border.lineTo(c[2], c[3]);
        border.lineTo(c[4], c[5]);
        border.lineTo(c[6], c[7]);
        border.close();
        canvas.drawPath(border, borderPaint);
        if (removeIcon != null)
            canvas.drawBitmap(removeIcon, c[0] - removeIcon.getWidth() / 2f, c[1] - removeIcon.getHeight() / 2f, null);
        if (scaleIcon != null)
            canvas.drawBitmap(scaleIcon, c[4] - scaleIcon.getWidth() / 2f, c[5] - scaleIcon.getHeight() / 2f, null);
    }

    private boolean near(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    public boolean onTouchEvent(MotionEvent e) {
        // getX and getY read pointer index 0, the pointer that went down first.
        float x = e.getX(), y = e.getY();
        Matrix m = host.getTransform();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = mapCorners();
                boolean selected = host.isSelectedForEdit();
                tracking = false;
                moved = false;
                // The delete handle is tested before the scale handle and the content, and both
                // handles before contains, so a touch on a handle's part outside the content still
                // counts.
                if (selected && removeIcon != null && near(x, y, c[0], c[1])) {
                    host.onDeleteClicked();
                    return true;
                }
                if (selected && scaleIcon != null && near(x, y, c[4], c[5])) {
                    mode = HANDLE;
                    // The pivot is the content's centre at the moment of the down; it stays fixed
                    // while the handle is dragged.
                    pivotX = (c[0] + c[4]) / 2f;
                    pivotY = (c[1] + c[5]) / 2f;
                    startDistance = (float) Math.hypot(x - pivotX, y - pivotY);
                    startAngle = angle(x - pivotX, y - pivotY);
                } else if (contains(x, y)) {
                    mode = DRAG;
                } else {
                    // A down off the content and off the handles is not taken, and tracking stays
                    // false for the rest of the gesture.
                    return false;
                }
                tracking = true;
                startMatrix.set(m);
                startX = x;
                startY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a drag becomes a pinch; a handle gesture ignores extra fingers. moved is
                // set so that the gesture can no longer end as a tap.
                if (tracking && mode == DRAG && e.getPointerCount() >= 2) {
                    mode = PINCH;
                    moved = true;
                    startMatrix.set(m);
                    // The pinch uses pointer indexes 0 and 1; a third finger changes nothing.
                    pivotX = (e.getX(0) + e.getX(1)) / 2f;
                    pivotY = (e.getY(0) + e.getY(1)) / 2f;
                    startDistance = (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
                    startAngle = angle(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
                }
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking)
                    return false;
                if (mode == DRAG) {
                    // Until the finger has gone touchSlop from the down point, the matrix is left
                    // alone and the gesture may still be a tap; with a slop of 16 px a 10 px
                    // wobble moves nothing.
                    if (!moved && Math.hypot(x - startX, y - startY) < touchSlop)
                        return true;
                    moved = true;
                    m.set(startMatrix);
                    m.postTranslate(x - startX, y - startY);
                } else if (mode == PINCH && e.getPointerCount() >= 2) {
                    float dx = e.getX(1) - e.getX(0), dy = e.getY(1) - e.getY(0);
                    float distance = (float) Math.hypot(dx, dy);
                    // A distance below one pixel would make the ratio meaningless or divide by
                    // nearly zero, so that move is skipped and the matrix keeps its last value.
                    if (startDistance < 1 || distance < 1)
                        return true;
                    m.set(startMatrix);
                    // Scale and turn about the starting midpoint, then shift by how far the
                    // midpoint has moved: fingers going from 100 to 150 px apart give a scale of
                    // 1.5, and the content follows both fingers.
                    m.postScale(distance / startDistance, distance / startDistance, pivotX, pivotY);
                    m.postRotate(angle(dx, dy) - startAngle, pivotX, pivotY);
                    m.postTranslate((e.getX(0) + e.getX(1)) / 2f - pivotX, (e.getY(0) + e.getY(1)) / 2f - pivotY);
                } else if (mode == HANDLE) {
                    float distance = (float) Math.hypot(x - pivotX, y - pivotY);
                    if (startDistance < 1 || distance < 1)
                        return true;
                    moved = true;
                    m.set(startMatrix);
                    // A finger moving from 50 to 100 px off the centre at the same angle scales by
                    // 2; turning the finger around the centre turns the content by the same angle.
                    m.postScale(distance / startDistance, distance / startDistance, pivotX, pivotY);
                    m.postRotate(angle(x - pivotX, y - pivotY) - startAngle, pivotX, pivotY);
                }
                host.onTransformChanged();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (tracking && mode == PINCH) {
                    // The finger left on the screen carries on dragging from where it is.
                    int remaining = e.getActionIndex() == 0 ? 1 : 0;
                    // The drag restarts from the current pinched matrix; moved is already true, so
                    // lifting the last finger will not count as a tap.
                    mode = DRAG;
                    startMatrix.set(m);
                    startX = e.getX(remaining);
                    startY = e.getY(remaining);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
                if (!tracking)
                    return false;
                tracking = false;
                // Only a drag that never passed the slop counts as a tap; a handle touched and
                // lifted without moving does not.
                if (mode == DRAG && !moved)
                    host.onTapped();
                host.onTouchReleased(moved);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel is reported as a release only for a tracked gesture, but it is claimed
                // either way.
                if (tracking)
                    host.onTouchReleased(moved);
                tracking = false;
                return true;
            default:
                // Any other action is claimed only while a gesture is tracked.
                return tracking;
        }
    }

    private static float angle(float dx, float dy) {
        // Angles run from -180 to 180 with y pointing down, so larger angles turn clockwise on
        // screen; their differences may exceed 180 in size, but turning by d and by d ± 360 gives
        // the same matrix.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
