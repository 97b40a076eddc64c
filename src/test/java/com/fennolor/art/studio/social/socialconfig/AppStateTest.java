package com.fennolor.art.studio.social.socialconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.social.model.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** Upload limits come from the remote config when it sets them, else from Config's defaults. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AppStateTest {

    @After
    public void clearConfig() {
        // config is static, so it is cleared to keep later tests free of it.
        AppState.config = null;
    }

    @Test
    public void uploadLimitIsTheConfigValueOrTheDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        try (RandomAccessFile file = new RandomAccessFile(photo, "rw")) {
            // 2,000,000 bytes is above the 1.5 MiB photo default (1,572,864) and below 50 MiB
            // (52,428,800).
            file.setLength(2000000);
        }

        // No config: 1.5 MiB for photos, 50 MiB for GIFs.
        assertFalse(MediaUtils.isUploadSizeValid(photo, context, false));
        assertTrue(MediaUtils.isUploadSizeValid(photo, context, true));

        AppState.config = new Config();
        // 3,000,000 admits the file as a photo, and 1,000,000 rejects it as a GIF.
        AppState.config.maxLengthUploadImage = 3000000;
        AppState.config.maxLengthUploadGifImage = 1000000;
        assertTrue(MediaUtils.isUploadSizeValid(photo, context, false));
        assertFalse(MediaUtils.isUploadSizeValid(photo, context, true));

        // A config that leaves a limit unset (0) falls back to the default.
        AppState.config.maxLengthUploadImage = 0;
        // The limit is back to 1,572,864, which 2,000,000 exceeds.
        assertFalse(MediaUtils.isUploadSizeValid(photo, context, false));
    }
}
