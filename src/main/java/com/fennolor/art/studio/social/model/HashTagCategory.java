/*
 * Describes a hashtag category stored in Firebase Realtime Database: its name, image, tags, type
 * and home-screen flag, plus a local selection state that is not stored.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class HashTagCategory {
    public String name;
    public String imageUrl;
    public List<String> hashTagList = new ArrayList<>();
    public int type; //0 = any category, 1 = specific
    public boolean showInHome;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_SPECIFIC = 1;
    /**
     * Client-only selection state, kept out of the stored data.
     */
    @Exclude
    private boolean isSelected;

    public HashTagCategory() {
    }

    /**
     * The list is kept as passed, replacing the empty default.
     */
    public HashTagCategory(String name, String imageUrl, List<String> hashTagList, int type, boolean showInHome) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.hashTagList = hashTagList;
        this.type = type;
        this.showInHome = showInHome;
    }

    @Exclude
    public boolean isItemSelected() {
        return isSelected;
    }

    @Exclude
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
