package com.fennolor.art.studio.eraser;

import android.content.Context;

/**
 * Sticker tabs bundled in the app as resource ids, one int[] per tab, with a parallel tab
 * descriptor (name = tab title, isEnabled = dark background). The app bundles no theme sticker
 * sets, so both tables are empty and no tab is added.
 */
public class ThemeStickerSource {

    /**
     * Empty, so no tab is added; getThemeTabs must stay the same length, index for index.
     */
    public static int[][] getThemeStickerIds() {
        return new int[0][];
    }

    public static BrushSettings[] getThemeTabs(Context context) {
        return new BrushSettings[0];
    }
}
