package com.fennolor.art.studio.eraser;

/**
 * Callbacks from the sticker picker for choosing a sticker, choosing a pack and a pack download
 * that finished.
 */
public interface StickerListener {
    void onStickerSelected(StickerInfo sticker, int selectedIndex);
    void onPackSelected(String zipFile);
    void onPackDownloaded(int position);

    /**
     * A downloaded pack was deleted; hosts that list packs refresh them.
     */
    default void onStickerDeleted(String name) {
    }
}
