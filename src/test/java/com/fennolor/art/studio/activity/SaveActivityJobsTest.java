/*
 * Runs the save screen on real JPEG files and checks sharing, the rating prompt, fragment
 * navigation and the instant-share path from the home screen. savedImage writes a single-colour
 * image into the save folder, and MainActivityJobsTest reuses it. start opens SaveActivity with
 * the image path, the saved flag and a share message. install fakes an installed app with an
 * activity for image SEND intents. The NATIVE graphics mode makes compress and decode produce real
 * pixels, so the colour checks read actual image data, and a shared stream is checked byte for
 * byte against the file.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.TestMediaStore;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.fennolor.art.studio.social.socialconfig.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** The save screen's jobs (jobs.md 15-17) on an image the test writes into the save folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * FileProvider keeps its roots in a static map, which outlives the test whose folders it read;
     * each Robolectric test has new folders, so the map is emptied before a test shares a file.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is looked up by name; if it does not exist, getDeclaredField throws and every
        // test in the class fails before it starts.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 60x40 JPEG of one colour in the folder named by R.string.directory. */
    static File savedImage(String name, int color) throws Exception {
        // The folder is external storage plus the R.string.directory name; the result of mkdirs is
        // ignored, so an existing folder is fine.
        File dir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.directory));
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, which is why the pixel checks allow a tolerance of 8.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static SaveActivity start(File image, boolean saved) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("imagePath", image.getAbsolutePath()).putExtra("is_save_image", saved)
                .putExtra("twitter_message", "#tag ");
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    /** The shared stream reads back as the image's bytes. */
    private void assertStreamsImage(File image, Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream has to be a content URI served through FileProvider, not a file URI.
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which stops the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void sharesToTheChooserAndEachAppOrToastsWhenTheAppIsMissing() throws Exception {
        File image = savedImage("share.jpg", Color.BLUE);
        SaveActivity save = start(image, true);
        save.findViewById(R.id.share_image_more).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertStreamsImage(image, (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        int[] buttons = {R.id.share_image_instagram, R.id.share_image_whatsapp, R.id.share_image_facebook, R.id.share_image_twitter};
        String[] packages = {"com.instagram.android", "com.whatsapp", "com.facebook.katana", save.getString(R.string.twitter_package)};
        int[] toasts = {R.string.no_instagram_app_install, R.string.no_whatsapp_app, R.string.no_face_app, R.string.save_image_no_twitter_app};
        // With checkActivities(true), an intent that nothing resolves throws, so a missing app
        // leads to the screen's toast instead of a recorded start.
        shadowOf(app).checkActivities(true);
        for (int i = 0; i < buttons.length; i++) {
            save.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(save.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // While the app is missing, no activity start is recorded.
            assertNull(shadowOf(save).getNextStartedActivityForResult());
        }
        for (int i = 0; i < buttons.length; i++) {
            install(packages[i]);
            // Resetting the toasts before the click means a null latest toast proves the share
            // showed none.
            ShadowToast.reset();
            save.findViewById(buttons[i]).performClick();
            idle();
            ShadowActivity.IntentForResult started = shadowOf(save).getNextStartedActivityForResult();
            // The first target is started for a result with request code 335; the others are
            // started with plain startActivity, which Robolectric records as request code -1.
            assertEquals(i == 0 ? 335 : -1, started.requestCode);
            Intent send = started.intent;
            assertEquals(packages[i], send.getPackage());
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertStreamsImage(image, send);
            assertNull(ShadowToast.getLatestToast());
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            // The second target's text must contain the store link; the third target's text is not
            // checked, and the others must equal the message.
            if (i == 1) {
                assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
            } else if (i != 2) {
                assertEquals("#tag ", text);
            }
        }
    }

    @Test
    public void previewRatingPromptAndNavigation() throws Exception {
        TestMediaStore.install();
        File image = savedImage("rate.jpg", Color.RED);
        // Setting the count to threshold − 1 means this start brings it to the threshold. For
        // example, with a threshold of 5 the count goes from 4 to 5, and the prompt shows.
        AppPreferences.setSaveImage(app, AppState.getRatingThreshold() - 1);
        SaveActivity save = start(image, true);
        Bitmap preview = shown((ImageView) save.findViewById(R.id.imvSaveImage));
        assertEquals(60, preview.getWidth());
        // The centre pixel (30, 20) should be red within the JPEG tolerance.
        assertEquals(255, Color.red(preview.getPixel(30, 20)), 8);
        assertEquals(AppState.getRatingThreshold(), AppPreferences.getSaveImage(app));
        assertEquals(View.VISIBLE, save.findViewById(R.id.ll_save_help_rating).getVisibility());
        save.findViewById(R.id.txt_save_social_rating).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(save).getNextStartedActivity().getData());
        // Answering the prompt opens the market link and hides the prompt.
        assertEquals(View.GONE, save.findViewById(R.id.ll_save_help_rating).getVisibility());

        save.findViewById(R.id.btn_freestyle).performClick();
        idle();
        assertTrue(FragmentNavigator.getFullscreenFragment(save).isVisible());
        save.onBackPressed();
        idle();
        assertNull(FragmentNavigator.getFullscreenFragment(save));

        // Opening the gallery needs both storage permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.findViewById(R.id.ll_save_social_gallery).performClick();
        idle();
        assertTrue(FragmentNavigator.getCollectionFragment(save).isVisible());
        save.onBackPressed();
        idle();
        assertNull(FragmentNavigator.getCollectionFragment(save));

        save.findViewById(R.id.menu_home).performClick();
        idle();
        Intent home = shadowOf(save).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, so other flags on the intent do not affect this.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(save.isFinishing());

        // The prompt stays hidden once answered, and the count no longer rises.
        SaveActivity again = start(image, true);
        assertEquals(View.GONE, again.findViewById(R.id.ll_save_help_rating).getVisibility());
        // A start after the prompt was answered leaves the count at the threshold.
        assertEquals(AppState.getRatingThreshold(), AppPreferences.getSaveImage(app));
        again.findViewById(R.id.ll_save_social_edit_more).performClick();
        idle();
        // "Edit more" starts its activity with openButton set to true.
        assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra("openButton", false));
        // When is_save_image is false, menu_back simply finishes the screen.
        SaveActivity last = start(image, false);
        last.findViewById(R.id.menu_back).performClick();
        assertTrue(last.isFinishing());
    }

    @Test
    public void instantSharePicksAnImageAndOpensTheSaveScreenOnIt() throws Exception {
        File image = savedImage("picked.jpg", Color.GREEN);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rlt_main_btn_share_intant).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1905, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picker returns a file URI, and the home screen passes its absolute path on as
        // imagePath.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), started.getStringExtra("imagePath"));
        // The started intent has no is_save_image extra, so opening the save screen this way
        // leaves the save count at 0.
        assertFalse(started.hasExtra("is_save_image"));

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, started).setup().get();
        assertEquals(255, Color.green(shown((ImageView) save.findViewById(R.id.imvSaveImage)).getPixel(30, 20)), 8);
        assertEquals(0, AppPreferences.getSaveImage(app));
    }
}
