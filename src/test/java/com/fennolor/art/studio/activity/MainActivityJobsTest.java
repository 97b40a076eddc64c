/*
 * Drives the home screen under Robolectric and checks what a user sees: the ad fallback, the
 * first-start tutorial, pressing back twice to exit, the rate and page links, and the premium
 * offer with the buy screen. Every test gets its activity from start(), which drains the main
 * looper before building and then lets one second of virtual time pass, so work posted during
 * startup has run before anything is asserted. Preferences written by one start() are still there
 * for a second start() inside the same test, and the tutorial and offer tests depend on that.
 * promptShown looks for the tutorial overlay, and handles registers a fake app so that a VIEW
 * intent with a given scheme resolves.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.fragment.BuyPremiumDialogFragment;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen's own jobs (jobs.md 2, 22, 23, 24) with the buy screen, as the manifest's application starts them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    private static MainActivity start() {
        // The store's answers to the application's start (its prices) arrive before the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        // setup() takes the activity through creation to resumed and visible, so its views and
        // click listeners exist when this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the clock by one second lets callbacks posted with a delay of up to one second
        // run, so the test sees the screen after it has settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    private static boolean promptShown(MainActivity activity) {
        // Only the decor view's direct children are checked, so an overlay nested deeper in the
        // hierarchy would not count as shown.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return true;
            }
        }
        return false;
    }

    private static void handles(String scheme, String name) {
        // The fake activity only needs a name that is unique for each package, so the package name
        // plus ".View" is enough.
        ComponentName app = new ComponentName(name, name + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity is registered before the filter so that the filter has a known component to
        // attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * No ad loads in the test, so the social container and the native ad block stay GONE, the
     * title image stays VISIBLE, and the sponsored row keeps exactly one child.
     */
    @Test
    public void failedAdsLeaveTheTitleInPlace() {
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.sfl_main_social_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_main_ads_native).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imv_main_title).getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ll_main_sponsored)).getChildCount());
    }

    /**
     * The first start shows the prompt and stores the tutorial flag; the second start reads that
     * flag and shows no prompt.
     */
    @Test
    public void tutorialShowsOnTheFirstStartOnly() {
        MainActivity first = start();
        assertTrue(promptShown(first));
        assertTrue(AppPreferences.isTutorialHome(first));
        assertFalse(promptShown(start()));
    }

    /**
     * The first press shows the toast and starts a two-second window. After 2001 ms, just past
     * that window, the second press only starts it again, and the third press, inside the new
     * window, finishes the activity.
     */
    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStoreAppElseTheWebListing() {
        MainActivity activity = start();
        // With checkActivities(true), starting an intent that nothing resolves throws, so the
        // screen's fallback path is taken instead of the intent being recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        handles("https", "browser");
        activity.findViewById(R.id.imb_main_rate).performClick();
        // While only an https handler exists, the store-app intent cannot start and the web
        // listing is opened instead. Once a market handler is added, the market URI is used.
        assertEquals("https://play.google.com/store/apps/details?id=cas.man.suit.photo.editor",
                shadowOf(activity).getNextStartedActivity().getDataString());
        handles("market", "store");
        activity.findViewById(R.id.imb_main_rate).performClick();
        assertEquals("market://details?id=cas.man.suit.photo.editor", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookPageOpensInTheAppWhenInstalledElseInTheBrowser() {
        MainActivity activity = start();
        View button = activity.findViewById(R.id.imb_main_fb_page);
        // With the page app's package not installed, the click opens the https page URL.
        button.performClick();
        assertEquals("https://www.facebook.com/ExamplePhotoApp", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        // After the package is installed, the same button opens the app's own URI, which wraps the
        // page URL.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        button.performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExamplePhotoApp",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void premiumOfferAndBuyScreenShowTheStorePricesAndBuyingEndsUnpaid() throws Exception {
        // The first start shows no offer and counts one start; the second start, in the line
        // below, brings the stored count to 2 and shows the offer.
        assertNull(FragmentNavigator.getBuyPremiumDialogFragment(start()));
        MainActivity activity = start();
        assertEquals(2, AppPreferences.getShowBuyPre(activity));
        BuyPremiumDialogFragment offer = FragmentNavigator.getBuyPremiumDialogFragment(activity);
        assertTrue(offer.isVisible());
        Button yearly = offer.getView().findViewById(R.id.btn_buy_premium_dialog_yearly);
        // The price comes from the store answers that were drained at the beginning of start().
        assertEquals("$9.99", yearly.getText().toString());
        assertTrue(yearly.performClick());
        assertFalse(AppPreferences.isDeviceVerified(activity));
        offer.getView().findViewById(R.id.btn_buy_premium_dialog_cancel).performClick();
        // Dismissing the dialog is committed through the main looper, so the fragment is still
        // found until the looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentNavigator.getBuyPremiumDialogFragment(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent saved = new Intent(activity, SaveActivity.class)
                .putExtra("imagePath", SaveActivityJobsTest.savedImage("premium.jpg", Color.BLUE).getAbsolutePath());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, saved).setup().get();
        save.findViewById(R.id.ll_save_buy_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View buy = FragmentNavigator.getBuyPremiumFragment(save).getView();
        assertEquals("$9.99", ((Button) buy.findViewById(R.id.btn_buy_premium_yearly)).getText().toString());
        Button monthly = buy.findViewById(R.id.btn_buy_premium_monthly);
        assertEquals("$1.99", monthly.getText().toString());
        monthly.performClick();
        assertFalse(AppPreferences.isDeviceVerified(save));
        // The save screen's sponsored row also holds one child, the same as the home screen's.
        assertEquals(1, ((ViewGroup) save.findViewById(R.id.ll_save_sponsored)).getChildCount());
    }
}
