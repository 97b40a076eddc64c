/*
 * Hosts FullFilterFragment in a plain FragmentActivity, adding it with commitNow into a container
 * whose id is generated at run time. The test gives it a flat grey 64x64 photo, picks light 1 and
 * texture 1 through the same myClickHandler the editor uses, and captures what the ApplyListener
 * receives. Every click is followed by waitForRender, because rendering runs off the main thread
 * and only ends when filterFragment.rendering is false. The expected colours are worked from the
 * SCREEN and MULTIPLY formulas on grey 200.
 */
package com.fennolor.art.studio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.share.FilterParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The adjustments screen blends the chosen light (SCREEN) and texture (MULTIPLY) over the photo and
 * hands the result and its choices to the editor on apply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullFilterFragmentTest {
    /**
     * Both are set at the start of the test and read by the click and wait helpers.
     */
    private FragmentActivity activity;
    private FullFilterFragment full;

    /**
     * Idles the main looper, then returns as soon as the rendering flag is false, so a render that
     * has already finished costs one round. Otherwise it sleeps 10 ms and tries again, up to 500
     * rounds, and then throws, so a render that never ends fails the test instead of hanging it.
     */
    private void waitForRender() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!full.filterFragment.rendering)
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("render did not finish");
    }

    /** Clicks as the editor's myClickHandler forwards them. */
    private void click(int id) throws InterruptedException {
        full.myClickHandler(activity.findViewById(id));
        waitForRender();
    }

    private static int[] rgb(Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        return new int[]{Color.red(c), Color.green(c), Color.blue(c)};
    }

    /**
     * Each channel may differ by 3 to absorb rounding in the blend arithmetic.
     */
    private static void assertRgb(int[] expected, int[] actual) {
        for (int i = 0; i < 3; i++)
            assertEquals(expected[i], actual[i], 3);
    }

    @Test
    public void lightAndTextureAreBlendedIntoTheAppliedPhoto() throws Exception {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // Slot 0 takes the applied bitmap and slot 1 its FilterParams; a null slot 0 means the
        // apply never reached the listener.
        final Object[] applied = new Object[2];
        full = new FullFilterFragment();
        full.setApplyListener(new FullFilterFragment.ApplyListener() {
            @Override
            public void onApply(Bitmap bitmap, FilterParams params) {
                applied[0] = bitmap;
                applied[1] = params;
            }

            @Override
            public void onCancel() {
            }
        });
        // commitNow creates the fragment's views at once, so setResultBitmap below finds them.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), full, "FULL_FRAGMENT").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 200, 200));
        // The source is grey 200 in every channel; the fragment is expected to leave it unchanged
        // and blend into a new bitmap.
        full.setResultBitmap(photo, new FilterParams());
        waitForRender();

        // The light tab starts on light 1, an orange disc in the middle, screened over the photo.
        click(R.id.button_light);
        click(R.id.button_apply_filter);
        // Texture 1 is plain grey 128, multiplied: it darkens the whole photo.
        click(R.id.button_texture);
        RecyclerView textures = activity.findViewById(R.id.texture_RecyclerView);
        // Adapter position 1 is the texture whose index, 1, the params check below expects.
        textures.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForRender();
        click(R.id.button_apply_filter);
        click(R.id.button_apply_filter);

        assertNotNull(applied[0]);
        FilterParams params = (FilterParams) applied[1];
        // The applied params record the chosen light and texture by index.
        assertEquals(1, params.overlayIndex);
        assertEquals(1, params.textureIndex);
        Bitmap result = (Bitmap) applied[0];
        // Corner: 200 x 128/255. Middle: screen(200, (255,138,61)) = (255,230,213), then x 128/255.
        assertRgb(new int[]{100, 100, 100}, rgb(result, 1, 1));
        // Screen is 255 - (255 - a)(255 - b) / 255; for green, 255 - 55 x 117 / 255 = 229.8. The
        // multiply then gives 255 x 128 / 255 = 128, 230 x 128 / 255 = 115.5 and 213 x 128 / 255 =
        // 106.9.
        assertRgb(new int[]{128, 115, 107}, rgb(result, 32, 32));
        // The source photo keeps its grey, so the result is a separate bitmap.
        assertRgb(new int[]{200, 200, 200}, rgb(photo, 32, 32));
    }
}
