/*
 * Feeds ImageChooser.handleResult three results: a content URI whose stream is registered with the
 * shadow resolver, a file URI, and an intent with no data. The listener counts how many selections
 * it reports, and imagePath is checked for each result.
 */
package com.fennolor.art.studio.share.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** A picked image reaches the editor as a file path it can read, whatever the picker returned. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageChooserTest {

    @Test
    public void contentResultIsCopiedToAReadableFileAndFileResultIsUsedInPlace() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int[] selected = {0};
        ImageChooser chooser = new ImageChooser(activity);
        chooser.setListener(() -> selected[0]++);

        // Any bytes will do here; the check is only that the copy holds exactly these bytes.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5};
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(image));
        chooser.handleResult(new Intent().setData(content));

        assertEquals(1, selected[0]);
        // The content result is copied to a file, and imagePath points at that copy.
        assertArrayEquals(image, Files.readAllBytes(new File(chooser.imagePath).toPath()));

        // camera.jpg is never written; a file result is taken by its path alone.
        File picked = new File(activity.getCacheDir(), "camera.jpg");
        chooser.handleResult(new Intent().setData(Uri.fromFile(picked)));
        assertEquals(2, selected[0]);
        assertEquals(picked.getAbsolutePath(), chooser.imagePath);

        // An intent without data must not call the listener, so the count stays at 2.
        chooser.handleResult(new Intent());
        assertEquals(2, selected[0]);
    }
}
