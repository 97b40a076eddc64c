package com.fennolor.art.studio.share;

import android.content.Context;

import cas.man.suit.photo.editor.R;

/**
 * The images FilterFragment blends over the photo and shows in its two lists. Position 0 of each
 * list is "none". The light list (overlay position) shows overlayIconIds and blends textureResIds;
 * the texture list (texture position) shows textureIconIds and blends overlayResIds with the mode
 * that blendFilters gives for that position.
 */
public class EffectResources {

    /** Blend kinds of the texture list: SCREEN, MULTIPLY and OVERLAY in FilterFragment.drawTexture. */
    public static final int screenFilter = 0;
    public static final int multiplyFilter = 1;
    public static final int overlayFilter = 2;

    /**
     * Index 0 of each table is the "none" image, matching list position 0.
     */
    private static final int[] lights = {R.drawable.effect_none, R.drawable.effect_light_1,
            R.drawable.effect_light_2, R.drawable.effect_light_3};
    private static final int[] textures = {R.drawable.effect_none, R.drawable.effect_texture_1,
            R.drawable.effect_texture_2, R.drawable.effect_texture_3};

    /**
     * Aliases, not copies: each pair below is the same array, so writing one changes the other.
     */
    public static final int[] overlayIconIds = lights;
    public static final int[] textureResIds = lights;
    public static final int[] textureIconIds = textures;
    public static final int[] overlayResIds = textures;
    /**
     * One mode per texture position, so its length must match textures.
     */
    public static final int[] blendFilters = {screenFilter, multiplyFilter, overlayFilter, screenFilter};

    /** Items past a list's premium start render only when unlocked (FilterFragment.setUnlocked). */
    public static boolean unlocked = false;

    /** The tables above are static; there is nothing to load ahead. */
    public static void init(Context context) {
    }

    /** Bytes the heap can still grow by. */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free; max 256 MB, total 100 MB and free 20 MB leave 176 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public interface EffectChangeListener {
        void onEffectChanged();
    }

    public interface EffectLoader {
        void load();
    }

    public interface EffectSaver {
        void save();
    }
}
