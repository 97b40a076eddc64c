/*
 * A text-sticker view that keeps one TextStickerData and passes itself to a TransformHelper as its
 * Host. The helper takes touches and draws the handles, and the Host methods below answer its
 * queries and react to its callbacks. The data's matrix is the only transform: onDraw concatenates
 * it, setMatrix copies into it, and getTransform returns that same object. Selection is a local
 * flag that drawing, isSelectedForEdit and onTapped all read.
 */
package com.fennolor.art.studio.sticker2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The view of one text sticker. It fills its parent and draws its TextStickerData through
 * TextStickerManager.drawText. A tap selects it and shows the handles; a tap on the selected text
 * hands it to the SelectionListener for editing.
 */
public class StickerContainer extends DecorateView implements TransformHelper.Host {

    /**
     * onStickerMoved fires only when a release follows movement. onStickerTapped fires on each
     * touch-down that the helper handles.
     */
    public interface StickerContainerListener {
        void onStickerMoved(StickerData stickerData);

        void onStickerTapped(DecorateView stickerView);
    }

    /**
     * Held by reference. Edits made through the text editor change this same object.
     */
    private final TextStickerData data;
    private final TransformHelper helper;
    /**
     * Reused by every getContentBounds call, so a caller that keeps the returned rectangle sees it
     * overwritten on the next call.
     */
    private final RectF bounds = new RectF();
    private StickerContainerListener containerListener;
    private SelectionListener selectionListener;
    private boolean selected;

    public StickerContainer(Context context, TextStickerData data, Bitmap removeIcon, Bitmap scaleIcon) {
        super(context);
        this.data = data;
        helper = new TransformHelper(context, this, removeIcon, scaleIcon);
    }

    public TextStickerData getTextData() {
        return data;
    }

    public void setStickerContainerListener(StickerContainerListener listener) {
        this.containerListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restoreToCount limit the sticker matrix to the text. The handles are drawn
        // afterwards, outside that transform.
        int count = canvas.save();
        canvas.concat(data.matrix);
        TextStickerManager.drawText(canvas, data, getWidth());
        canvas.restoreToCount(count);
        if (selected)
            helper.drawHandles(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down is reported to the listener only when the helper accepts the event.
        boolean handled = helper.onTouchEvent(event);
        if (handled && event.getActionMasked() == MotionEvent.ACTION_DOWN && containerListener != null)
            containerListener.onStickerTapped(this);
        return handled;
    }

    @Override
    public void setDecorateViewSelected(boolean selected) {
        this.selected = selected;
        // Redraws so the handles appear or disappear.
        invalidate();
    }

    boolean isDecorateViewSelected() {
        return selected;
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
        return data;
    }

    @Override
    public void setMatrix(ParcelableMatrix matrix) {
        // Copies the values into the existing matrix instead of replacing it, so the object
        // getTransform returned stays current.
        data.matrix.set(matrix);
        invalidate();
    }

    @Override
    public Matrix getTransform() {
        return data.matrix;
    }

    /** The lines' box in text space: as wide as the widest line, from the first ascent to the last descent. */
    @Override
    public RectF getContentBounds() {
        Paint paint = data.textPaint;
        // Each newline starts a line. For "Hi\nthere", two lines give a bottom of y + 1 *
        // fontSpacing + descent.
        String[] lines = data.text.split("\n");
        float width = 0;
        for (String line : lines)
            width = Math.max(width, paint.measureText(line));
        // A negative x means the text is centred horizontally in this view.
        float x = data.x < 0 ? getWidth() / 2f : data.x;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        bounds.set(x - width / 2f, data.y + metrics.ascent,
                x + width / 2f, data.y + (lines.length - 1) * paint.getFontSpacing() + metrics.descent);
        return bounds;
    }

    @Override
    public boolean isSelectedForEdit() {
        return selected;
    }

    @Override
    public void onDeleteClicked() {
        showDeleteDialog(getContext(), this);
    }

    @Override
    public void onTapped() {
        // Tapping takes two steps: the first tap selects the sticker, and a tap on an already
        // selected sticker opens it for editing.
        if (selected) {
            if (selectionListener != null)
                selectionListener.onSelected(data);
        } else {
            // Clears the selection in the parent before selecting this sticker.
            if (getParent() instanceof ViewGroup)
                TextStickerManager.clearSelection((ViewGroup) getParent());
            setDecorateViewSelected(true);
        }
    }

    @Override
    public void onTransformChanged() {
        invalidate();
    }

    @Override
    public void onTouchReleased(boolean moved) {
        // touchUpListener comes from DecorateView and is called on every release, moved or not.
        if (touchUpListener != null)
            touchUpListener.onTouchUp(data);
        if (moved && containerListener != null)
            containerListener.onStickerMoved(data);
    }
}
