package com.fennolor.art.studio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups image ids, orientations and labels under one bucket id, title and cover id. The three
 * lists start empty and are handed out live by their getters, so callers fill them in place.
 */
public class ImageGroup {
    List<Long> ids = new ArrayList<Long>();
    List<Integer> orientations = new ArrayList<Integer>();
    List<String> labels = new ArrayList<String>();
    int bucketId;
    String title;
    long coverId;
    private List<ImageItem> items;

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * Stays null until setItems is called; nothing here creates the list.
     */
    public List<ImageItem> getItems() {
        return items;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    public long getCoverId() {
        return coverId;
    }

    public void setCoverId(long coverId) {
        this.coverId = coverId;
    }

    public List<Long> getIds() {
        return ids;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Integer> getOrientations() {
        return orientations;
    }

    public List<String> getLabels() {
        return labels;
    }
}
