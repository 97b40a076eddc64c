package com.fennolor.art.studio.shape;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

/**
 * A vector shape for collage cells, drawn to fit a w x h box at (dx, dy). shapes is indexed by a
 * cell's style; borderWidth and borderColor are shared by every shaped cell's border.
 */
public abstract class BaseDrawable {
    /**
     * One shared instance per style, so the protected fields below hold per-call state across all
     * cells.
     */
    public static BaseDrawable[] shapes = {new FaceIcon()};
    public static float borderWidth;
    public static int borderColor;

    private static final Xfermode CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Read by drawIcon: outline-only drawing in highlightColor at highlightWidth, and the mode the
     * paints take when drawing a mask.
     */
    protected boolean highlighted;
    /**
     * null means normal drawing.
     */
    protected Xfermode xfermode;
    protected int highlightColor;
    protected float highlightWidth;

    public abstract void drawIcon(Canvas canvas, float width, float height, float dx, float dy, boolean isMask);

    public abstract void drawHighlighted(Canvas canvas, float width, float height, float dx, float dy, boolean isMask);

    /**
     * Draws the shape as a mask: opaque, or clearing what is under it when clear is true.
     */
    public void drawMask(Canvas canvas, float width, float height, float left, float top, boolean clear) {
        // Set only for this call and reset to null after, so later drawIcon calls paint normally.
        xfermode = clear ? CLEAR : null;
        drawIcon(canvas, width, height, left, top, true);
        xfermode = null;
    }

    /**
     * Draws the shape's outline in borderColor at borderWidth.
     */
    public void drawBorder(Canvas canvas, float width, float height, float left, float top, boolean isMask) {
        // Overwrites the highlight settings with the border ones; they stay set after the call.
        highlightColor = borderColor;
        highlightWidth = borderWidth;
        drawHighlighted(canvas, width, height, left, top, isMask);
    }

    /**
     * Called by a shape at the start and end of drawIcon; shapes that keep drawing state of their
     * own override it to clear that state.
     */
    protected void resetState() {
    }
}
