/*
 * Opens a post's picture full screen from a file URL, then checks the ImageView's matrix at each
 * step: fitted, pinch-zoomed, panned, and finally closed by the back button. The picture loads
 * asynchronously, so the test polls the looper until the 200-pixel-wide bitmap appears, then lays
 * the container out at 480x800. Touches are MotionEvents built by hand and dispatched straight to
 * the image view, with one pointer per x position given.
 */
package com.fennolor.art.studio.social.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.share.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Job 41: a post's picture opens full screen, fitted, zooms with two fingers and pans while zoomed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullScreenSocialFragmentTest {

    /** One event with a finger at each x (all at y = 400). */
    private static void touch(View view, int action, float... xs) {
        // Pointer ids run 0, 1, …, in the order of xs, so pointer index and id match.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 400;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same. Meta state, buttons, device, edge flags, source
        // and flags are 0, and both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Reads the nine values from a copy of the image matrix.
     */
    private static float[] values(ImageView view) {
        float[] values = new float[9];
        new Matrix(view.getImageMatrix()).getValues(values);
        return values;
    }

    @Test
    public void showsThePictureFittedAndZoomsIt() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        File picture = new File(activity.getCacheDir(), "post.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        FragmentNavigator.showFullScreenSocialFragment(activity, container.getId(), "file://" + picture.getAbsolutePath());
        ImageView image = null;
        // Polls at most 500 rounds, each idling 50 ms and sleeping 10 ms, until the view holds a
        // drawable 200 pixels wide.
        for (int i = 0; i < 500 && (image == null || image.getDrawable() == null || image.getDrawable().getIntrinsicWidth() != 200); i++) {
            // Picasso hands over finished loads in batches, 200 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            image = (ImageView) activity.findViewById(R.id.imv_full_screen_social);
            Thread.sleep(10);
        }
        assertEquals(200, image.getDrawable().getIntrinsicWidth());
        // The fit is worked out against this 480x800 size.
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 800);

        // Fitted: 200x100 at 2.4 times is 480x240, centred in 480x800.
        float[] fitted = values(image);
        assertEquals(2.4f, fitted[Matrix.MSCALE_X], 0.01f);
        // (800 - 240) / 2 = 280.
        assertEquals(280f, fitted[Matrix.MTRANS_Y], 0.5f);

        touch(image, MotionEvent.ACTION_DOWN, 190);
        // The second finger joins at pointer index 1, shifted into the action bits. The fingers
        // start 100 px apart (190 and 290).
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 190, 290);
        // Spread goes 60 to 200 in steps of 20, so the fingers end at 40 and 440, 400 px apart:
        // four times the starting span.
        for (int spread = 60; spread <= 200; spread += 20) {
            touch(image, MotionEvent.ACTION_MOVE, 240 - spread, 240 + spread);
        }
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 440);
        float[] zoomed = values(image);
        // Zoom must exceed 1.5 times the fitted 2.4 and stay within 4 times it, that is 9.6.
        assertTrue(zoomed[Matrix.MSCALE_X] > 1.5f * 2.4f && zoomed[Matrix.MSCALE_X] <= 4 * 2.4f + 0.01f);

        // A one-finger drag pans, but leaves no gap at the edge the image overflows.
        touch(image, MotionEvent.ACTION_MOVE, 40 + 1000);
        touch(image, MotionEvent.ACTION_UP, 40 + 1000);
        float[] panned = values(image);
        assertEquals(0f, panned[Matrix.MTRANS_X], 0.5f);

        activity.findViewById(R.id.imb_full_screen_social_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentNavigator.getFullScreenSocialFragment(activity));
    }
}
