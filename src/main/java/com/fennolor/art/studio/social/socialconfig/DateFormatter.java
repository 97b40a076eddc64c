package com.fennolor.art.studio.social.socialconfig;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Time labels for posts, comments and notifications.
 */
public class DateFormatter {

    /**
     * An absolute date and time in the device's locale.
     */
    public static String formatDate(long millis) {
        // A new formatter is built on each call, so it uses the locale and time zone current at
        // that moment.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    /**
     * Relative text such as "5 minutes ago", measured from now.
     */
    public static CharSequence format(Context context, long millis) {
        // Minutes are the finest unit shown. A time in the future reads as "in N minutes".
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
