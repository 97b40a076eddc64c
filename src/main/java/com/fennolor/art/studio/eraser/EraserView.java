package com.fennolor.art.studio.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import cas.man.suit.photo.editor.R;

import java.util.Stack;

/**
 * View that erases parts of a sticker bitmap with a soft brush, with undo and redo.
 */
public class EraserView extends View {

    private Bitmap sourceBitmap, baseBitmap;
    private Canvas bitmapCanvas = new Canvas();
    private Paint brushPaint = new Paint(), layerPaint = new Paint();
    private Path currentPath = new Path(), scratchPath = new Path();
    private Stack<Path> committedPaths = new Stack<>();
    private Stack<Paint> committedPaints = new Stack<>();
    private Stack<Path> activePaths = new Stack<>();
    private Stack<Paint> activePaints = new Stack<>();
    private Stack<Path> redoPaths = new Stack<>();
    private Stack<Paint> redoPaints = new Stack<>();
    private UndoRedoListener undoRedoListener;
    private float blurRadius = 50.0f;
    private float strokeWidth;
    private final int maxHistory;
    private Matrix inverseMatrix = new Matrix(), translateMatrix = new Matrix();
    private EditorImage host;

    /**
     * Listener that notifies when various undo and redo events occur.
     */

    public interface UndoRedoListener {
        void onUndoAvailable();
        void onRedoAvailable();
        void onUndoExhausted();
        void onRedoExhausted();
    }

    /**
     * Takes the base bitmap and sticker placement from the host and sets up the
     * matrices, the editable bitmap and the brush.
     */

    public EraserView(Context context, EditorImage host) {
        super(context);
        this.baseBitmap = host.stickerBitmap;
        this.host = host;
        // Touch points come in screen space, so drawing onto the bitmap needs the inverse of the
        // sticker matrix.
        host.stickerItem.matrix.invert(inverseMatrix);
        float matrixValues[] = new float[9];
        // Maps the sticker's position through its matrix; the difference from the matrix
        // translation becomes translateMatrix, which offsets every stroke so it lands on the
        // bitmap relative to posX and posY.
        float translateValues[] = new float[] { host.stickerItem.posX, host.stickerItem.posY };
        host.stickerItem.matrix.getValues(matrixValues);
        host.stickerItem.matrix.mapPoints(translateValues);
        translateMatrix.postTranslate(matrixValues[Matrix.MTRANS_X] - translateValues[0],
                                      matrixValues[Matrix.MTRANS_Y] - translateValues[1]);
        layerPaint.setAlpha(host.getBitmapAlpha());
        // Starts at half the largest brush size, e.g. a max of 100 gives width 50.
        strokeWidth = context.getResources().getInteger(R.integer.eraser_sticker_size_max) / 2;
        maxHistory = context.getResources().getInteger(R.integer.eraser_sticker_history_max);
        prepareSource();
        resetBrush();
    }

    /**
     * Configures the paint object used to represent the brush.
     */

