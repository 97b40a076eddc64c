package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import cas.man.suit.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The editor's jobs, each started from the home screen on an image the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorJobsTest {
    /** Stands in for the system's media provider: keeps each file the media scanner hands it. */
    public static class MediaProvider extends ContentProvider {
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(method + " " + arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity main;
    private FrameEditorActivity editor;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A w x h JPEG of one colour in the app's cache folder. */
    private static File photo(int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Taps a home button, hands the picked image back as the gallery's result, starts the editor. */
    private FrameEditorActivity open(int button, Uri picked) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), started.getComponent().getClassName());
        editor = Robolectric.buildActivity(FrameEditorActivity.class, started).setup().get();
        idle();
        return editor;
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** Saves and returns the written image, checking the save screen is started with its path. */
    private Bitmap save(String extension) throws Exception {
        click(R.id.button_save_pip_image);
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull("SaveActivity not started", next);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imagePath");
        File dir = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.directory));
        assertEquals(dir.getAbsoluteFile(), new File(path).getParentFile().getAbsoluteFile());
        assertTrue(path, path.endsWith(extension));
        for (int i = 0; i < 300 && !MediaProvider.scanned.contains("scan_file " + new File(path).getCanonicalPath()); i++)
            Thread.sleep(10);
        assertTrue(MediaProvider.scanned.toString(), MediaProvider.scanned.contains("scan_file " + new File(path).getCanonicalPath()));
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void editAPickedPhotoAndSaveIt() throws Exception {
        open(R.id.rlt_main_edit_btn, Uri.fromFile(photo(300, 200, Color.RED)));
        Bitmap saved = save(".jpg");
        assertEquals(1.5, (double) saved.getWidth() / saved.getHeight(), 0.01);
        int c = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(255, Color.red(c), 8);
        assertEquals(0, Color.green(c), 8);
    }
}
