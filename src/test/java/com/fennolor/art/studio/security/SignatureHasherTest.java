package com.fennolor.art.studio.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.social.data.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The premium check fails closed: the cipher answers no value, so no stored flag passes and nothing hidden is read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignatureHasherTest {

    @Test
    public void aStoredPlainTrueLeavesTheDeviceUnverified() {
        Context context = RuntimeEnvironment.getApplication();
        // A plain "true" stored under DeviceId in the app's preferences must not count as
        // verified.
        context.getSharedPreferences("CreativeArtStudio", Context.MODE_PRIVATE).edit().putString("DeviceId", "true").commit();
        assertFalse(AppPreferences.isDeviceVerified(context));
        // An unverified device gets no primary ad key.
        assertNull(AdKeys.getPrimaryKey(context));
    }
}
