package com.fennolor.art.studio.model;

/**
 * Read-only name and count pair; neither field is set in this class.
 */
public class NamedCount {
    private String name;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    private int count;
}
