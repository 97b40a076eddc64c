/*
 * Builds a zip4j archive with standard encryption under the same password later passed to
 * ZipExtractTask as the digest, runs the task and reads its callback. The extract helper turns the
 * asynchronous task into a blocking call by polling the main looper until the listener fires. The
 * test checks the unpacked file list, the content length and that the archive is kept, then that a
 * missing archive reports failure.
 */
package com.fennolor.art.studio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** A downloaded pack archive, locked with the signature digest, is unpacked into its folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipExtractTaskTest {

    /**
     * Returns the list from onSuccess, or null from onFailure; the task receives the digest, the
     * folder path with a trailing separator, and the archive name.
     */
    private static List<String> extract(String digest, File dir, String zipName) throws Exception {
        final List<List<String>> result = new ArrayList<>();
        ZipExtractTask task = new ZipExtractTask();
        // A fresh unset flag, so the task is not cancelled.
        task.setCancelFlag(new AtomicBoolean(false));
        task.setCallback(new ZipExtractTask.ResultListener() {
            @Override
            public void onSuccess(List<String> paths) {
                result.add(paths);
            }

            @Override
            public void onFailure() {
                result.add(null);
            }
        });
        task.execute(digest, dir.getAbsolutePath() + File.separator, zipName);
        // At most 500 rounds, 10 ms apart (about 5 seconds), idling the main looper each round so
        // the callback posted there can run.
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one callback must have fired, so a timeout or a double report fails here.
        assertEquals(1, result.size());
        return result.get(0);
    }

    @Test
    public void packUnzipsWithTheDigestAndAMissingArchiveFails() throws Exception {
        // mkdirs returns false if the folder already exists, so this also asserts a fresh start.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s/Cats");
        assertTrue(dir.mkdirs());
        // Four known bytes, so the extracted file's length can be checked.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("digest-of-signature");
        new ZipFile(new File(dir, "Cats.io")).addFile(source, parameters);

        List<String> paths = extract("digest-of-signature", dir, "Cats.io");
        assertNotNull(paths);
        // The entry 1.png comes out as 1.bin, and the list holds only its absolute path.
        assertEquals(Collections.singletonList(new File(dir, "1.bin").getAbsolutePath()), paths);
        assertEquals(4, new File(dir, "1.bin").length());
        // The archive itself stays in place after extraction.
        assertTrue(new File(dir, "Cats.io").exists());

        // A name with no file behind it ends in onFailure, seen here as null.
        assertEquals(null, extract("digest-of-signature", dir, "Missing.io"));
    }
}
