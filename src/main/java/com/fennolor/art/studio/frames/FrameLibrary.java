/*
 * Static catalogue of frame resources. When the class is initialised, one list is filled with six
 * favourite demo drawables and another with thirty numbered frame drawables, each wrapped in a
 * StickerInfo. A fixed array holds the two drawables shown before the pack's frames: the no-frame
 * entry and the pack title. The list fields are final references but hold mutable ArrayLists, so
 * every caller shares the same instances and any change one caller makes is seen by all.
 */
package com.fennolor.art.studio.frames;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.eraser.StickerInfo;

import java.util.ArrayList;
import java.util.List;

public class FrameLibrary {

    public final static List<StickerInfo> emptyFrames = null;

    /**
     * Both lists are filled once, in the static blocks below, when the class is first loaded;
     * entries keep the order in which they are added there, so an index into a list always picks
     * the same resource.
     */
    public final static List<StickerInfo> favouriteFrames = new ArrayList<StickerInfo>();
    public final static List<StickerInfo> frames = new ArrayList<StickerInfo>();

    static {
        // Six favourite demo entries, at indexes 0 to 5 in the order added.
        favouriteFrames.add(new StickerInfo(R.drawable.favourite_demo_man_suit_photo_editor_001));
        favouriteFrames.add(new StickerInfo(R.drawable.favourite_demo_man_suit_photo_editor_002));
        favouriteFrames.add(new StickerInfo(R.drawable.favourite_demo_man_suit_photo_editor_003));
        favouriteFrames.add(new StickerInfo(R.drawable.favourite_demo_man_suit_photo_editor_004));
        favouriteFrames.add(new StickerInfo(R.drawable.favourite_demo_man_suit_photo_editor_005));
        favouriteFrames.add(new StickerInfo(R.drawable.favourite_demo_man_suit_photo_editor_006));

    }

    static {
        // Thirty frames, numbered 001 through 030, stored at indexes 0 to 29 in that order.
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_001));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_002));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_003));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_004));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_005));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_006));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_007));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_008));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_009));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_010));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_011));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_012));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_013));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_014));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_015));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_016));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_017));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_018));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_019));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_020));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_021));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_022));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_023));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_024));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_025));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_026));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_027));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_028));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_029));
        frames.add(new StickerInfo(R.drawable.frame_man_suit_photo_editor_030));

    }

    /** The no-frame entry first, then the pack title. */
    public final static int[] defaultDrawables = new int[]{
            R.drawable.no_pattern_frame,
            R.drawable.frame_default_pack_title
    };
}
