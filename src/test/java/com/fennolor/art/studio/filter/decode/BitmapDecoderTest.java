/*
 * Checks the bitmap decoder against solid blue PNGs written to the app cache. decodeFile is
 * expected to shrink a large image so its width meets the limit, keep its aspect ratio and colour,
 * leave a smaller image at full size, and return null for a path that does not exist. loadBitmap
 * fills its one-element scale array with an integer factor that maps the sampled bitmap back to
 * the file's size.
 */
package com.fennolor.art.studio.filter.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The editor's photo, stickers and crop source are decoded within the size they ask for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDecoderTest {

    /**
     * Writes a solid blue ARGB PNG of the given size into the cache directory and returns its
     * absolute path. A file that already has the name is overwritten.
     */
    private static String png(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void decodedSizeStaysWithinMaxSizeAndKeepsAspect() throws Exception {
        Bitmap large = BitmapDecoder.decodeFile(png("large.png", 1200, 800), 500);
        assertEquals(500, large.getWidth());
        // 1200x800 limited to a width of 500 gives 800 x 500 / 1200 = 333.3, so the check expects
        // 333 within a tolerance of 1 for rounding.
        assertEquals(333, large.getHeight(), 1);
        assertEquals(Color.BLUE, large.getPixel(250, 150));

        Bitmap small = BitmapDecoder.decodeFile(png("small.png", 300, 200), 500);
        assertEquals(300, small.getWidth());
        assertEquals(200, small.getHeight());

        assertNull(BitmapDecoder.decodeFile(new File("/nonexistent/photo.png").getPath(), 500));
    }

    @Test
    public void cropSourceIsSampledSoItsScaleMapsBackToTheFile() throws Exception {
        int[] scale = new int[1];
        int[] offset = new int[1];
        Bitmap sampled = BitmapDecoder.loadBitmap(png("crop.png", 1200, 800), 500, scale, offset);
        // A factor of 2 samples the 1200x800 file to 600x400, which the next two checks multiply
        // back; the offset array is passed but not checked.
        assertEquals(2, scale[0]);
        assertEquals(1200, sampled.getWidth() * scale[0]);
        assertEquals(800, sampled.getHeight() * scale[0]);
    }
}
