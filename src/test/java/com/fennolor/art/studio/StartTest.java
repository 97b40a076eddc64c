/*
 * Runs the app's launch under Robolectric on a 360 x 640 dp screen with native drawing.
 * startFromSplash builds SplashActivity, checks the service intent it started and runs that
 * service through StatusServiceTest. It then moves the main looper's clock forward in two steps to
 * show the splash waits past 1.5 s and has queued MainActivity by 2.1 s. Both tests use that
 * helper. start runs it online and saves PNG snapshots; the offline test first clears the active
 * network and backs out of one splash, then expects MainActivity to show its no-connection views.
 */
package com.fennolor.art.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SplashActivity;
import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.service.StatusService;
import com.fennolor.art.studio.service.StatusServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import cas.man.suit.photo.editor.R;

/**
 * The start, as a device runs it: MainApplication, the launcher SplashActivity, the catalogue
 * service, then after the splash delay MainActivity. Each screen shown is saved as a PNG under
 * target/screens. `mvn test -Dtest=StartTest#start` is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    /**
     * Idles the main looper first so pending layout and posted work have run, then draws the whole
     * decor view into an ARGB_8888 bitmap of its measured size; a view with zero width or height
     * would make Bitmap.createBitmap throw.
     */
    private static void savePng(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, which is ignored, and each run
        // overwrites the PNG of the same name.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the splash through its delay and returns the MainActivity it starts. */
    private static MainActivity startFromSplash(boolean online) throws Exception {
        // Checks that Robolectric created the app's own Application class before any activity is
        // built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // setup() takes the splash through create, start, resume and visible, so whatever it posts
        // is already queued on the main looper when the clock checks below run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (online) {
            // Only the online run saves splash.png; the offline run takes no snapshots at all.
            savePng(splash, "splash");
        }
        // getNextStartedService pops the first service intent the splash started; if none was
        // started, the getComponent call fails the test.
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(StatusService.class.getName(), service.getComponent().getClassName());
        // The catalogue's address is hidden, so its request fails and the service reports status 2;
        // offline it returns at once and reports nothing.
        assertEquals(online ? 2 : 0, StatusServiceTest.runAndGetStatus(service));
        // Neither the online nor the offline service run leaves AppConfig.settings set.
        assertNull(AppConfig.settings);
        // Nothing moves on before the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The two steps add up to 2100 ms: at 1500 ms nothing has started, and after 600 ms more
        // the splash is finishing with MainActivity queued, so the delay lies between 1.5 and 2.1
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, so any extras it carries reach
        // onCreate.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        // Online, the service is expected to report status 2, and splash.png is written before
        // main.png.
        MainActivity main = startFromSplash(true);
        savePng(main, "main");
        assertTrue(!main.isFinishing());
        // Online, the sponsored label shows and the no-connection animation is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_main_sponsored).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lav_main_no_internet_connect).getVisibility());
    }

    @Test
    public void offlineStartShowsTheNoConnectionAnimation() throws Exception {
        // Clearing the active network info makes the device look offline for the rest of the test,
        // including the fresh splash run by startFromSplash.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Left during the delay, the splash starts nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // 2100 ms is the same total after which a live splash has moved on in startFromSplash, so
        // a start still pending from the left splash would be queued by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // A second, fresh splash then runs the whole path offline, where the service is expected
        // to report 0.
        MainActivity main = startFromSplash(false);
        assertNotNull(main);
        // Offline, both no-connection views show and the sponsored label is gone, the reverse of
        // start.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lav_main_no_internet_connect).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_main_no_internet_connect).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_main_sponsored).getVisibility());
    }
}
