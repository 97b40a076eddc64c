package com.fennolor.art.studio.model;

/**
 * Read-only sticker name and position pair; neither field is set in this class.
 */
public class NamedCount {
    private String sticker;

    public String getSticker() {
        return sticker;
    }

    public int getPosition() {
        return position;
    }

    private int position;
}
