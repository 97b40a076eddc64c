/*
 * Drives the saved-images gallery from the home screen under Robolectric, with the main looper
 * idled by hand after each step. Two JPEGs go into the app's save directory and one into DCIM, all
 * registered with TestMediaStore so media-store queries see them. The test then opens the grid,
 * checks that only the two saved images are listed, and opens the newer one full screen. It shares
 * that image, reading back the shared stream byte for byte, then deletes it and confirms. Two back
 * presses then close the preview and the grid.
 */
package com.fennolor.art.studio.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.TestMediaStore;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SaveActivityJobsTest;
import com.fennolor.art.studio.loader.ThumbnailLoader;
import com.fennolor.art.studio.share.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/** Job 18: the gallery of saved images, opened from the home screen: browse, view, share, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionJobsTest {
    /**
     * The application whose content resolver, strings and permissions every step uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the directory if needed, writes a 60x40 JPEG of one colour, and registers the file
     * with TestMediaStore so media queries return it. JPEG compression alters colours a little,
     * which is why the pixel checks allow a tolerance of 8.
     */
    private File photo(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        TestMediaStore.add(app.getContentResolver(), file);
        return file;
    }

    /** Waits until the background loader has put a decoded bitmap into the view. */
    private static Bitmap loaded(ImageView view) throws Exception {
        // Polls at most 300 times with 10 ms sleeps, about three seconds, idling the main looper
        // each round so the loader's posted result can reach the view. If the placeholder is still
        // shown, the assert after the loop fails.
        for (int i = 0; i < 300 && (view.getDrawable() instanceof ThumbnailLoader.LoadingDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(view.getDrawable() instanceof ThumbnailLoader.LoadingDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseViewShareAndDeleteSavedImages() throws Exception {
        new SaveActivityJobsTest().forgetFileProviderRoots();
        TestMediaStore.install();
        File saveDir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.directory));
        File older = photo(saveDir, "1.jpg", Color.RED);
        File newer = photo(saveDir, "2.jpg", Color.BLUE);
        // A photo outside the save directory, which the grid must leave out; hence the item count
        // of 2 below.
        photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "other.jpg", Color.GREEN);
        // Storage permissions are granted before the activity starts so the collection can read
        // the files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        main.findViewById(R.id.rlt_main_collection_btn).performClick();
        idle();
        CollectionFragment collection = FragmentNavigator.getCollectionFragment(main);
        RecyclerView grid = (RecyclerView) collection.getView().findViewById(R.id.rcv_collection);
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.item_collection_thumbnail);
        // The first cell must decode to blue, the colour of 2.jpg, the file written second.
        assertEquals(255, Color.blue(loaded(first).getPixel(2, 2)), 8);

        first.performClick();
        idle();
        FullscreenPreviewFragment preview = FragmentNavigator.getFullscreenFragment(main);
        ViewPager pager = (ViewPager) preview.getView().findViewById(R.id.vpg_fullscreen_img);
        // Page 0 of the pager shows that same newer photo at its full 60 px width.
        Bitmap page = loaded((ImageView) pager.getChildAt(0).findViewById(R.id.imv_fullscreen_content));
        assertEquals(60, page.getWidth());
        assertEquals(255, Color.blue(page.getPixel(30, 20)), 8);

        pager.getChildAt(0).findViewById(R.id.imb_collection_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps the send intent in EXTRA_INTENT, and the stream URI comes from
        // that inner intent. One read of the expected length must return every byte of the newer
        // file.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            byte[] expected = Files.readAllBytes(newer.toPath());
            byte[] read = new byte[expected.length];
            assertEquals(expected.length, in.read(read));
            assertArrayEquals(expected, read);
        }

        // Delete asks for confirmation; the next line presses the latest dialog's positive button.
        pager.getChildAt(0).findViewById(R.id.imb_collection_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        // Only the older file's row may remain among the media-store rows whose path contains the
        // save directory's name.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, "_data like ?", new String[]{"%" + saveDir.getName() + "%"}, null)) {
            assertEquals(1, rows.getCount());
        }
        // The pager drops the deleted page, leaving one.
        assertEquals(1, pager.getAdapter().getCount());

        // The first back press closes the preview, and the grid then shows one item while the
        // older file stays on disk; the second back press closes the collection.
        main.onBackPressed();
        idle();
        assertNull(FragmentNavigator.getFullscreenFragment(main));
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(older.exists());
        main.onBackPressed();
        idle();
        assertNull(FragmentNavigator.getCollectionFragment(main));
    }
}
