/*
 * Holds one leaderboard tab as stored in Firebase Realtime Database: header, description, ranked
 * users, a type, and a timestamp kept as a one-entry map under "value".
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class LeaderBoardTab {
    public Map<String, Object> dateTime = new HashMap<>();
    public String header;
    public String description;
    public List<UserForLeaderBoard> list = new ArrayList<>();
    public int type;
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_FOLLOWER = 2;
    @Exclude
    private boolean isSelected;
    private static final String VALUE = "value";

    public LeaderBoardTab() {
    }

    public LeaderBoardTab(Map<String, String> dateTime, String header, String description, List<UserForLeaderBoard> list, int type) {
        // The given map, such as a server timestamp placeholder, is nested under "value".
        this.dateTime.put(VALUE, dateTime);
        this.header = header;
        this.description = description;
        this.list = list;
        this.type = type;
    }

    @Exclude
    public boolean isSelectedTab() {
        return isSelected;
    }

    @Exclude
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Exclude
    public void setDateTime(long timeStamp){
        // Stores the number as a decimal string under "value", for example 42 becomes "42", where
        // the constructor stores a map there.
        this.dateTime.put(VALUE, ""+timeStamp);
    }

}