    private void resetBrush() {
        brushPaint = new Paint();
        brushPaint.setAlpha(0);
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(strokeWidth);
        // DST_IN with a zero-alpha paint clears whatever the stroke covers, which is how erasing
        // works.
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Blur radius runs 0 to 100 and is inverted into a softness: 100 or more means a hard
        // edge, and 0 or less uses the full radius of width times 0.9. For example, width 40 and
        // radius 50 give 40 * 50 * 1.8 / 200 = 18.
        if (blurRadius >= 100 || strokeWidth <= 0) {
            brushPaint.setMaskFilter(null);
        } else if (blurRadius <= 0) {
            brushPaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
        } else {
            brushPaint.setMaskFilter(new BlurMaskFilter(strokeWidth * (100 - blurRadius) * 1.8f / 200, BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Creates the editable bitmap and copies the base bitmap into it.
     */

    private void prepareSource() {
        if (baseBitmap != null) {
            sourceBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The canvas always draws from baseBitmap, so the host's bitmap must not be null here.
        bitmapCanvas.setBitmap(sourceBitmap);
        bitmapCanvas.setMatrix(null);
        bitmapCanvas.drawBitmap(baseBitmap, 0, 0, null);
    }

    /**
     * Resets the editable bitmap contents.
     */

    private void redrawSource() {
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmapCanvas.setMatrix(null);
        bitmapCanvas.drawBitmap(baseBitmap, 0, 0, null);
    }

    /**
     * Draws the different editable bitmaps with selected brush to the end destination.
     */

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is rebuilt from the base and every stroke is replayed each frame, so undo and
        // redo only need to change the stacks.
        redrawSource();
        canvas.setMatrix(host.stickerItem.matrix);
        bitmapCanvas.setMatrix(inverseMatrix);
        for (Path p : committedPaths) {
            scratchPath.reset();
            scratchPath.addPath(p, translateMatrix);
            // indexOf gives the first equal path, so each stroke should be a distinct Path object
            // to keep its paint matched.
            bitmapCanvas.drawPath(scratchPath, committedPaints.elementAt(committedPaths.indexOf(p)));
        }
        for (Path p : activePaths) {
            scratchPath.reset();
            scratchPath.addPath(p, translateMatrix);
            bitmapCanvas.drawPath(scratchPath, activePaints.elementAt(activePaths.indexOf(p)));
        }
        if (currentPath != null) {
            scratchPath.reset();
            scratchPath.addPath(currentPath, translateMatrix);
            bitmapCanvas.drawPath(scratchPath, brushPaint);
        }
        canvas.drawBitmap(sourceBitmap, host.stickerItem.posX, host.stickerItem.posY, layerPaint);
        super.onDraw(canvas);
    }

    /**
     * Handles down, move and up events: down starts a new stroke, move extends it and
     * up commits it to the active stack, moving the oldest stroke out of the undo history
     * once it is full.
    */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new brush is built for each stroke so earlier strokes keep the size and blur
                // they were drawn with.
                resetBrush();
                currentPath = new Path();
                currentPath.moveTo(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                // ACTION_MOVE and ACTION_UP assume a stroke was started by ACTION_DOWN; otherwise
                // currentPath is null.
                currentPath.lineTo(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(eventX, eventY);
                // A new stroke invalidates anything that was undone.
                redoPaths.clear();
                if (undoRedoListener != null) {
                    undoRedoListener.onRedoExhausted();
                    undoRedoListener.onUndoAvailable();
                }
                activePaths.push(currentPath);
                activePaints.push(brushPaint);
                currentPath = null;
                // Only the last maxHistory strokes can be undone; older ones move to committedPaths,
                // which are still drawn but cannot be reached by undo.
                if (activePaths.size() > maxHistory) {
                    committedPaths.push(activePaths.firstElement());
                    committedPaints.push(activePaints.firstElement());
                    activePaths.remove(0);
                    activePaints.remove(0);
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Undoes the last action.
     */

    public void undo() {
        // Does nothing when no undoable stroke remains.
        if (!activePaths.isEmpty()) {
            prepareSource();
            redoPaths.push(activePaths.pop());
            redoPaints.push(activePaints.pop());
            invalidate();
            if (undoRedoListener != null) {
                undoRedoListener.onRedoAvailable();
                if (activePaths.isEmpty()) {
                    undoRedoListener.onUndoExhausted();
                }
            }
        }
    }

    /**
     * Redoes the last action.
     */

    public void redo() {
        // Does nothing when no undone stroke remains.
        if (!redoPaths.isEmpty()) {
            prepareSource();
            activePaths.push(redoPaths.pop());
            activePaints.push(redoPaints.pop());
            invalidate();
            if (undoRedoListener != null) {
                undoRedoListener.onUndoAvailable();
                if (redoPaths.isEmpty()) {
                    undoRedoListener.onRedoExhausted();
                }
            }
        }
    }

    /**
     * Getter for the source bitmap, i.e. a editable version of the original bitmap.
     */

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public int getBitmapAlpha() {
        return layerPaint.getAlpha();
    }

    /**
     * Setter to assign listener that registers undo redo stage transitions.
     */

    public void setUndoRedoStageChangeListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    /**
     * Setter to change blur radius of brush stroke.
     */

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        invalidate();
    }

    /**
     * Getter to fetch currently selected blur radius.
     * */

    public float getBlurRadius() {
        return blurRadius;
    }

    /**
     * Setter to change size of brush stroke.
     */

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    /**
     * Getter to fetch currently selected brush stroke size.
     * */

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
