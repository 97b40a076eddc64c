/*
 * Static helpers shared by the social data code: reading Long values out of Firebase-style maps,
 * shortening large counts with K, M, B or T suffixes, list membership tests, GIF detection by file
 * name and tag normalization. upgradeUserVersion writes a one-step user record upgrade through
 * UserService. fillTagMap fills a tag map from a category in chunks and returns the index where it
 * stopped, so a caller can resume from there.
 */
package com.fennolor.art.studio.social.data;

import android.text.TextUtils;

import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.ServerValue;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CommonUtils {

    /**
     * Missing keys and null values give 0. Any other value must be a Long, because the cast throws
     * ClassCastException for other number types.
     */
    public static long getLongValue(Map<String, Object> map, String key) {
        return map.containsKey(key) && (map.get(key) != null) ? (Long) map.get(key) : 0;
    }

    private static char[] abbreviationSuffixes = new char[]{'K', 'M', 'B', 'T'};

    /**
     * Counts under 5000 print as whole numbers with any fraction dropped; larger ones go to
     * formatCountScaled, starting at the K suffix.
     */
    public static String formatCount(double count) {
        if (count < 5000) {
            return "" + (int) count;
        } else {
            return formatCountScaled(count, 0);
        }
    }

    /**
     * Truncates to one decimal place by dividing as a long by 100 and then by 10. For 12345 that
     * gives 123, then 12.3, so "12.3K". For 5000 it gives 5.0, printed as "5K" because whole
     * values drop the decimal. A result of 1000 or more recurses with the next suffix: 1500000
     * gives 1500.0 and then 1.5, so "1.5M". Past T there is no further suffix in the array.
     */
    private static String formatCountScaled(double count, int index) {
        double scaledCount = (long) count / 100;
        scaledCount /= 10.0D;
        if (scaledCount < 1000) {
            if (scaledCount % 1 == 0) {
                return (long) scaledCount + "" + abbreviationSuffixes[index];
            } else {
                return scaledCount + "" + abbreviationSuffixes[index];
            }
        } else {
            index = index + 1;
            return formatCountScaled(scaledCount, index);
        }
    }

    public static boolean containsExact(String text, List<String> list) {
        for (String s : list) {
            if (text.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsIgnoreCase(String text, List<String> list) {
        for (String s : list) {
            if (text.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsInteger(Integer value, List<Integer> intList) {
        for (Integer item : intList) {
            if (Objects.equals(item, value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The content type is guessed from the name's file extension only; nothing is fetched, so
        // a GIF served under another extension gives false.
        String type = URLConnection.guessContentTypeFromName(url);
        return type != null && type.equalsIgnoreCase("image/gif");
    }

    /**
     * Returns a new list of lowercased, trimmed tags in first-seen order. Null or empty entries
     * are skipped, and a tag equal, ignoring case, to one already kept is dropped, so ["Art",
     * "ART", "cat"] gives ["art", "cat"].
     */
    public static List<String> normalizeTags(List<String> hashTagList) {
        List<String> refinedList = new ArrayList<>();
        for (String hashTag : hashTagList) {
            // skip empty and duplicate tags
            if (!TextUtils.isEmpty(hashTag) && !containsIgnoreCase(hashTag, refinedList)) {
                hashTag = hashTag.toLowerCase();
                refinedList.add(hashTag.trim());
            }
        }
        return refinedList;
    }

    /**
     * Only users below version code 14 are changed. The local object and the remote record both
     * get code 14, name "2.9.0" and a lastLogin entry holding the server timestamp placeholder,
     * which the database replaces with its own time when it writes.
     */
    public static void upgradeUserVersion(User user) {
        if (user != null) {
            Map<String, Object> map = new HashMap<>();
            // if version update, to update users
            if (user.versionCode < 14) {
                user.versionCode = 14;
                user.versionName = "2.9.0";
                // upgrade user
                map.put("versionCode", 14);
                map.put("versionName", "2.9.0");
                user.setLoginTime(ServerValue.TIMESTAMP);

                Map<String, Object> loginMap = new HashMap<>();
                loginMap.put("value", ServerValue.TIMESTAMP);
                map.put("lastLogin", loginMap);

                UserService.updateUser(user.userId, map);
            }
        }
    }

    /**
     * Tags are added as keys with null values, so duplicates collapse. After the optional category
     * name, tags are taken from index onward until the map holds count / 2 entries or the list
     * runs out. Example: an empty map, count 6, name "Art" not in the list, tags [a, b, c, d] and
     * index 0 give {Art, a, b} and return 2. A tag already in the map does not raise the size, so
     * the loop moves past it to the next tag.
     */
    public static int fillTagMap(boolean includeCategoryName, HashTagCategory category, Map<String, String> tagMap, int count, int index) {
        // category.name is added as a tag when it is not already in the category's list
        if (!includeCategoryName || containsIgnoreCase(category.name, category.hashTagList)) {
            includeCategoryName = false;
        } else {
            tagMap.put(category.name, null);
        }
        int size = tagMap.size();
        while (size < count / 2 && index < category.hashTagList.size()) {
            tagMap.put(category.hashTagList.get(index), null);
            index = index + 1;
            size = tagMap.size();
        }
        return index;
    }
}
