/*
 * Draws a vector icon onto a Canvas, scaled uniformly to fit a given width and height and centred
 * with a caller offset. The icon is a large outlined contour plus two small circles. drawIcon
 * builds each path in artwork coordinates and transforms it by a shared matrix. It then draws the
 * path either as a black fill under a transparent stroke or, when the inherited highlighted flag
 * is set, as an outline in the highlight colour. drawHighlighted raises that flag around one
 * drawIcon call. The matrix, paints, path and scale are all static, so every instance shares them
 * and each draw overwrites what the last one left; applyPaintState rebuilds the paints between
 * paths.
 */
package com.fennolor.art.studio.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class FaceIcon extends BaseDrawable {
    /**
     * Option codes read by applyPaintState; each one sets a different paint property, so the order
     * they are passed in does not change the result.
     */
    private static final int FILL_COLOR = 0;
    private static final int MITER_JOIN = 1;
    private static final int MITER_LIMIT_4 = 2;
    private static final int BUTT_CAP = 3;
    private static final int TRANSPARENT_STROKE = 4;

    /**
     * Maps artwork coordinates to canvas units; drawIcon sets it once per call and applies it to
     * each path in place.
     */
    private static final Matrix matrix = new Matrix();
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    /**
     * When non-null, applyPaintState attaches it to both paints on every reset, so a change takes
     * effect from the next reset onward.
     */
    protected static ColorFilter colorFilter = null;
    /**
     * Fit factor from the latest drawIcon call; applyPaintState reads it for the miter limit, so
     * drawIcon must set it before its first resetState.
     */
    private static float scale;

    @Override
    public void drawHighlighted(final Canvas canvas,
                                final float width,
                                final float height,
                                final float dx,
                                final float dy,
                                final boolean isMask) {
        // Lowered again right after drawing so that later plain drawIcon calls fill normally.
        highlighted = true;
        drawIcon(canvas, width, height, dx, dy, isMask);
        highlighted = false;
    }

    @Override
    protected void resetState() {
        // Rebuilds both paints in their base state with no option codes applied.
        applyPaintState();
    }

    @Override
    public void drawIcon(final Canvas canvas,
                         final float width,
                         final float height,
                         final float dx,
                         final float dy,
                         final boolean isMask) {
        // source artwork is 516x512
        float scaleX = width / 516f;
        float scaleY = height / 512f;
        // Taking the smaller factor keeps the whole artwork inside the box; e.g. width 258 and
        // height 512 give scaleX 0.5 and scaleY 1.0, so scale is 0.5.
        scale = scaleX < scaleY ? scaleX : scaleY;

        resetState();
        canvas.save();
        // Centres the scaled artwork and adds the caller's offset; with the example above the x
        // shift is (258 - 258) / 2 + dx = dx and the y shift is (512 - 256) / 2 + dy = 128 + dy.
        canvas.translate((width - 516f * scale) / 2f + dx, (height - 512f * scale) / 2f + dy);
        matrix.reset();
        // Path coordinates span about 0 to 296, and 296 x 1.73 is about 512, so this factor
        // stretches them to the artwork height before scale applies.
        matrix.setScale(1.73f * scale, 1.73f * scale);
        canvas.save();
        // The stroke colour has zero alpha, so in normal mode only the fill shows; cap, join and
        // the scaled miter limit matter only once a highlight colour replaces it.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);
        // The save stack is now four deep; the restores that follow unwind it, and the last one
        // undoes the centring translate.
        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        path.reset();
        // First path, in three contours: a closed loop about 296 units across, an inner curve, and
        // a radius-20 circle; with the default winding fill, the direction of each inner contour
        // decides whether it fills or cuts a hole.
        path.moveTo(296.05f, 147.96f);
        path.cubicTo(296.05f, 147.86f, 296.05f, 147.77f, 296.05f, 147.68f);
        path.cubicTo(295.82f, 66.26f, 229.54f, 0.0f, 148.1f, 0.0f);
        path.cubicTo(109.55f, 0.0f, 73.06f, 14.63f, 45.34f, 41.4f);
        path.cubicTo(17.7f, 68.09f, 1.68f, 104.04f, 0.24f, 142.04f);
        path.lineTo(0.26f, 142.04f);
        path.cubicTo(0.1f, 144.04f, 0.02f, 146.25f, 0.02f, 148.03f);
        path.cubicTo(0.02f, 149.73f, 0.21f, 154.11f, 0.22f, 154.36f);
        path.cubicTo(1.82f, 192.56f, 17.91f, 228.23f, 45.53f, 254.78f);
        path.cubicTo(73.23f, 281.42f, 109.65f, 296.08f, 148.08f, 296.08f);
        path.cubicTo(229.52f, 296.08f, 295.9f, 229.83f, 296.06f, 148.38f);
        path.cubicTo(296.06f, 148.25f, 296.06f, 148.1f, 296.05f, 147.96f);
        path.moveTo(148.08f, 280.09f);
        path.cubicTo(113.8f, 280.09f, 81.32f, 267.01f, 56.62f, 243.26f);
        path.cubicTo(46.81f, 233.83f, 38.63f, 223.11f, 32.25f, 211.47f);
        path.cubicTo(39.73f, 216.9f, 48.08f, 220.93f, 56.92f, 223.4f);
        path.cubicTo(56.9f, 223.39f, 56.88f, 223.38f, 56.86f, 223.36f);
        path.cubicTo(63.7f, 225.29f, 70.83f, 226.3f, 78.08f, 226.3f);
        path.cubicTo(98.46f, 226.3f, 117.74f, 218.49f, 132.37f, 204.31f);
        path.cubicTo(146.96f, 190.18f, 155.38f, 171.22f, 156.08f, 150.94f);
        path.cubicTo(156.12f, 145.84f, 156.09f, 145.84f, 156.09f, 145.93f);
        path.lineTo(156.09f, 145.81f);
        path.cubicTo(157.37f, 112.35f, 184.36f, 86.17f, 217.87f, 86.17f);
        path.cubicTo(252.06f, 86.17f, 279.71f, 113.92f, 279.71f, 148.11f);
        path.cubicTo(279.71f, 148.11f, 279.71f, 148.11f, 279.71f, 148.11f);
        path.cubicTo(279.71f, 148.17f, 279.89f, 148.46f, 279.89f, 148.58f);
        path.cubicTo(279.59f, 221.08f, 220.61f, 280.09f, 148.08f, 280.09f);
        // Circle of radius 20 centred at (78, 148.09), drawn as four cubic arcs.
        path.moveTo(98.0f, 148.09f);
        path.cubicTo(98.0f, 159.12f, 89.03f, 168.09f, 78.0f, 168.09f);
        path.cubicTo(66.97f, 168.09f, 58.0f, 159.12f, 58.0f, 148.09f);
        path.cubicTo(58.0f, 137.06f, 66.97f, 128.09f, 78.0f, 128.09f);
        path.cubicTo(89.03f, 128.09f, 98.0f, 137.06f, 98.0f, 148.09f);
        // Transforms the points already in the path, so every segment must be added before this
        // call.
        path.transform(matrix);
        // In mask mode both paints use the inherited transfer mode, so the shape combines with
        // existing pixels by that mode instead of plain painting.
        if (isMask) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // Highlight draws only an outline of highlightWidth in highlightColor; normal mode fills
        // black and then draws the transparent stroke over it.
        if (highlighted) {
            // 그리기 대상 경로의 주변에 해당 색갈로 외곽칠해준다.
            strokePaint.setColor(highlightColor);
            strokePaint.setStrokeWidth(highlightWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        // Paint.reset also clears the transfer mode set for the mask, which is why the mask check
        // is repeated before the next draw.
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();
        path.reset();
        // Second radius-20 circle, centred at (218, 148.09); it reuses the matrix, which is still
        // set.
        path.moveTo(218.0f, 128.09f);
        path.cubicTo(206.97f, 128.09f, 198.0f, 137.06f, 198.0f, 148.09f);
        path.cubicTo(198.0f, 159.12f, 206.97f, 168.09f, 218.0f, 168.09f);
        path.cubicTo(229.03f, 168.09f, 238.0f, 159.12f, 238.0f, 148.09f);
        path.cubicTo(238.0f, 137.06f, 229.03f, 128.09f, 218.0f, 128.09f);
        path.transform(matrix);
        if (isMask) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        if (highlighted) {
            // 그리기 대상 경로의 주변에 해당 색갈로 외곽칠해준다.
            strokePaint.setColor(highlightColor);
            strokePaint.setStrokeWidth(highlightWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        // FILL_COLOR also sets the fill back to black after the reset.
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4);
        fillPaint.setColor(Color.parseColor("#000000"));
        // Each of the following save/restore pairs encloses no drawing, so the canvas is unchanged
        // and only the paints are rebuilt each time.
        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.save();
        canvas.restore();
        applyPaintState(TRANSPARENT_STROKE, BUTT_CAP, MITER_JOIN, MITER_LIMIT_4, FILL_COLOR);

        canvas.restore();
        // Leaves both paints in the base state before the outermost restore.
        resetState();
        // Pops the first save, undoing the translate so the caller's canvas matrix is as it was
        // before the call.
        canvas.restore();
    }

    /**
     * Paint.reset clears every property, including colour and transfer mode. The method then
     * reapplies anti-aliasing, fill and stroke styles and any colorFilter before handling the
     * option codes. Unknown codes are ignored, and an empty list leaves just this base state.
     */
    private static void applyPaintState(Integer... state) {
        fillPaint.reset();
        strokePaint.reset();
        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        for (int code : state) {
            switch (code) {
                case BUTT_CAP:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case MITER_JOIN:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case MITER_LIMIT_4:
                    // The limit tracks the current fit factor; e.g. scale 0.5 gives a miter limit
                    // of 2.
                    strokePaint.setStrokeMiter(4f * scale);
                    break;
                case TRANSPARENT_STROKE:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                case FILL_COLOR:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
            }
        }
    }
}
