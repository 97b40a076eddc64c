package com.fennolor.art.studio.sticker2;

/**
 * Receives the text sticker that was selected.
 */
public interface SelectionListener {
	/**
	 * Called with the text sticker data that was selected.
	 */
	void onSelected(TextStickerData textStickerData);
}
