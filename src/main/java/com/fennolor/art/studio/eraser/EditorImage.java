/*
 * Shows one bitmap sticker over the photo and keeps its placement in a StickerItem. Touches, hit
 * tests and handle drawing go to a TransformHelper, with this view as its host. The bitmap is
 * drawn into dstRect, which has the bitmap's size at (posX, posY), through the item's matrix, and
 * the host methods expose that matrix and those bounds. A new sticker is centred on the first size
 * and shrunk if large, while a saved one keeps its copied placement. Selection shows the handles,
 * clears the other stickers' selection in the parent and is reported to the edit-mode listener.
 */
package com.fennolor.art.studio.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fennolor.art.studio.sticker2.DecorateView;
import com.fennolor.art.studio.sticker2.ParcelableMatrix;
import com.fennolor.art.studio.sticker2.StickerContainer;
import com.fennolor.art.studio.sticker2.StickerData;
import com.fennolor.art.studio.sticker2.TextStickerManager;
import com.fennolor.art.studio.sticker2.TransformHelper;

/**
 * A bitmap sticker placed over the photo. It fills its parent; the bitmap is drawn at
 * (posX, posY) in sticker space and mapped to the view by stickerItem.matrix. A tap selects it
 * and starts edit mode, which shows the delete and scale handles.
 */
public class EditorImage extends DecorateView implements TransformHelper.Host {

    /** The sticker's current pixels; the eraser starts from it and replaces it. */
    public Bitmap stickerBitmap;
    /**
     * Its alpha is the sticker's opacity, read and set through the bitmap-alpha methods.
     */
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    StickerItem stickerItem;
    private final TransformHelper helper;
    private StickerContainer.StickerContainerListener selectedListener;
    private StickerEditModeListener editModeListener;
    private boolean viewSelected;
    /**
     * Becomes true once a position exists, from a saved item or from the first centring, so later
     * size changes never move the sticker.
     */
    private boolean placed;

    public interface StickerEditModeListener {
        void onEditModeStarted(EditorImage sticker);

        void onEditModeEnded(EditorImage sticker);
    }

    /**
     * A null saved item places a new sticker in the middle of the view once it is laid out; rank
     * becomes the item's layer and path (null for a resource sticker) its label.
     */
    public EditorImage(Context context, Bitmap bitmap, StickerItem saved, Bitmap removeIcon,
                       Bitmap scaleIcon, int rank, String path) {
        super(context);
        stickerBitmap = bitmap;
        stickerItem = new StickerItem(rank);
        stickerItem.label = path;
        if (saved != null) {
            // The saved placement is copied in, and placed stops onSizeChanged from recentring it.
            stickerItem.copyFrom(saved);
            placed = true;
        }
        // Set after copyFrom, so the source always covers the whole current bitmap.
        stickerItem.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        stickerItem.dstRect = new RectF();
        // dstRect depends on srcRect, so it is computed only after srcRect is set.
        updateDstRect();
        helper = new TransformHelper(context, this, removeIcon, scaleIcon);
    }

    private void updateDstRect() {
        // With pos (100, 50) and a 200 x 100 bitmap, dstRect is (100, 50, 300, 150).
        stickerItem.dstRect.set(stickerItem.posX, stickerItem.posY,
                stickerItem.posX + stickerItem.srcRect.width(), stickerItem.posY + stickerItem.srcRect.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centring runs once, and only with a real size.
        if (placed || w <= 0 || h <= 0)
            return;
        placed = true;
        int bw = stickerItem.srcRect.width(), bh = stickerItem.srcRect.height();
        // For a 1080 x 1920 view and an 800 x 600 bitmap, the position is (140, 660).
        stickerItem.posX = (w - bw) / 2f;
        stickerItem.posY = (h - bh) / 2f;
        updateDstRect();
        // A sticker larger than half the view's shorter side starts scaled down to that size.
        float scale = Math.min(w, h) / 2f / Math.max(bw, bh);
        if (scale < 1)
            stickerItem.matrix.postScale(scale, scale, w / 2f, h / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            int count = canvas.save();
            // Only the bitmap draws through the sticker matrix; the handles are drawn after the
            // restore.
            canvas.concat(stickerItem.matrix);
            canvas.drawBitmap(stickerBitmap, stickerItem.srcRect, stickerItem.dstRect, bitmapPaint);
            canvas.restoreToCount(count);
        }
        if (viewSelected)
            helper.drawHandles(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper decides whether the touch hits this sticker; only a handled touch down is
        // reported as a tap.
        boolean handled = helper.onTouchEvent(event);
        if (handled && event.getActionMasked() == MotionEvent.ACTION_DOWN && selectedListener != null)
            selectedListener.onStickerTapped(this);
        return handled;
    }

    public void setTextAndStickerSelectedListner(StickerContainer.StickerContainerListener listener) {
        this.selectedListener = listener;
    }

    public void setStickerViewEditModeListener(StickerEditModeListener listener) {
        this.editModeListener = listener;
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    /** Selecting clears the other stickers' selection first; each change is told to the edit-mode listener. */
    public void setViewSelected(boolean selected) {
        // Repeated calls with the same state return early, so the listener hears each change once.
        if (selected == viewSelected)
            return;
        if (selected && getParent() instanceof ViewGroup)
            TextStickerManager.clearSelection((ViewGroup) getParent());
        viewSelected = selected;
        if (editModeListener != null) {
            if (selected)
                editModeListener.onEditModeStarted(this);
            else
                editModeListener.onEditModeEnded(this);
        }
        invalidate();
    }

    public StickerItem getStickerData() {
        return stickerItem;
    }

    @Override
    public void setDecorateViewSelected(boolean selected) {
        setViewSelected(selected);
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return helper.contains(x, y);
    }

    @Override
    public float getTouchDistance(float x, float y) {
        return helper.distanceToCenter(x, y);
    }

    @Override
    public StickerData getData() {
        return stickerItem;
    }

    @Override
    public void setMatrix(ParcelableMatrix matrix) {
        // Copies the values into the item's own matrix, so the item keeps its matrix object.
        stickerItem.matrix.set(matrix);
        invalidate();
    }

    @Override
    public void onRemoved() {
        setViewSelected(false);
    }

    @Override
    public Matrix getTransform() {
        // Returns the item's own matrix object rather than a copy.
        return stickerItem.matrix;
    }

    @Override
    public RectF getContentBounds() {
        // The bounds are in sticker space, before the matrix is applied.
        return stickerItem.dstRect;
    }

    @Override
    public boolean isSelectedForEdit() {
        return viewSelected;
    }

    @Override
    public void onDeleteClicked() {
        // Removal goes through the confirmation dialog.
        showDeleteDialog(getContext(), this);
    }

    @Override
    public void onTapped() {
        setViewSelected(true);
    }

    @Override
    public void onTransformChanged() {
        invalidate();
    }

    @Override
    public void onTouchReleased(boolean moved) {
        // Both the touch-up listener and the moved listener receive the item, and the moved
        // listener is told only when the sticker actually moved.
        if (touchUpListener != null)
            touchUpListener.onTouchUp(stickerItem);
        if (moved && selectedListener != null)
            selectedListener.onStickerMoved(stickerItem);
    }
}
