package com.fennolor.art.studio.social.model;

import com.google.firebase.database.d_2;
import com.google.firebase.database.f;

import java.util.ArrayList;
import java.util.List;

/**
 * type uses TYPE_ALL or TYPE_SPECIFIC. The selection flag is UI state and is not stored.
 */
@f
public class HashTagCategory {
    public String name;
    public String imageUrl;
    public List<String> hashTagList = new ArrayList<>();
    public int type; //0 = any category, 1 = specific
    public boolean showInHome;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_SPECIFIC = 1;
    @d_2
    private boolean isSelected;

    public HashTagCategory() {
    }

    public HashTagCategory(String name, String imageUrl, List<String> hashTagList, int type, boolean showInHome) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.hashTagList = hashTagList;
        this.type = type;
        this.showInHome = showInHome;
    }

    @d_2
    public boolean isItemSelected() {
        return isSelected;
    }

    @d_2
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
