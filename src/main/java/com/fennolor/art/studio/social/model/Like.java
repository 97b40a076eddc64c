/*
 * Records one like with its author and a timestamp kept as a one-entry map under "value". Written
 * with a server timestamp placeholder and read back through getDateTime.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.social.data.CommonUtils;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Like {
    public Map<String, Object> dateTime = new HashMap<>();
    public String authorId;
    private static final String DATETIME_VALUE = "value";

    @Exclude
    public long getDateTime() {
        // Excluded so the mapper ignores this getter and serializes the dateTime field as a map.
        return CommonUtils.getLongValue(dateTime, DATETIME_VALUE);
    }

    public Like() {

    }

    public Like(Map<String, String> timeStamp, String authorId) {
        dateTime.put(DATETIME_VALUE, timeStamp);
        this.authorId = authorId;
    }

    @Exclude
    public static Map<String, Object> getDateTime(Map<String, String> timeStamp){
        Map<String, Object> result = new HashMap<>();
        result.put(DATETIME_VALUE, timeStamp);
        return result;
    }
}
