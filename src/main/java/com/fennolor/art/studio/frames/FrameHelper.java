/*
 * Holds shared static state for frames, a list of NamedCount entries and a flag that records
 * whether it was loaded, next to static helpers for sticker ids and frame tabs.
 */
package com.fennolor.art.studio.frames;

import android.content.Context;

import com.fennolor.art.studio.eraser.BrushSettings;
import com.fennolor.art.studio.model.NamedCount;

import java.util.List;

public class FrameHelper {

    public static List<NamedCount> frameList;
    public static boolean loaded = false;

    public static int[][] buildStickerIdTable(){
        return null;
    }

    public static BrushSettings[] loadFrameTabs(Context context) {
        return null;
    }

}
