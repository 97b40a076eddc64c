/*
 * Drives the meme maker from the home screen's MEME button in MainActivity. StatusServiceTest
 * helpers start a local HTTP server that is given the catalogue JSON and the template bytes.
 * Before the catalogue is loaded, the maker shows only its titles and an empty meme list. After a
 * status run fills AppState.makeMeme, a meme already on disk opens FrameEditorActivity. A troll is
 * downloaded on its first click and asks for a photo on its second. Each step lays out the decor
 * view so the RecyclerViews bind rows, then clicks those rows.
 */
package com.fennolor.art.studio.social.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.service.StatusServiceTest;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home screen's MEME button opens the maker. Without the meme catalogue it holds only the two
 * titles; with the catalogue the service loads (served from 127.0.0.1, as are the templates) a
 * downloaded meme opens the editor, and a troll from the whole list downloads and asks for a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseMemeFragmentTest {
    /**
     * Seven-byte template body. Its length is how the test tells that a troll download has
     * finished.
     */
    private static final byte[] TEMPLATE = {1, 2, 3, 4, 5, 6, 7};
    /**
     * Catalogue with two memes and three trolls.
     */
    private static final String MEMES = "{\"memeList\":[{\"name\":\"m1.png\"},{\"name\":\"m2.png\"}],"
            + "\"trollList\":[{\"name\":\"t1.png\"},{\"name\":\"t2.png\"},{\"name\":\"t3.png\"}]}";
    private HttpServer server;

    @After
    public void stopServer() throws Exception {
        // Clearing AppState.makeMeme makes a later test start without a catalogue again.
        StatusServiceTest.stop(server);
        AppState.makeMeme = null;
    }

    /**
     * Without a measure and layout pass, the RecyclerView has no child rows for getChildAt or
     * clickTitle to find.
     */
    private static RecyclerView laidOut(MainActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Only rows bound in the last layout are searched, so a title not yet laid out gets no click.
     * A matching row is clicked through its root view, not through the text.
     */
    private static void clickTitle(RecyclerView titles, String name) {
        for (int i = 0; i < titles.getChildCount(); i++) {
            TextView title = (TextView) titles.getChildAt(i).findViewById(R.id.txt_item_make_meme_content);
            if (title != null && title.getText().toString().equals(name)) {
                titles.getChildAt(i).findViewById(R.id.rlt_item_sticker_main_root).performClick();
            }
        }
    }

    @Test
    public void memeButtonOpensTheMakerWhoseTemplatesLeadToTheEditorOrAPhoto() throws Exception {
        server = StatusServiceTest.serve(null, MEMES, TEMPLATE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rlt_main_meme_btn).performClick();
        RecyclerView titles = laidOut(activity, R.id.rcv_make_meme_btn);
        // Only the two titles, since no catalogue has been loaded yet.
        assertEquals(2, titles.getAdapter().getItemCount());
        clickTitle(titles, "Meme");
        assertEquals(0, laidOut(activity, R.id.rcv_choose_meme).getAdapter().getItemCount());
        // The first back closes the meme list and the second closes the maker.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentNavigator.getMakeMemeFragment(activity));

        // An empty file at the meme's storage path is enough for it to count as downloaded.
        Meme meme = new Meme("m1.png");
        meme.setIsMeme(true);
        File downloaded = meme.getStorageFile(activity);
        downloaded.getParentFile().mkdirs();
        new FileOutputStream(downloaded).close();
        // Loads the served catalogue into AppState.makeMeme, which the troll lookup further down
        // relies on.
        StatusServiceTest.runAndGetStatus(null);
        activity.findViewById(R.id.rlt_main_meme_btn).performClick();
        titles = laidOut(activity, R.id.rcv_make_meme_btn);
        assertEquals(2 + 2 + 2, titles.getAdapter().getItemCount());
        // Row 2 is m1.png's row; the editor intent below carries that file's path.
        titles.getChildAt(2).findViewById(R.id.imv_item_make_meme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(downloaded.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        assertEquals("#meme", editor.getStringExtra("saveMessage"));

        clickTitle(titles, "Troll");
        RecyclerView trolls = laidOut(activity, R.id.rcv_choose_meme);
        assertEquals("Troll", ((TextView) activity.findViewById(R.id.txt_choose_meme_title)).getText().toString());
        assertEquals(3, trolls.getAdapter().getItemCount());
        // The file is looked up before the click so its growth can be watched.
        File template = AppState.makeMeme.getTrollList().get(2).getStorageFile(activity);
        trolls.getChildAt(2).findViewById(R.id.imv_item_make_meme).performClick();
        // The download runs off the main thread and posts back to the main looper. The loop idles
        // and sleeps up to 500 times, about 5 s, until the file reaches 7 bytes.
        for (int i = 0; i < 500 && template.length() != TEMPLATE.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(TEMPLATE.length, template.length());
        trolls = laidOut(activity, R.id.rcv_choose_meme);
        // Once the file is complete, the row's download icon is hidden.
        assertEquals(View.GONE, trolls.getChildAt(2).findViewById(R.id.imv_item_download).getVisibility());
        trolls.getChildAt(2).findViewById(R.id.imv_item_make_meme).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // A downloaded troll opens a chooser that wraps a GET_CONTENT request, so the user can
        // pick a photo.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentNavigator.getChooseMemeFragment(activity));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentNavigator.getMakeMemeFragment(activity));
    }
}
