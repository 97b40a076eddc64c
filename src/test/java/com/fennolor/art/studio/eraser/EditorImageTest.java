/*
 * Places an EditorImage holding a plain red 100x100 bitmap in a 400x400 FrameLayout and feeds it
 * synthetic multi-pointer touch events. After each gesture it maps the sticker's top edge through
 * its matrix to read position, scale and rotation: a one-finger drag, a two-finger pinch that
 * scales and turns, and a drag of the scale handle after a tap has started edit mode. Listeners
 * record touch-up data and edit-mode start and end, and a final draw checks pixels. placeSticker
 * and touch are package-visible so EraserViewTest can reuse them.
 */
package com.fennolor.art.studio.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.sticker2.DecorateView;
import com.fennolor.art.studio.sticker2.StickerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** A bitmap sticker follows the fingers: one drags it, two scale and turn it, and so does the scale handle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorImageTest {

    /**
     * Measures and lays out the container at exactly 400x400, so the 100x100 sticker is placed
     * centred at (150,150)-(250,250).
     */
    static EditorImage placeSticker(FrameLayout container) {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap remove = BitmapFactory.decodeResource(container.getResources(), R.drawable.remove_text);
        Bitmap scale = BitmapFactory.decodeResource(container.getResources(), R.drawable.scale_text);
        EditorImage sticker = new EditorImage(container.getContext(), red, null, remove, scale, 1, null);
        container.addView(sticker);
        container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 400, 400);
        return sticker;
    }

    /** Sends one event with a pointer at each (x, y) pair to the container. */
    static void touch(View target, int action, float... xy) {
        // Pointer count is half the argument count, so an odd trailing value is ignored; pointer
        // ids follow their index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pressure 1 and size 1 with no meta state or edge flags; the event is recycled after
        // dispatch, so targets must not keep it.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Maps the top-left and top-right of the source rectangle to screen as {x1, y1, x2, y2}; the
     * edge's length gives the scale and its direction the rotation.
     */
    private static float[] corners(EditorImage sticker) {
        StickerItem item = sticker.getStickerData();
        float[] c = {item.dstRect.left, item.dstRect.top, item.dstRect.right, item.dstRect.top};
        item.getMatrix().mapPoints(c);
        return c;
    }

    @Test
    public void dragPinchAndScaleHandleMoveScaleAndTurnTheSticker() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        EditorImage sticker = placeSticker(container);
        final List<StickerData> released = new ArrayList<>();
        sticker.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
            @Override
            public void onTouchUp(StickerData data) {
                released.add(data);
            }
        });
        final List<String> editMode = new ArrayList<>();
        sticker.setStickerViewEditModeListener(new EditorImage.StickerEditModeListener() {
            @Override
            public void onEditModeStarted(EditorImage s) {
                editMode.add("started");
            }

            @Override
            public void onEditModeEnded(EditorImage s) {
                editMode.add("ended");
            }
        });
        // Placed in the middle: top edge from (150,150) to (250,150).
        assertArrayEquals(new float[]{150, 150, 250, 150}, corners(sticker), 0.01f);

        // A touch beside the sticker is not taken.
        touch(container, MotionEvent.ACTION_DOWN, 20, 20);
        touch(container, MotionEvent.ACTION_UP, 20, 20);
        // A press outside the sticker reports no touch-up.
        assertEquals(0, released.size());

        // Drag by (50, 60).
        touch(container, MotionEvent.ACTION_DOWN, 200, 200);
        touch(container, MotionEvent.ACTION_MOVE, 230, 230);
        touch(container, MotionEvent.ACTION_MOVE, 250, 260);
        touch(container, MotionEvent.ACTION_UP, 250, 260);
        // Both corners move by (50, 60): (150,150) becomes (200,210).
        assertArrayEquals(new float[]{200, 210, 300, 210}, corners(sticker), 0.01f);
        // The listener receives the sticker's own data object, not a copy.
        assertSame(sticker.getStickerData(), released.get(0));

        // Two fingers 40 px apart going to 80 px apart and upright: twice the size, turned 90 degrees about (250,260).
        touch(container, MotionEvent.ACTION_DOWN, 230, 260);
        // Second pointer down at index 1, 40 px right of the first, both on y 260 about the centre
        // (250,260).
        touch(container, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 230, 260, 270, 260);
        // Same centre, now vertical and 80 px apart: scale 2 and rotation +90 degrees.
        touch(container, MotionEvent.ACTION_MOVE, 250, 220, 250, 300);
        touch(container, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 220, 250, 300);
        touch(container, MotionEvent.ACTION_UP, 250, 220);
        // The old top-left (200,210) was (-50,-50) from the pivot; doubled and turned it is (100,-100).
        assertArrayEquals(new float[]{350, 160, 350, 360}, corners(sticker), 0.01f);

        // A tap selects it and starts edit mode; then the scale handle (bottom-right, now at (150,360), 141 px at
        // 135 degrees off the centre (250,260)) is dragged to 70.7 px at 0 degrees: half the size, turned -135.
        touch(container, MotionEvent.ACTION_DOWN, 250, 260);
        touch(container, MotionEvent.ACTION_UP, 250, 260);
        // A tap on the body without movement starts edit mode once.
        assertEquals("[started]", editMode.toString());
        // Press lands on the scale handle at (150,360).
        touch(container, MotionEvent.ACTION_DOWN, 150, 360);
        touch(container, MotionEvent.ACTION_MOVE, 250 + 70.71f, 260);
        touch(container, MotionEvent.ACTION_UP, 250 + 70.71f, 260);
        float[] c = corners(sticker);
        // The top edge becomes 100 px long (200 × 0.5) pointing at -45 degrees, which is +90
        // turned by -135: the vector (70.71, -70.71).
        assertArrayEquals(new float[]{70.71f, -70.71f}, new float[]{c[2] - c[0], c[3] - c[1]}, 0.05f);

        // The view draws the sticker at its new place.
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(screen));
        // The centre shows opaque red, and the untouched corner stays fully transparent.
        assertEquals(Color.RED, screen.getPixel(250, 260));
        assertEquals(0, screen.getPixel(20, 20));

        // Deselecting ends edit mode, recorded after the start.
        sticker.setViewSelected(false);
        assertEquals("[started, ended]", editMode.toString());
    }
}
