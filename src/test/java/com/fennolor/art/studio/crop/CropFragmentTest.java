/*
 * Hosts CropFragment in a bare FragmentActivity over a 400x200 bitmap and records each onCrop
 * rectangle and each onCancel through its callback. For each of the eleven aspect buttons it
 * applies the crop and checks the ratio, that the rectangle reaches the full width or height, and
 * that it is centred on (200,100). It then drags the top-left handle in 1:1 mode and checks that
 * the square shrinks towards the fixed bottom-right corner. Finally cancel must fire exactly once.
 */
package com.fennolor.art.studio.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cas.man.suit.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Each aspect button of the crop screen sends the largest centred rectangle of its ratio; a corner drag keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropFragmentTest {

    @Test
    public void modesSendCentredRectanglesOfTheirRatio() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        // A generated id gives the fragment transaction a container to add into.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // Each applied crop appends {x1, y1, x2, y2}; the final list can be filled from the
        // anonymous callback.
        final List<int[]> crops = new ArrayList<>();
        // One-element array so the anonymous callback can increment the count.
        final int[] cancels = new int[1];
        CropFragment crop = new CropFragment();
        crop.setCallback(new CropFragment.CropCallback() {
            @Override
            public void onCrop(int x1, int y1, int x2, int y2) {
                crops.add(new int[]{x1, y1, x2, y2});
            }

            @Override
            public void onCancel() {
                cancels[0]++;
            }
        });
        // Set before the fragment is added, so the view starts with a 400x200 image whose centre
        // is (200,100).
        crop.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // commitNow attaches at once, so the buttons can be found right after.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), crop, "crop_fragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11};
        // Expected width over height per button, in button order; the first and third both expect
        // 2, the bitmap's own ratio.
        float[] ratios = {2, 1, 2, 1 / 2f, 3 / 2f, 2 / 3f, 4 / 3f, 3 / 4f, 4 / 5f, 5 / 7f, 16 / 9f};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            activity.findViewById(R.id.button_apply_action).performClick();
            // Crop i is the i-th rectangle sent; the test relies on each apply adding one entry.
            int[] r = crops.get(i);
            float w = r[2] - r[0], h = r[3] - r[1];
            assertEquals("mode " + i, ratios[i], w / h, 0.03f);
            // Largest fit means the full width or full height within 2 px: 3:2 gives 300x200,
            // while 16:9 gives about 356x200.
            assertTrue("mode " + i, w >= 398 || h >= 198);
            // The centre may drift 1.5 px for integer rounding of the edges.
            assertEquals("mode " + i, 200, (r[0] + r[2]) / 2f, 1.5f);
            assertEquals("mode " + i, 100, (r[1] + r[3]) / 2f, 1.5f);
        }

        // In 1:1 the top-left corner dragged right drags the top down with it: a smaller square.
        activity.findViewById(R.id.button2).performClick();
        CropView view = crop.cropView;
        float x = view.cropTopLeft.x, y = view.cropTopLeft.y;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // DOWN lands on the current top-left corner, and MOVE and UP are 30 px right at the
            // same y, so any vertical change comes from the 1:1 lock.
            float dx = action == MotionEvent.ACTION_DOWN ? 0 : 30;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + dx, y, 0));
        }
        activity.findViewById(R.id.button_ok).performClick();
        int[] r = crops.get(crops.size() - 1);
        assertEquals(r[2] - r[0], r[3] - r[1], 1);
        // From the 200x200 square at (100,0)-(300,200), the right and bottom edges stay put while
        // left and top both move inwards.
        assertTrue(r[0] > 100 && r[1] > 0 && r[2] == 300 && r[3] == 200);

        activity.findViewById(R.id.button_cancel_action).performClick();
        // Only the last click counts; the apply and OK clicks before it do not call onCancel.
        assertArrayEquals(new int[]{1}, cancels);
    }
}
