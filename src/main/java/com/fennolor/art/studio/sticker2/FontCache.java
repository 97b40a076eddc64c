/*
 * Loads each typeface from app assets once per name and returns the cached instance afterward,
 * with all access synchronized on the table. A null or empty name returns null. A load that throws
 * is not cached, so that call returns null and the next call for the name tries again.
 */
package com.fennolor.art.studio.sticker2;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    /**
     * Keyed by asset path; entries are never removed.
     */
    private static final Hashtable<String, Typeface> typefaces = new Hashtable<>();

    public static Typeface getTypeface(Context context, String fontname) {
        synchronized (typefaces) {
            Typeface tf;
            if (fontname == null || fontname.length() == 0 || fontname.compareTo("") == 0) {
                tf = null;
            } else {
                if (!typefaces.containsKey(fontname)) {
                    try {
                        Typeface t = Typeface.createFromAsset(
                                context.getAssets(), fontname);

                        typefaces.put(fontname, t);
                    } catch (Exception e) {
                    }
                }
                tf = typefaces.get(fontname);
            }
            return tf;
        }
    }
}
