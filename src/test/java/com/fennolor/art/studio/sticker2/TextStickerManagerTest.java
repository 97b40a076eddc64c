/*
 * Builds a 480x800 layout holding a sticker layer and an editor container, then runs
 * TextStickerManager end to end. Opening the editor and pressing Done adds one StickerContainer
 * whose TextStickerData holds the text, colour and font. Two taps on the sticker reopen the editor
 * with its text filled in, and editing updates that same data object in place. Dragging changes
 * the data's matrix, and drawing the data through that matrix onto a blank bitmap puts the text
 * 200 px lower. idle runs the main looper and then measures and lays out the whole tree, since
 * touches and getContentBounds depend on laid-out bounds.
 */
package com.fennolor.art.studio.sticker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import cas.man.suit.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Text typed in the editor becomes a sticker; tapping it twice edits it; it is drawn where it was moved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerManagerTest {
    private FragmentActivity activity;
    private FrameLayout stickers;
    /**
     * Generated once per test instance, so the editor's container id cannot clash with other
     * views.
     */
    private final int editorId = View.generateViewId();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Lays out from the root view, not the sticker layer, so the editor container also gets
        // bounds.
        View root = stickers.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Types the text, picks the font and the colour, and presses Done in the open editor. */
    private void edit(String text, String font, int color) {
        ((EditText) activity.findViewById(R.id.edt_text_editor)).setText(text);
        if (font != null) {
            ListView fonts = activity.findViewById(R.id.lsv_text_editor_font);
            // Finds the font by its asset path among those the editor loads; the assertion fails
            // early if the font is not offered, instead of clicking a wrong row.
            int position = Arrays.asList(TextEditorFragment.loadableFonts(activity)).indexOf(font);
            assertTrue(position >= 0);
            fonts.performItemClick(null, position, 0);
        }
        GridView colors = activity.findViewById(R.id.grv_text_editor_color);
        ColorGridAdapter adapter = (ColorGridAdapter) colors.getAdapter();
        // Scans upward from position 1 for the first cell with exactly this colour; there is no
        // upper bound, so the colour must be in the grid.
        int position = 1;
        while (adapter.getColorAt(position) != color)
            position++;
        colors.performItemClick(null, position, 0);
        // Done closes the editor; idle lets its removal and the sticker change run before the
        // caller checks them.
        activity.findViewById(R.id.btn_text_editor_done).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state; events go straight to the
        // sticker layer, so x and y are in that layer's coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        stickers.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Counts pixels exactly equal to the colour in rows top (inclusive) to bottom (exclusive)
     * across the full width; blended edge pixels are not counted.
     */
    private static int count(Bitmap bitmap, int color, int top, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color)
                    n++;
        return n;
    }

    @Test
    public void textIsAddedEditedMovedAndDrawn() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout root = new FrameLayout(activity);
        stickers = new FrameLayout(activity);
        FrameLayout editorContainer = new FrameLayout(activity);
        editorContainer.setId(editorId);
        root.addView(stickers);
        root.addView(editorContainer);
        activity.setContentView(root);
        TextStickerManager manager = new TextStickerManager();

        manager.showTextEditor(activity, stickers, editorId);
        idle();
        edit("HELLO", "fonts/impact.ttf", Color.rgb(255, 0, 0));
        assertNull(activity.findViewById(R.id.edt_text_editor));
        assertEquals(1, stickers.getChildCount());
        StickerContainer view = (StickerContainer) stickers.getChildAt(0);
        TextStickerData data = view.getTextData();
        assertEquals("HELLO", data.text);
        assertEquals(Color.rgb(255, 0, 0), data.textPaint.getColor());
        assertEquals("fonts/impact.ttf", data.fontPath);
        assertNotNull(data.textPaint.getTypeface());
        // A new sticker keeps its default placement until it is moved.
        assertTrue(data.hasDefaultPosition());

        // The first tap selects the text, the second opens the editor on it.
        RectF box = new RectF(view.getContentBounds());
        // Each pass is a full down/up tap followed by idle, so the second tap is seen after the
        // first one's selection has been applied.
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
            touch(MotionEvent.ACTION_UP, box.centerX(), box.centerY());
            idle();
        }
        assertEquals("HELLO", ((EditText) activity.findViewById(R.id.edt_text_editor)).getText().toString());
        edit("HI", null, Color.rgb(0, 255, 0));
        assertEquals(1, stickers.getChildCount());
        // The same data object is returned, so the edit mutated the sticker's data rather than
        // replacing it.
        assertSame(data, ((StickerContainer) stickers.getChildAt(0)).getTextData());
        assertEquals("HI", data.text);
        assertEquals(Color.rgb(0, 255, 0), data.textPaint.getColor());

        // Dragged 200 px down, the text is drawn there through its matrix, as the saved image is.
        box = new RectF(view.getContentBounds());
        touch(MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
        // The drag moves in two 100 px steps before lifting at +200.
        touch(MotionEvent.ACTION_MOVE, box.centerX(), box.centerY() + 100);
        touch(MotionEvent.ACTION_MOVE, box.centerX(), box.centerY() + 200);
        touch(MotionEvent.ACTION_UP, box.centerX(), box.centerY() + 200);
        assertFalse(data.hasDefaultPosition());
        Bitmap image = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The canvas gets a copy of the data's matrix, so drawText is offset by the drag the same
        // way the saved image is.
        canvas.setMatrix(new Matrix(data.getMatrix()));
        TextStickerManager.drawText(canvas, data, 480);
        int green = Color.rgb(0, 255, 0);
        // Example: with the box from top T to bottom B, no green is found in rows T-2 to B+2; the
        // band moved 200 px down, T+198 to B+202, must hold more than 50 green pixels.
        assertEquals(0, count(image, green, (int) box.top - 2, (int) box.bottom + 2));
        assertTrue(count(image, green, (int) box.top + 198, (int) box.bottom + 202) > 50);
    }
}
