package com.fennolor.art.studio.eraser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The eraser clears a stroke through the sticker; undo brings it back, redo clears it again, and the result carries over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserViewTest {

    /**
     * Draws the eraser once onto a throwaway canvas before reading its bitmap; every check for
     * erased pixels reads after such a draw.
     */
    private static Bitmap render(EraserView eraser) {
        eraser.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        return eraser.getSourceBitmap();
    }

    @Test
    public void strokeUndoRedoAndSavedResult() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        EditorImage sticker = EditorImageTest.placeSticker(container);
        // The sticker sits at (150,150)-(250,250) on screen; moved by (20,0) it covers (170,150)-(270,250).
        EditorImageTest.touch(container, MotionEvent.ACTION_DOWN, 200, 200);
        EditorImageTest.touch(container, MotionEvent.ACTION_MOVE, 220, 200);
        EditorImageTest.touch(container, MotionEvent.ACTION_UP, 220, 200);

        EraserView eraser = new EraserView(container.getContext(), sticker);
        final List<String> events = new ArrayList<>();
        eraser.setUndoRedoStageChangeListener(new EraserView.UndoRedoListener() {
            public void onUndoAvailable() { events.add("undo+"); }
            public void onRedoAvailable() { events.add("redo+"); }
            public void onUndoExhausted() { events.add("undo-"); }
            public void onRedoExhausted() { events.add("redo-"); }
        });
        // A hard 20 px stroke across the sticker's middle row, in screen coordinates.
        eraser.setBlurRadius(100);
        eraser.setStrokeWidth(20);
        // Screen x 180 to 260 at y 200 is bitmap x 10 to 90 on row 50; row 10 lies 40 px above,
        // outside the 20 px stroke.
        EditorImageTest.touch(eraser, MotionEvent.ACTION_DOWN, 180, 200);
        EditorImageTest.touch(eraser, MotionEvent.ACTION_MOVE, 220, 200);
        EditorImageTest.touch(eraser, MotionEvent.ACTION_UP, 260, 200);

        // Bitmap pixel (x, 50) lies under screen (170 + x, 200).
        assertEquals(0, Color.alpha(render(eraser).getPixel(50, 50)));
        assertEquals(Color.RED, eraser.getSourceBitmap().getPixel(50, 10));
        // The first undo restores the stroke; the second has nothing to undo and adds no event.
        eraser.undo();
        assertEquals(Color.RED, render(eraser).getPixel(50, 50));
        eraser.undo();
        eraser.redo();
        assertEquals(0, Color.alpha(render(eraser).getPixel(50, 50)));
        // Stroke: redo- then undo+. First undo: redo+ and undo-. Redo: undo+ and redo-.
        assertEquals("[redo-, undo+, redo+, undo-, undo+, redo-]", events.toString());

        // Done keeps the erased pixels as the sticker's bitmap, so a second eraser starts from them.
        sticker.stickerBitmap = eraser.getSourceBitmap();
        EraserView second = new EraserView(container.getContext(), sticker);
        assertEquals(0, Color.alpha(render(second).getPixel(50, 50)));
        assertEquals(Color.RED, second.getSourceBitmap().getPixel(50, 10));
    }
}
