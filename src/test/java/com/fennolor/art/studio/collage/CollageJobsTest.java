/*
 * Drives the collage flow end to end under Robolectric with native graphics. It writes one-colour
 * JPEGs into DCIM, registers them with TestMediaStore, opens the home screen's collage picker and
 * selects photos. It then builds CollageArtActivity from the picker's result intent and presses
 * save. The saved path is checked against the app's folder and the media scanner, and the decoded
 * file is compared with the save screen's preview. Each test samples the saved square at quarter
 * points to find which photo landed in which cell.
 */
package com.fennolor.art.studio.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.TestMediaStore;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.share.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

/** Job 25: a collage of photos picked in the home screen's gallery picker, saved and shown on the save screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobsTest {
    /**
     * Colour of photo i; collage(n) uses the first n entries, so n must be at most four.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks queued on the paused main looper, so posted UI work finishes before the
     * caller reads views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first n photos of the newest album, makes the collage and saves it; returns the saved bitmap. */
    private Bitmap collage(int n) throws Exception {
        TestMediaStore.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        // Photos are added from index n-1 down to 0, so 0.jpg is registered last; the tests expect
        // its red in the first cell.
        for (int i = n - 1; i >= 0; i--) {
            // Each photo is a 90x90 square of one colour, saved at JPEG quality 95; assertColor's
            // tolerance of 12 per channel absorbs the compression loss.
            Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            File file = new File(dir, i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            TestMediaStore.add(app.getContentResolver(), file);
        }
        // Granted before MainActivity is created, because setupActivity runs its whole lifecycle
        // in one call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rlt_main_collage_btn).performClick();
        idle();
        // The gallery fragment is only reachable once the collage button's click has been idled.
        GridView grid = (GridView) FragmentNavigator.getGalleryFragment(main).getView().findViewById(R.id.grv_gallery);
        // Position 0 is the newest album; the idle lets the grid refill with that album's photos
        // before they are picked.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        for (int i = 0; i < n; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        main.findViewById(R.id.btn_gallery_done).performClick();
        // The done button hands the choice back through startActivityForResult, with request code
        // 404 and one id per picked photo.
        ShadowActivity.IntentForResult picked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(404, picked.requestCode);
        assertEquals(n, picked.intent.getLongArrayExtra("photo_id_list").length);

        // The collage screen is built straight from the picker's intent, as if the system had
        // launched it; setup() runs create through resume.
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, picked.intent).setup().get();
        idle();
        collage.findViewById(R.id.btn_collage_save).performClick();
        Intent shown = shadowOf(collage).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("imagePath");
        // The saved file must sit under the external-storage folder named by the directory string
        // resource.
        assertTrue(path, path.startsWith(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.directory)).getPath()));
        // Handed to the media scanner (Robolectric's shadow keeps the path).
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        // The save screen is built from the intent the collage screen started, and its preview
        // must be as wide as the decoded file.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
        Bitmap preview = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.imvSaveImage)).getDrawable()).getBitmap();
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(saved.getWidth(), preview.getWidth());
        assertEquals(saved.getWidth(), saved.getHeight());
        return saved;
    }

    /**
     * Samples the pixel at fractions x and y of the size (0.25 of a 600 px side gives column 150)
     * and allows each RGB channel to differ by up to 12; alpha is not checked.
     */
    private static void assertColor(int expected, Bitmap bitmap, float x, float y) {
        int c = bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
        assertEquals(Color.red(expected), Color.red(c), 12);
        assertEquals(Color.green(expected), Color.green(c), 12);
        assertEquals(Color.blue(expected), Color.blue(c), 12);
    }

    @Test
    public void twoPhotosSideBySide() throws Exception {
        Bitmap saved = collage(2);
        // Two photos split the square into left and right halves, so these points on the middle
        // row fall one in each.
        assertColor(Color.RED, saved, 0.25f, 0.5f);
        assertColor(Color.BLUE, saved, 0.75f, 0.5f);
    }

    @Test
    public void fourPhotosInAGrid() throws Exception {
        Bitmap saved = collage(4);
        // Four photos fill a 2x2 grid in picking order: red and blue on top, green and yellow
        // below.
        assertColor(Color.RED, saved, 0.25f, 0.25f);
        assertColor(Color.BLUE, saved, 0.75f, 0.25f);
        assertColor(Color.GREEN, saved, 0.25f, 0.75f);
        assertColor(Color.YELLOW, saved, 0.75f, 0.75f);
    }
}
