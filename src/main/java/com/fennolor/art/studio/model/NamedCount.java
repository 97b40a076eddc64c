package com.fennolor.art.studio.model;

/**
 * Read-only name and count pair; neither field is set in this class.
 */
public class NamedCount {
    private String name;

    public String getSticker() {
        return name;
    }

    public int getPosition() {
        return count;
    }

    private int count;
}
