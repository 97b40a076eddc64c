package com.fennolor.art.studio.eraser;

/**
 * Callbacks from the sticker picker for choosing a sticker, choosing a pack and changing opacity.
 */
public interface StickerListener {
    void onStickerSelected(StickerInfo sticker, int selectedIndex);
    void onPackSelected(String zipFile);
    void onOpacityChanged(int opacity);

    /**
     * A downloaded pack was deleted; hosts that list packs refresh them.
     */
    default void onStickerDeleted(String name) {
    }
}
