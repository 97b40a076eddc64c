package com.fennolor.art.studio.security;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.model.ResourcePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hidden strings are not decoded: every reader gets them exactly as the code gives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignatureHasherTest {

    @Test
    public void hiddenStringsComeBackAsGiven() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("k6nV8jXhG0VxHzrxEk9sug==", AdKeys.getPrimaryKey(context));
        assertEquals("q20uwU+Gs1MzHQoEZPgiVUib7h8oh4Tn2EVOcBWnQRNM5vkELTktysuzaIKwC7Fcf7l78WIWr79RgimP146sRqRYgUDE9fzqEUljLZG0Hts=",
                ResourcePaths.getBaseDir(context));
        assertEquals("any value", SignatureHasher.getInstance().encrypt(context, "any value"));
    }
}
