/*
 * Runs StatusService under Robolectric against an HttpServer on 127.0.0.1. serve uses reflection
 * to set ResourcePaths' cached base directory to the server's URL, and gives HttpHelper's shared
 * AsyncHttpClient a single-thread pool so requests are answered in the order they are sent. stop
 * undoes both, and tearDown also clears the static AppConfig.settings so one test's catalogue
 * cannot leak into the next. runAndGetStatus starts the service and polls broadcasts for its
 * status. serve, stop and runAndGetStatus are public and static so other test classes can share
 * the same server setup.
 */
package com.fennolor.art.studio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.download.HttpHelper;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.model.ResourcePaths;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pack catalogue is read into AppConfig.settings and reported by broadcast: status 1 when it
 * loads, 2 when the request fails. The catalogue is served from 127.0.0.1 by the test (serve).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusServiceTest {

    /**
     * A two-element catalogue: an empty "other" block, then "common" with one sticker type, one
     * frame type, two sticker packs and one frame pack. Cats carries a trailing space, is_new true
     * and a bg colour; Dogs is listed first.
     */
    private static final String CATALOGUE = "[{\"other\":{}},{\"common\":{"
            + "\"sticker_type\":[\"animal\"],\"frame_type\":[\"love\"],"
            + "\"sticker\":[{\"name\":\"Dogs\",\"type\":\"animal\",\"is_new\":false,\"thumb\":1},"
            + "{\"name\":\"Cats \",\"type\":\"animal\",\"is_new\":true,\"thumb\":2,\"bg\":\"#000000\"}],"
            + "\"frame\":[{\"name\":\"Hearts\",\"type\":\"love\",\"is_new\":false,\"thumb\":1}]}}]";

    /**
     * The running server, or null; tearDown stops it even when the test fails before its own stop.
     */
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        stop(server);
        AppConfig.settings = null;
    }

    /**
     * Opens ResourcePaths' private static baseDirCache; serve sets it to the server's URL and stop
     * sets it back to null.
     */
    private static Field baseDirField() throws Exception {
        Field field = ResourcePaths.class.getDeclaredField("baseDirCache");
        field.setAccessible(true);
        return field;
    }

    /**
     * Reads HttpHelper's private static client so its thread pool can be swapped.
     */
    private static AsyncHttpClient client() throws Exception {
        Field field = HttpHelper.class.getDeclaredField("client");
        field.setAccessible(true);
        return (AsyncHttpClient) field.get(null);
    }

    /**
     * Serves 127.0.0.1 in place of the hidden address: the catalogue and the meme data (status 500
     * where null), and any other path with files' bytes. While the hidden parts of their addresses
     * are not decoded the two share one address, so the app's client runs one request at a time, in
     * the service's order: the catalogue, then the meme data.
     */
    public static HttpServer serve(final String catalogue, final String memes, final byte[] files) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseDirField().set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Computed after the base is set, so getLibDir yields a URL on this server; only requests
        // for exactly this raw path are answered with catalogue or meme text.
        final String dataPath = URI.create(ResourcePaths.getLibDir(RuntimeEnvironment.getApplication())).getRawPath();
        final AtomicInteger asked = new AtomicInteger();
        server.createContext("/", exchange -> {
            boolean data = exchange.getRequestURI().getRawPath().equals(dataPath);
            // Data requests alternate by count: the 0th, 2nd and later even requests get the
            // catalogue and odd ones get the meme text. The request order therefore decides the
            // body, which is why the client is made single-threaded below.
            String text = data ? (asked.getAndIncrement() % 2 == 0 ? catalogue : memes) : null;
            byte[] body = data ? (text == null ? "error" : text).getBytes(StandardCharsets.UTF_8) : files;
            // A null text is answered with status 500 and the body "error"; all other paths get
            // status 200 with the files bytes.
            exchange.sendResponseHeaders(data && text == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // One worker thread sends the app's requests one at a time, keeping the alternating
        // counter in step with the service's order.
        client().setThreadPool(Executors.newSingleThreadExecutor());
        return server;
    }

    public static void stop(HttpServer server) throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Restores the default state: no cached base and a cached thread pool for the shared
        // client.
        baseDirField().set(null, null);
        client().setThreadPool(Executors.newCachedThreadPool());
    }

    /** Runs the service from the given start intent; its broadcast status, or 0 when it sends none. */
    public static int runAndGetStatus(Intent started) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier broadcasts so a status left by a previous run is not mistaken for this
        // one.
        shadowOf(app).clearBroadcastIntents();
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(StatusService.class, started).create().startCommand(0, 1);
        // Up to 500 rounds of idling and 10 ms sleeps, about five seconds; the first broadcast
        // with the process-response action supplies the status extra, and 0 means none arrived.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("com.fennolor.art.studio.PROCESS_RESPONSE".equals(intent.getAction())) {
                    return intent.getIntExtra("status", 0);
                }
            }
            Thread.sleep(10);
        }
        return 0;
    }

    @Test
    public void catalogueFillsSettingsAndReportsStatus1() throws Exception {
        // Pack folders under filesDir/s: Dogs gets two files and Birds one, so the run can tell a
        // complete pack from an incomplete one.
        File stickers = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s");
        File dogs = new File(stickers, "Dogs");
        File birds = new File(stickers, "Birds");
        assertTrue(dogs.mkdirs() && birds.mkdirs());
        assertTrue(new File(dogs, "1.bin").createNewFile() && new File(dogs, "2.bin").createNewFile());
        assertTrue(new File(birds, "1.bin").createNewFile());
        server = serve(CATALOGUE, null, new byte[0]);

        assertEquals(1, runAndGetStatus(null));

        List<StickerInfo> packs = AppConfig.settings.getImages();
        assertEquals(2, packs.size());
        // Cats is expected before Dogs although the catalogue lists Dogs first.
        StickerInfo cats = packs.get(0);
        StickerInfo downloaded = packs.get(1);
        // getThumbUrl gives the trimmed name, getDownloadUrl the pack's type and getTag its bg
        // colour. Cats has is_new true, kind 1 and is locked; Dogs, which has a folder with two
        // files, has kind 2 and is unlocked.
        assertEquals("Cats", cats.getThumbUrl());
        assertEquals(1, cats.getKind());
        assertTrue(cats.isLocked());
        assertEquals("animal", cats.getDownloadUrl());
        assertEquals("#000000", cats.getTag());
        assertEquals("Dogs", downloaded.getThumbUrl());
        assertEquals(2, downloaded.getKind());
        assertFalse(downloaded.isLocked());
        assertEquals(1, AppConfig.settings.getPreviews().size());
        assertEquals("Hearts", AppConfig.settings.getPreviews().get(0).getThumbUrl());
        // getNames and getPaths hold the sticker_type and frame_type lists.
        assertEquals(Arrays.asList("animal"), AppConfig.settings.getNames());
        assertEquals(Arrays.asList("love"), AppConfig.settings.getPaths());
        // A pack folder with fewer than two files is incomplete and removed.
        assertFalse(birds.exists());
    }

    @Test
    public void failedRequestReportsStatus2() throws Exception {
        // A null catalogue makes the first data request answer 500, so the service reports 2 and
        // leaves settings null.
        server = serve(null, null, new byte[0]);
        assertEquals(2, runAndGetStatus(null));
        assertNull(AppConfig.settings);

        // The hidden address, not decoded, reaches no server.
        stop(server);
        // Cleared so tearDown does not stop the server a second time.
        server = null;
        assertEquals(2, runAndGetStatus(null));
        assertNull(AppConfig.settings);
    }
}
