/*
 * Stores whether a hashtag is hidden on the main screen, and builds the matching one-key update
 * map.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class HashTagInMain {
    public boolean hide;
    private static final String HASH_TAG_HIDE_PROPERTIES ="hide";

    public HashTagInMain(boolean hide) {
        this.hide = hide;
    }

    public HashTagInMain() {
    }

    /**
     * Uses the argument, not the instance field; for example, toMap(true) gives {"hide": true}
     * whatever this.hide holds.
     */
    public Map<String, Object> toMap(boolean hide) {
        Map<String, Object> data = new HashMap<>();
        data.put(HASH_TAG_HIDE_PROPERTIES, hide);
        return data;
    }
}
