/*
 * Runs FrameEditorActivity end to end: each test opens MainActivity, clicks a home button, answers
 * the gallery or camera request with an image it wrote, and builds the editor from the intent
 * MainActivity started. The fields main, editor and editorController hold the screens of the
 * current step, so click, seek, tapItem and the touch helpers act on whichever editor open built
 * last. save polls with real sleeps until the save screen's intent is queued and the file's media
 * row exists, then decodes the file for pixel checks through assertColor. setUp installs
 * TestMediaStore and grants storage writes before each test, and forgetCatalogue clears the static
 * catalogue settings afterwards.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.TestMediaStore;
import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.service.StatusServiceTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The editor's jobs, each started from the home screen on an image the test writes and checked on
 * what is saved: the file in the R.string.directory folder, its pixels, its MediaStore row and the
 * save screen's intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorJobsTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder every save should land in, built from the same directory string the save intent
     * is checked against.
     */
    private final File savedDir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.directory));
    private MainActivity main;
    private FrameEditorActivity editor;
    private ActivityController<FrameEditorActivity> editorController;

    @After
    public void forgetCatalogue() {
        // AppConfig.settings is static, so catalogue settings loaded by one test would otherwise
        // carry into the next.
        AppConfig.settings = null;
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh, empty media table before any screen starts.
        TestMediaStore.install();
        // Reuses SaveActivityJobsTest's reset of FileProvider roots through a throwaway instance.
        new SaveActivityJobsTest().forgetFileProviderRoots();
        // Granted by default; the permission test revokes it itself.
        shadowOf(app).grantPermissions(WRITE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A w x h image in four quadrants: top-left, top-right, bottom-left, bottom-right. */
    private static Bitmap quadrants(int w, int h, int tl, int tr, int bl, int br) {
        // With odd sizes the right column and bottom row take the extra pixels, since the split
        // uses integer division: w = 5 puts x 0 to 1 on the left and 2 to 4 on the right.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                bitmap.setPixel(x, y, y < h / 2 ? (x < w / 2 ? tl : tr) : (x < w / 2 ? bl : br));
        return bitmap;
    }

    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss small, and assertColor still allows for what remains.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private File photo(Bitmap bitmap) throws Exception {
        // The same cache file name every time, so each call overwrites the photo written before.
        return write(new File(app.getCacheDir(), "picked.jpg"), encode(bitmap, Bitmap.CompressFormat.JPEG));
    }

    /** A frame: a border of one colour round a transparent middle. */
    private static byte[] frame(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The transparent window begins a tenth of the way in on each side: a 200 x 100 frame
        // keeps 20 px of border left and right and 10 px top and bottom.
        for (int y = h / 10; y < h - h / 10; y++)
            for (int x = w / 10; x < w - w / 10; x++)
                bitmap.setPixel(x, y, Color.TRANSPARENT);
        // PNG keeps the transparent middle; JPEG would drop the alpha.
        return encode(bitmap, Bitmap.CompressFormat.PNG);
    }

    /** Hands the picked image back as the gallery's result; returns the editor's intent. */
    private Intent answerGallery(Uri picked) {
        // The home screen starts a chooser for a result, with the actual GET_CONTENT request
        // carried inside it as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // The result is delivered against the chooser intent, the one MainActivity started for a
        // result, with the picked URI as its data.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), started.getComponent().getClassName());
        // Emptied so later checks on main see only starts made after this pick.
        shadowOf(main).clearNextStartedActivities();
        return started;
    }

    private Intent pick(int button, Uri picked) {
        // A fresh MainActivity each time, kept in main for answerGallery to read.
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        return answerGallery(picked);
    }

    private FrameEditorActivity open(Intent intent) {
        // setup() runs the editor from create to visible; the idle after it lets posted work
        // finish before a test reads its views or bitmaps.
        editorController = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        editor = editorController.get();
        idle();
        return editor;
    }

    private FrameEditorActivity open(int button, Bitmap photo) throws Exception {
        return open(pick(button, Uri.fromFile(photo(photo))));
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private void seek(int id, int progress) {
        SeekBar bar = editor.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not end a drag, so the listener's onStopTrackingTouch is called
        // directly, as a lifting finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One pointer at x, y in the target's own coordinates, with down and event times equal.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on the photo, 100 px apart through its middle, their line turned by degrees. */
    private void twoFingers(int action, double degrees) {
        View view = editor.editView;
        // dx and dy are half of the 100 px spread: at 0 degrees the fingers sit 50 px left and
        // right of the centre, and at 88 degrees almost straight above and below it.
        float dx = (float) (50 * Math.cos(Math.toRadians(degrees))), dy = (float) (50 * Math.sin(Math.toRadians(degrees)));
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = view.getWidth() / 2f - dx;
        at[0].y = view.getHeight() / 2f - dy;
        at[1].x = view.getWidth() / 2f + dx;
        at[1].y = view.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        // A DOWN event carries only the first pointer and every later event carries both, so only
        // the pointer count changes between calls.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        // After the coordinates come metaState 0, buttonState 0, precision 1 by 1, then device,
        // edge flags, source and flags, all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Turns the photo with two fingers; returns the angle its matrix then reads. */
    private float turn(double degrees) {
        twoFingers(MotionEvent.ACTION_DOWN, 0);
        // The index above ACTION_POINTER_INDEX_SHIFT is 1, so this is the second finger landing,
        // both still on the horizontal line.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0);
        // A single move swings both fingers through the whole angle about the centre; the second
        // finger then lifts at that angle.
        twoFingers(MotionEvent.ACTION_MOVE, degrees);
        twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), degrees);
        // Read after the gesture has ended, against the editor's baseMatrix.
        return editor.editView.getRotationDegrees(editor.baseMatrix);
    }

    /** Draws one frame of the screen, as the display would. */
    private void drawScreen() {
        View root = editor.getWindow().getDecorView();
        // Only the drawing pass is wanted; the bitmap is thrown away.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the item at position in the first list with this id. */
    private static void tapItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Only laid-out rows have a holder, so a position off screen fails the assert instead of
        // scrolling.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position, holder);
        // Rows that listen for clicks themselves are tapped directly; otherwise the tap goes to
        // the row's imv_item_sticker_frame child, and a row without that child throws a
        // NullPointerException.
        View item = holder.itemView.hasOnClickListeners() ? holder.itemView : holder.itemView.findViewById(R.id.imv_item_sticker_frame);
        item.performClick();
        idle();
    }

    /** Saves; the save screen starts with the written file, which the media scanner put in MediaStore. */
    private Bitmap save(String extension) throws Exception {
        click(R.id.button_save_pip_image);
        Intent next = null;
        // Saving is not finished within one idle, so this sleeps in real time and idles up to 1000
        // rounds, about 10 s, until the save screen's intent is queued.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull("save screen not started", next);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_save_image", false));
        assertEquals(app.getString(R.string.directory), next.getStringExtra("folder"));
        File file = new File(next.getStringExtra("imagePath"));
        // Both sides are made canonical, so another form of the same storage path still matches.
        assertEquals(savedDir.getCanonicalFile(), file.getParentFile().getCanonicalFile());
        assertTrue(file.getName(), file.getName().endsWith(extension));
        boolean row = false;
        // The media row may appear after the save screen starts, so this polls up to 500 rounds,
        // about 5 s, querying by the file's canonical path.
        for (int i = 0; i < 500 && !row; i++) {
            Thread.sleep(10);
            try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getCanonicalPath()}, null)) {
                row = c.moveToFirst();
            }
        }
        assertTrue("no MediaStore row", row);
        // Returns null if the file does not decode, and the caller's first pixel read then fails.
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static void assertColor(int expected, Bitmap bitmap, float fx, float fy) {
        // fx and fy are fractions of the size: .25, .25 on a 300 x 200 image reads pixel 75, 50.
        int c = bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
        String msg = String.format("#%08x at %.2f,%.2f, expected #%08x", c, fx, fy, expected);
        // Each colour channel may be off by 24 to allow for JPEG loss; alpha is not compared.
        assertEquals(msg, Color.red(expected), Color.red(c), 24);
        assertEquals(msg, Color.green(expected), Color.green(c), 24);
        assertEquals(msg, Color.blue(expected), Color.blue(c), 24);
    }

    private static void assertQuadrants(Bitmap bitmap, int tl, int tr, int bl, int br) {
        // Samples the middle of each quadrant, away from the borders where compression or blur
        // mixes colours.
        assertColor(tl, bitmap, .25f, .25f);
        assertColor(tr, bitmap, .75f, .25f);
        assertColor(bl, bitmap, .25f, .75f);
        assertColor(br, bitmap, .75f, .75f);
    }

    @Test
    public void editAPickedPhotoAndSaveIt() throws Exception {
        // A content URI whose bytes come only from the stream registered with Robolectric's
        // resolver below.
        Uri content = Uri.parse("content://media/external/images/media/42");
        shadowOf(app.getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream(encode(quadrants(300, 200, RED, GREEN, BLUE, YELLOW), Bitmap.CompressFormat.JPEG)));
        Intent intent = pick(R.id.rlt_main_edit_btn, content);
        // The edit button asks for frame type -2 and a positive maximum size.
        assertEquals(-2, intent.getIntExtra("selectedFrameType", 0));
        assertTrue(intent.getIntExtra("MAX_SIZE", 0) > 0);
        open(intent);

        Bitmap saved = save(".jpg");
        // A width-to-height ratio of 1.5 matches the 300 x 200 photo, so the save keeps its shape.
        assertEquals(1.5, (double) saved.getWidth() / saved.getHeight(), 0.01);
        assertQuadrants(saved, RED, GREEN, BLUE, YELLOW);

        // With a file where the folder should be, nothing is written: the editor says so and stays.
        for (File f : savedDir.listFiles())
            assertTrue(f.delete());
        // A plain file with the folder's name takes its place, so the next write cannot go there.
        assertTrue(savedDir.delete() && savedDir.createNewFile());
        click(R.id.button_save_pip_image);
        // Waits up to about 5 s for a toast instead of a save screen.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(app.getString(R.string.exception_unexpected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void framesBuiltInAndFromAPackOnDisk() throws Exception {
        // A pack lives under files/f/<name> as 1.bin, 2.bin; here those are PNG frames, 200 x 100
        // green and 100 x 200 yellow.
        File pack = new File(app.getFilesDir(), "f/MyPack");
        write(new File(pack, "1.bin"), frame(200, 100, GREEN));
        write(new File(pack, "2.bin"), frame(100, 200, YELLOW));
        // The catalogue, served from 127.0.0.1 in place of the hidden address, lists the pack among its frames.
        HttpServer server = StatusServiceTest.serve("[{\"common\":{\"sticker_type\":[],\"frame_type\":[\"love\"],\"sticker\":[],"
                + "\"frame\":[{\"name\":\"MyPack\",\"type\":\"love\",\"is_new\":false,\"thumb\":1}]}}]", null, new byte[0]);
        // With a null intent the catalogue service runs against the local server; the test expects
        // status 1 here, where StartTest expects 2 when the request fails.
        assertEquals(1, StatusServiceTest.runAndGetStatus(null));
        // Stopped before any screen starts, so no later step can fetch from it.
        StatusServiceTest.stop(server);
        Intent intent = pick(R.id.rlt_main_frame_btn, Uri.fromFile(photo(quadrants(120, 120, BLUE, BLUE, BLUE, BLUE))));
        // The frame button asks for frame type -3.
        assertEquals(-3, intent.getIntExtra("selectedFrameType", 0));
        open(intent);

        // The first group is the pack on disk, and its first frame is put on at once.
        Bitmap saved = save(".jpg");
        // A ratio of 2.0 comes from the 200 x 100 frame, not the square photo, so the frame sets
        // the saved size; green at the left edge is its border and blue in the middle is the photo
        // showing through its hole.
        assertEquals(2.0, (double) saved.getWidth() / saved.getHeight(), 0.02);
        assertColor(GREEN, saved, .02f, .5f);
        assertColor(BLUE, saved, .5f, .5f);

        // Back to the groups, the built-in ones, their second frame.
        click(R.id.hide_color_container);
        tapItem(editor, R.id.recyclerView_pattern, 2);
        tapItem(editor, R.id.recyclerView_color, 1);
        saved = save(".jpg");
        // The saved image is square within 2 px, and the border colour at the left edge is the one
        // this built-in frame is expected to have.
        assertEquals(saved.getWidth(), saved.getHeight(), 2);
        assertColor(Color.rgb(216, 73, 38), saved, .02f, .5f);
        assertColor(BLUE, saved, .5f, .5f);

        // A favourite on the home screen opens the editor with that built-in frame on.
        main = Robolectric.setupActivity(MainActivity.class);
        idle();
        // Favourite item 2 goes through the gallery before the editor opens, with frame type 0 in
        // the intent.
        tapItem(main, R.id.rcv_main_favorite_list, 2);
        intent = answerGallery(Uri.fromFile(photo(quadrants(120, 120, BLUE, BLUE, BLUE, BLUE))));
        assertEquals(0, intent.getIntExtra("selectedFrameType", -1));
        open(intent);
        saved = save(".jpg");
        assertColor(Color.rgb(216, 109, 38), saved, .02f, .5f);
        assertColor(BLUE, saved, .5f, .5f);
        // A two-finger turn of the photo that ends within four degrees of a right angle lands on it.
        assertEquals(-90, turn(88), 0);
        // The second turn starts from -90, so one more near-quarter turn lands on 180 or -180,
        // which is why only the size is compared.
        assertEquals(180, Math.abs(turn(88)), 0);

        // With a frame on, the transparency panel fades the photo inside it; the file is then a PNG.
        click(R.id.button_pip_blender);
        // Background bar at 128: the saved PNG's centre alpha must be within 3 of it, while the
        // frame border at x = 2 stays fully opaque.
        seek(R.id.skb_pip_background, 128);
        saved = save(".png");
        assertEquals(128, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 3);
        assertEquals(255, Color.alpha(saved.getPixel(2, saved.getHeight() / 2)));
    }

    @Test
    public void cameraShotIsOpenedUpright() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rlt_main_camera_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI, so the test writes the shot through the resolver instead of
        // a file path.
        assertEquals("content", output.getScheme());

        // The camera writes a landscape shot that its EXIF tag says to turn 90 degrees clockwise.
        File shot = write(new File(app.getCacheDir(), "shot.jpg"),
                encode(quadrants(300, 200, GREEN, BLUE, GREEN, BLUE), Bitmap.CompressFormat.JPEG));
        // The EXIF tag goes onto a cache copy first, since ExifInterface saves to a file path;
        // those bytes are then copied to the output URI.
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // No data intent comes back; the shot exists only at the output URI.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        open(shadowOf(main).getNextStartedActivity());

        // Width and height swap, 300 x 200 becoming 200 x 300, and the green left half ends up on
        // top and the blue right half at the bottom, which is a clockwise quarter turn.
        assertEquals(200, editor.photoBitmap.getWidth());
        assertEquals(300, editor.photoBitmap.getHeight());
        assertColor(GREEN, editor.photoBitmap, .5f, .2f);
        assertColor(BLUE, editor.photoBitmap, .5f, .8f);
    }

    private void stickerPack() throws Exception {
        // Writes the Cats pack under files/s: 1.bin solid magenta and 2.bin solid cyan, 80 x 80
        // PNGs made by recolouring one bitmap between writes.
        Bitmap magenta = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        File pack = new File(app.getFilesDir(), "s/Cats");
        write(new File(pack, "1.bin"), encode(magenta, Bitmap.CompressFormat.PNG));
        magenta.eraseColor(Color.CYAN);
        write(new File(pack, "2.bin"), encode(magenta, Bitmap.CompressFormat.PNG));
    }

    @Test
    public void stickerFromAPackOnDisk() throws Exception {
        stickerPack();
        main = Robolectric.setupActivity(MainActivity.class);
        // The sticker shop hands back the pack to use; then the photo is picked.
        main.onActivityResult(2911, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "Cats"));
        Intent intent = answerGallery(Uri.fromFile(photo(quadrants(200, 200, BLUE, BLUE, BLUE, BLUE))));
        // The pack named before the pick is passed on to the editor as selectedSticker.
        assertEquals("Cats", intent.getStringExtra("selectedSticker"));
        open(intent);

        // Cyan at the centre shows that item 1 put the pack's second sticker on, while a corner of
        // the photo stays blue.
        tapItem(editor, R.id.rcv_fragment_sticker_frame_pager, 1);
        Bitmap saved = save(".jpg");
        assertColor(Color.CYAN, saved, .5f, .5f);
        assertColor(BLUE, saved, .1f, .1f);
    }

    @Test
    public void typedTextIsDrawnIntoTheSavedImage() throws Exception {
        // An all-black photo, so any pixel with a bright red channel in the save comes from the
        // text.
        open(R.id.rlt_main_edit_btn, quadrants(200, 200, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK));
        click(R.id.button_pip_text);
        ((EditText) editor.findViewById(R.id.edt_text_editor)).setText("HELLO");
        click(R.id.btn_text_editor_done);

        Bitmap saved = save(".jpg");
        int white = 0;
        for (int y = 0; y < saved.getHeight(); y++)
            for (int x = 0; x < saved.getWidth(); x++)
                if (Color.red(saved.getPixel(x, y)) > 200)
                    white++;
        // More than 100 pixels with red above 200 count as drawn text, and the black corner shows
        // the text did not fill the whole image.
        assertTrue("white text pixels: " + white, white > 100);
        assertColor(Color.BLACK, saved, .05f, .05f);
    }

    @Test
    public void filtersAreAppliedToTheSavedImage() throws Exception {
        // A flat grey of 200 makes the expected result the same at any pixel away from the light.
        int grey = Color.rgb(200, 200, 200);
        open(R.id.rlt_main_edit_btn, quadrants(64, 64, grey, grey, grey, grey));
        // Recreated, the editor takes up the adjustments screen it had.
        editor = editorController.recreate().get();
        idle();
        click(R.id.button_pip_adj);
        // Light 1 (an orange disc in the middle, screened) and texture 1 (grey 128, multiplied).
        click(R.id.button_light);
        settle();
        click(R.id.button_apply_filter);
        click(R.id.button_texture);
        tapItem(editor, R.id.texture_RecyclerView, 1);
        settle();
        click(R.id.button_apply_filter);
        click(R.id.button_apply_filter);
        settle();

        Bitmap saved = save(".jpg");
        // At the corner only the texture acts: 200 x 128 / 255 is about 100; the centre also gets
        // the orange light screened on top.
        assertColor(Color.rgb(100, 100, 100), saved, .02f, .02f);
        assertColor(Color.rgb(128, 115, 107), saved, .5f, .5f);
    }

    /**
     * A fixed wait of 50 rounds of a 10 ms sleep plus an idle, about half a second, for work that
     * does not finish within one idle; it checks nothing itself.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void cropInEachMode() throws Exception {
        open(R.id.rlt_main_edit_btn, quadrants(1200, 1000, RED, GREEN, BLUE, YELLOW));
        // Modes run button2 to button11 and then button1; ratios[i] is the width-to-height ratio
        // each should give, and button1 is expected to leave the 16:9 shape from button11
        // unchanged.
        int[] buttons = {R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button1};
        float[] ratios = {1, 2, 1 / 2f, 3 / 2f, 2 / 3f, 4 / 3f, 3 / 4f, 4 / 5f, 5 / 7f, 16 / 9f, 16 / 9f};
        for (int i = 0; i < buttons.length; i++) {
            // Each round reopens the crop panel and works on the photo as the round before left
            // it.
            click(R.id.button_pip_crop);
            click(buttons[i]);
            click(R.id.button_apply_action);
            int w = editor.photoBitmap.getWidth(), h = editor.photoBitmap.getHeight();
            // The crop screen shows the filter's preview, which is redrawn from the cropped photo.
            for (int t = 0; t < 500 && (editor.previewBitmap.getWidth() != w || editor.previewBitmap.getHeight() != h); t++) {
                Thread.sleep(10);
                idle();
            }
            // Width must be ratios[i] times height within 2 px: for mode 3, at 3/2, a 600 px tall
            // result must be 900 px wide, give or take 2.
            assertEquals("mode " + i + ": " + w + "x" + h, ratios[i] * h, w, 2);
        }
        Bitmap saved = save(".jpg");
        assertEquals(16 / 9f, (float) saved.getWidth() / saved.getHeight(), 0.05);
    }

    @Test
    public void rotateFlipResetBlurAndTransparency() throws Exception {
        open(R.id.rlt_main_edit_btn, quadrants(200, 200, RED, GREEN, BLUE, YELLOW));
        click(R.id.button_pip_layout);
        // A right turn moves each colour one quadrant clockwise: bottom-left blue to top-left, red
        // to top-right, yellow to bottom-left, green to bottom-right.
        click(R.id.button_straighten_rotate_right);
        assertQuadrants(save(".jpg"), BLUE, RED, YELLOW, GREEN);

        click(R.id.nocrop_center);
        click(R.id.button_straighten_rotate_left);
        click(R.id.button_straighten_flip_horizontal);
        // The expected colours show nocrop_center undid the earlier turn: from the original, a
        // left turn gives GREEN, YELLOW, RED, BLUE and the horizontal flip then YELLOW, GREEN,
        // BLUE, RED.
        assertQuadrants(save(".jpg"), YELLOW, GREEN, BLUE, RED);

        click(R.id.nocrop_center);
        // Reset again, only a vertical flip: the rows swap, giving BLUE, YELLOW, RED, GREEN.
        click(R.id.button_straighten_flip_vertical);
        click(R.id.button_pip_blur);
        seek(R.id.pip_blur_seek_bar, 100);
        // The blur bar at 100 makes the label read 25.
        assertEquals("25", ((TextView) editor.findViewById(R.id.pip_blur_text_view)).getText().toString());
        Bitmap blurred = save(".jpg");
        assertQuadrants(blurred, BLUE, YELLOW, RED, GREEN);
        // Near the middle line the blue and yellow halves run into each other.
        int c = blurred.getPixel(blurred.getWidth() * 47 / 100, blurred.getHeight() / 4);
        assertTrue(String.format("#%08x", c), Color.red(c) > 40 && Color.blue(c) > 40);

        click(R.id.button_pip_blender);
        // The foreground bar at 128 fades the photo itself, so the file is a PNG and a quadrant
        // pixel's alpha is 128 within 3.
        seek(R.id.skb_pip_foreground, 128);
        Bitmap faded = save(".png");
        assertEquals(128, Color.alpha(faded.getPixel(faded.getWidth() / 4, faded.getHeight() / 4)), 3);
    }

    @Test
    public void eraseAStickerWithUndoRedoAndSetItsOpacity() throws Exception {
        stickerPack();
        open(R.id.rlt_main_edit_btn, quadrants(200, 200, BLUE, BLUE, BLUE, BLUE));
        click(R.id.button_pip_sticker);
        tapItem(editor, R.id.rcv_fragment_sticker_frame_pager, 0);
        View stickers = editor.findViewById(R.id.sticker_view_container);
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        // A tap down and up at the centre of the sticker layer is expected to select the sticker
        // and show its edit bar.
        touch(stickers, MotionEvent.ACTION_DOWN, cx, cy);
        touch(stickers, MotionEvent.ACTION_UP, cx, cy);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fl_sticker_edit).getVisibility());

        click(R.id.btn_sticker_eraser);
        brush(R.id.btn_sticker_eraser_size, 20);
        brush(R.id.btn_sticker_eraser_hardness, 100);
        View eraser = ((android.view.ViewGroup) editor.findViewById(R.id.fl_eraser_sticker)).getChildAt(0);
        // A horizontal stroke 120 px wide through the centre, in three events on the eraser view.
        touch(eraser, MotionEvent.ACTION_DOWN, cx - 60, cy);
        touch(eraser, MotionEvent.ACTION_MOVE, cx, cy);
        touch(eraser, MotionEvent.ACTION_UP, cx + 60, cy);
        // The stroke enables undo; after undo only redo is enabled, and redo puts the stroke back.
        assertTrue(editor.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(R.id.btn_eraser_undo);
        assertTrue(editor.findViewById(R.id.btn_eraser_redo).isEnabled());
        assertFalse(editor.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(R.id.btn_eraser_redo);
        drawScreen();
        click(R.id.btn_eraser_sticker_done);

        click(R.id.btn_sticker_transparent);
        SeekBar opacity = editor.findViewById(R.id.seekbar_sticker_opacity);
        // Unlike seek, no stop-tracking call is made here; only setProgress, then the done button.
        opacity.setProgress(128);
        click(R.id.btn_transparent_sticker_done);

        Bitmap saved = save(".jpg");
        // Down the middle: photo, sticker (half magenta over blue), the erased stroke, sticker, photo.
        StringBuilder runs = new StringBuilder("b");
        for (int y = 0; y < saved.getHeight(); y++) {
            int red = Color.red(saved.getPixel(saved.getWidth() / 2, y));
            // The red channel down the centre column picks a letter: 101 to 155 is half magenta
            // over blue ('m'), under 30 is blue ('b'), and anything else repeats the last letter
            // so edges add no runs; equal neighbours collapse into one.
            char c = red > 100 && red < 156 ? 'm' : red < 30 ? 'b' : runs.charAt(runs.length() - 1);
            if (runs.charAt(runs.length() - 1) != c)
                runs.append(c);
        }
        // bmbmb reads photo, sticker, the erased stroke showing photo, sticker, photo.
        assertEquals("bmbmb", runs.toString());
    }

    /** Sets the eraser's brush size or hardness in its dialog. */
    private void brush(int button, int value) {
        // The latest dialog is the setting dialog this button opened; its seek bar value is
        // applied by its done button.
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(value);
        dialog.findViewById(R.id.btn_done).performClick();
        idle();
    }

    @Test
    public void discardLeavesNothingWritten() throws Exception {
        open(R.id.rlt_main_edit_btn, quadrants(100, 100, RED, RED, RED, RED));
        // Back asks first, and the negative answer keeps the editor open.
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());

        click(R.id.button_cancel_pip_image);
        // The cancel button asks again, and the positive answer finishes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        // Passes when the folder is missing or empty.
        assertFalse(savedDir.exists() && savedDir.list().length > 0);
    }

    @Test
    public void anImageThatWontDecodeClosesTheEditor() throws Exception {
        // Plain text under a .jpg name, so the image cannot be decoded.
        File broken = write(new File(app.getCacheDir(), "broken.jpg"), "not an image".getBytes());
        open(pick(R.id.rlt_main_edit_btn, Uri.fromFile(broken)));
        assertEquals(app.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void noGalleryOrCameraAppGivesAToast() {
        // checkActivities(true) makes a start with no matching activity fail, as on a device with
        // no gallery or camera app.
        shadowOf(app).checkActivities(true);
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rlt_main_edit_btn).performClick();
        assertEquals(app.getString(R.string.save_image_lib_no_gallery), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.rlt_main_camera_btn).performClick();
        assertEquals(app.getString(R.string.photo_activity_no_camera), ShadowToast.getTextOfLatestToast());
        // Neither click leaves a started activity queued.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private boolean galleryOpened() {
        // Drains every started activity of main and reports whether any was a chooser; the queue
        // is empty afterwards.
        boolean opened = false;
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity())
            opened |= Intent.ACTION_CHOOSER.equals(i.getAction());
        return opened;
    }

    @Test
    public void storagePermissionDeniedStopsThePickAndTheSave() throws Exception {
        shadowOf(app).denyPermissions(WRITE);
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rlt_main_edit_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        // The request's own code and permissions are passed back with the denial, as the system
        // would.
        main.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(galleryOpened());
        // Asked again and granted, the gallery opens.
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rlt_main_edit_btn).performClick();
        // Granted before the result arrives, so any recheck of the permission also sees it.
        shadowOf(app).grantPermissions(WRITE);
        main.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(galleryOpened());

        // In the editor, a denied save writes nothing and opens no save screen.
        open(R.id.rlt_main_edit_btn, quadrants(100, 100, RED, RED, RED, RED));
        // Revoked only after the editor opened, so only the save asks.
        shadowOf(app).denyPermissions(WRITE);
        click(R.id.button_save_pip_image);
        request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        // Emptied so the final check sees only starts caused by the denied result.
        shadowOf(editor).clearNextStartedActivities();
        editor.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Waits about half a second in case a save was still under way.
        settle();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(savedDir.exists() && savedDir.list().length > 0);
    }
}
