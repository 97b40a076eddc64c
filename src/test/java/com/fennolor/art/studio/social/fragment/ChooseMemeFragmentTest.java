package com.fennolor.art.studio.social.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.model.ResourcePaths;
import com.fennolor.art.studio.share.FragmentNavigator;
import com.fennolor.art.studio.social.model.Meme;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * The meme screen's "Troll" title opens the whole troll list; a tap downloads a template (served
 * from 127.0.0.1), and a tap on a downloaded troll asks for the user's photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseMemeFragmentTest {
    private static final byte[] TEMPLATE = {1, 2, 3, 4, 5, 6, 7};
    private HttpServer server;

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        baseDir().set(null, null);
    }

    private static Field baseDir() throws Exception {
        Field field = ResourcePaths.class.getDeclaredField("baseDirCache");
        field.setAccessible(true);
        return field;
    }

    private static ArrayList<Meme> memes(String prefix, boolean meme) {
        ArrayList<Meme> memes = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            memes.add(new Meme(prefix + i + ".png"));
            memes.get(i - 1).setIsMeme(meme);
        }
        return memes;
    }

    private static RecyclerView laidOut(View root, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return (RecyclerView) root.findViewById(id);
    }

    @Test
    public void trollTitleOpensTheWholeListWhoseTemplatesDownloadAndAskForAPhoto() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, TEMPLATE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(TEMPLATE);
            }
        });
        server.start();
        baseDir().set(null, "http://127.0.0.1:" + server.getAddress().getPort());

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Bundle args = new Bundle();
        args.putParcelableArrayList("memeList", memes("m", true));
        args.putParcelableArrayList("trollList", memes("t", false));
        args.putInt("layoutId", container.getId());
        MakeMemeFragment makeMeme = new MakeMemeFragment();
        makeMeme.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), makeMeme, "MakeMeme").commitNow();

        RecyclerView titles = laidOut(container, R.id.rcv_make_meme_btn);
        for (int i = 0; i < titles.getChildCount(); i++) {
            TextView title = (TextView) titles.getChildAt(i).findViewById(R.id.txt_item_make_meme_content);
            if (title != null && title.getText().toString().equals("Troll")) {
                titles.getChildAt(i).findViewById(R.id.rlt_item_sticker_main_root).performClick();
            }
        }
        RecyclerView trolls = laidOut(container, R.id.rcv_choose_meme);
        assertEquals("Troll", ((TextView) activity.findViewById(R.id.txt_choose_meme_title)).getText().toString());
        assertEquals(3, trolls.getAdapter().getItemCount());

        File template = memes("t", false).get(2).getStorageFile(activity);
        trolls.getChildAt(2).findViewById(R.id.imv_item_make_meme).performClick();
        for (int i = 0; i < 500 && template.length() != TEMPLATE.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(TEMPLATE.length, template.length());
        trolls = laidOut(container, R.id.rcv_choose_meme);
        assertEquals(View.GONE, trolls.getChildAt(2).findViewById(R.id.imv_item_download).getVisibility());

        trolls.getChildAt(2).findViewById(R.id.imv_item_make_meme).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Intent gallery = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertTrue(gallery.getType().startsWith("image/"));

        activity.findViewById(R.id.imb_choose_meme_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentNavigator.getChooseMemeFragment(activity));
    }
}
