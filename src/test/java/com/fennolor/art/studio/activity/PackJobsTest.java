/*
 * Exercises sticker packs through the home screen and the shop, using a catalogue the test puts
 * into the static AppConfig.settings. pack builds a locked StickerInfo whose title is the path
 * under files/s/ where its cover is written, and catalogue wraps the given stickers in a
 * ResourcePaths. openShop clicks the home shop button and builds ShopActivity from the intent that
 * click recorded. tab finds a pager page by type inside the shop fragment, row takes one of its
 * laid-out rows, and previewPage finds the first page of the preview fragment. tearDown resets the
 * catalogue and stops the local server so that static state and the port do not leak into other
 * tests.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.fragment.StickerFramePagerFragment;
import com.fennolor.art.studio.fragment.ThumbnailPreviewFragment;
import com.fennolor.art.studio.model.ResourcePaths;
import com.fennolor.art.studio.security.SignatureHasher;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs 19-21: pack preview and download, the shop, deleting a pack. The catalogue's server address
 * is hidden, so without it the home lists stay hidden and the shop closes, and a download from the
 * hidden address fails; a download from a URL given in the catalogue (a 127.0.0.1 server) writes
 * the cover and the archive, then needs the signature digest, which Robolectric's package lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PackJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the download test creates a server, so this stays null in the other tests and tearDown
     * skips it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        AppConfig.settings = null;
        if (server != null) {
            server.stop(0);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A sticker pack as StatusService lists it when it is not on disk. */
    private StickerInfo pack(String name, String cover, String archive) {
        StickerInfo pack = new StickerInfo(cover, archive, name, "animal", 2);
        // The title is set to the file path of the cover; the download test later reads the cover
        // bytes back from this path.
        pack.setTitle(new File(app.getFilesDir(), "s/" + name + ".dat").getPath());
        pack.setLocked(true);
        return pack;
    }

    private static void catalogue(StickerInfo... stickers) {
        // The second sticker list is left empty, and the two category lists hold "animal" and
        // "love".
        AppConfig.settings = new ResourcePaths(new ArrayList<>(Arrays.asList(stickers)), new ArrayList<StickerInfo>(),
                new ArrayList<>(Arrays.asList("animal")), new ArrayList<>(Arrays.asList("love")));
    }

    private static ShopActivity openShop(MainActivity main) {
        main.findViewById(R.id.imb_main_shop).performClick();
        ShadowActivity.IntentForResult shop = shadowOf(main).getNextStartedActivityForResult();
        // The shop is started for a result, and the request code has to match for the home screen
        // to accept what the shop returns.
        assertEquals(2911, shop.requestCode);
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, shop.intent).setup().get();
        // Draining the looper attaches the shop's fragments and pages, so tab() can find them.
        idle();
        return activity;
    }

    private static StickerFramePagerFragment tab(ShopActivity shop, int type) {
        // The pages are the shop fragment's own.
        Fragment shopFragment = shop.getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        for (Fragment f : shopFragment.getChildFragmentManager().getFragments()) {
            // The tests use type 0 on the first page and type 1 on the last page.
            if (f instanceof StickerFramePagerFragment && ((StickerFramePagerFragment) f).getType() == type) {
                return (StickerFramePagerFragment) f;
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    private static View row(StickerFramePagerFragment tab, int position) {
        // getChildAt counts only rows the RecyclerView has laid out, so position is an index among
        // the visible rows.
        return ((RecyclerView) tab.getView().findViewById(R.id.rcv_fragment_sticker_frame_pager)).getChildAt(position);
    }

    private static View previewPage(Activity activity) {
        ThumbnailPreviewFragment preview = FragmentNavigator.getPreviewThumbnailFragment(activity instanceof MainActivity
                ? (MainActivity) activity : (ShopActivity) activity);
        // The page tagged "preview0" is the first page of the preview.
        return preview.getView().findViewWithTag("preview0");
    }

    @Test
    public void withoutTheCatalogueTheHomeListsStayHiddenAndTheShopCloses() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Sends the catalogue process result with status 2 while no settings are set, so the home
        // lists have nothing to show.
        app.sendBroadcast(new Intent("com.fennolor.art.studio.PROCESS_RESPONSE").putExtra("status", 2));
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.rcv_main_sticker_list).getVisibility());
        ShopActivity shop = openShop(main);
        // Opening the shop without a catalogue shows the unexpected-error toast and finishes the
        // shop.
        assertEquals(app.getString(R.string.exception_unexpected), ShadowToast.getTextOfLatestToast());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void previewFromTheHomeListFailsToDownloadFromTheHiddenAddress() throws Exception {
        catalogue(pack("Cats", ResourcePaths.coverPath(app, "Cats", false), ResourcePaths.getBaseDir(app) + "/libs/codes/Cats.io"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rcv_main_sticker_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Clicking the first row's image opens the preview for "Cats".
        list.getChildAt(0).findViewById(R.id.imv_item_sticker_frame).performClick();
        idle();
        View page = previewPage(main);
        assertEquals("Cats", ((TextView) page.findViewById(R.id.txt_preview_sticker_title)).getText().toString());
        page.findViewById(R.id.ll_full_screen_navigation_bar).performClick();
        String failure = app.getString(R.string.download_failure);
        // The download runs off the main thread, so the test polls up to 500 times with a 10 ms
        // sleep (about five seconds) and drains the looper each round so that the failure toast
        // can be posted.
        for (int i = 0; i < 500 && !failure.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        // After the failure the button reads "DOWNLOAD" again and no archive was written.
        assertEquals("DOWNLOAD", ((TextView) page.findViewById(R.id.txt_preview_download)).getText().toString());
        assertFalse(new File(app.getFilesDir(), "s/Cats/Cats.io").exists());
    }

    @Test
    public void shopPreviewDownloadsTheGivenUrlsThenNeedsTheSignatureDigest() throws Exception {
        final byte[] cover = {1, 2, 3};
        final byte[] archive = {80, 75, 3, 4, 9, 9};
        // Port 0 asks the system for a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path ending in ".io" gets the archive bytes; any other path gets the cover bytes.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".io") ? archive : cover;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A second pack, "Gold", is listed in the "Premium" category, which makes its row ask for
        // a video.
        catalogue(pack("Cats", base + "/cover.png", base + "/Cats.io"), new StickerInfo(base + "/gold.png", base + "/Gold.io", "Gold", "Premium", 3));
        ShopActivity shop = openShop(Robolectric.setupActivity(MainActivity.class));
        // A new free pack is got at once; a premium one asks for a video first.
        assertEquals("GET", ((Button) row(tab(shop, 0), 0).findViewById(R.id.btn_item_shop_download)).getText().toString());
        assertEquals(app.getString(R.string.download_watch_video),
                ((Button) row(tab(shop, 0), 1).findViewById(R.id.btn_item_shop_download)).getText().toString());
        // GET opens the preview, and the navigation bar on the preview page starts the download.
        row(tab(shop, 0), 0).findViewById(R.id.btn_item_shop_download).performClick();
        idle();
        previewPage(shop).findViewById(R.id.ll_full_screen_navigation_bar).performClick();
        Throwable failure = null;
        for (int i = 0; i < 500 && failure == null; i++) {
            Thread.sleep(10);
            try {
                // An exception thrown by a task on the main looper surfaces from idle(), so it is
                // caught here and ends the polling.
                idle();
            } catch (RuntimeException e) {
                failure = e;
            }
        }
        // Walks the cause chain until a NullPointerException is found; failure stays null if there
        // is none.
        while (failure != null && !(failure instanceof NullPointerException)) {
            failure = failure.getCause();
        }
        assertNotNull("no NullPointerException", failure);
        assertEquals(SignatureHasher.class.getName(), failure.getStackTrace()[0].getClassName());
        // Both downloads finished before the digest step: the cover is at the pack's title path,
        // and the archive is under s/Cats/.
        assertArrayEquals(cover, Files.readAllBytes(new File(app.getFilesDir(), "s/Cats.dat").toPath()));
        assertArrayEquals(archive, Files.readAllBytes(new File(app.getFilesDir(), "s/Cats/Cats.io").toPath()));
    }

    @Test
    public void shopUsesADownloadedPackAndDeletesIt() throws Exception {
        File dogs = new File(app.getFilesDir(), "s/Dogs");
        // Sets up a pack that is already on disk: a folder with two files, plus the cover file
        // next to it.
        assertTrue(dogs.mkdirs() && new File(dogs, "1.bin").createNewFile() && new File(dogs, "2.bin").createNewFile());
        File dat = new File(app.getFilesDir(), "s/Dogs.dat");
        assertTrue(dat.createNewFile());
        // The four-argument constructor with an empty archive path describes a pack the catalogue
        // already counts as owned, so its row offers USE.
        StickerInfo owned = new StickerInfo(dat.getPath(), "", "Dogs", "animal");
        catalogue(owned);
        // Write storage permission is granted so that using the pack can go on to pick a photo.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        ShopActivity shop = openShop(main);
        Button use = row(tab(shop, 0), 0).findViewById(R.id.btn_item_shop_download);
        assertEquals("USE", use.getText().toString());
        use.performClick();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("Dogs", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));
        // The home screen takes the pack and asks for the photo to put it on.
        shadowOf(main).receiveResult(shop.getIntent(), Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shop = openShop(main);
        ViewPager pager = shop.findViewById(R.id.vpg_fragment_sticker_shop);
        // Switching to the last page brings up the tab of type 1, where the owned pack shows a
        // delete button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        View delete = row(tab(shop, 1), 0).findViewById(R.id.btn_item_shop_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertFalse(dogs.exists());
        assertFalse(dat.exists());
        // Deleting removes the folder and the cover file and sets the pack's kind to 1.
        assertEquals(1, owned.getKind());
        shop.onBackPressed();
        // Pressing back after a deletion sets is_download_completed in the result.
        assertTrue(shadowOf(shop).getResultIntent().getBooleanExtra("is_download_completed", false));
    }
}
