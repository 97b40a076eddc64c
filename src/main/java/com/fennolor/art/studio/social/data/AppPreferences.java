/*
 * Stores small app settings, counters and flags as key/value pairs in one private
 * SharedPreferences file named "CreativeArtStudio". Every public accessor goes through a private
 * typed getter or putter with a fixed key. Unset keys read as 0, false or null, so every flag
 * starts off and every counter starts at zero. Writes use apply, so a new value can be read from
 * memory at once while the disk write finishes in the background. One string key is passed through
 * SignatureHasher before it is read as a boolean, and one counter both reads and advances itself.
 */
package com.fennolor.art.studio.social.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fennolor.art.studio.security.SignatureHasher;

public class AppPreferences {

    /**
     * Each helper reopens the same file by name, and the platform returns one shared instance per
     * name, so a value written by putIntPref is visible here at once.
     */
    private static int getIntPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("CreativeArtStudio", Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    private static void putIntPref(Context context, String key, int data) {
        SharedPreferences.Editor pref = context.getSharedPreferences("CreativeArtStudio", Context.MODE_PRIVATE).edit();
        pref.putInt(key, data);
        pref.apply();
    }

    private static boolean getBoolPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("CreativeArtStudio", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    private static void putBoolPref(Context context, String key, boolean value) {
        SharedPreferences.Editor pref = context.getSharedPreferences("CreativeArtStudio", Context.MODE_PRIVATE).edit();
        pref.putBoolean(key, value);
        pref.apply();
    }

    private static String getStringPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("CreativeArtStudio", Context.MODE_PRIVATE);
        // The default is null rather than an empty string; isDeviceVerified treats both the same
        // through TextUtils.isEmpty.
        return pref.getString(key, null);
    }

    public static int getNeedUpdate(Context context) {
        return getIntPref(context, "NeedUpdate");
    }

    public static void setNeedUpdate(Context context, int data) {
        putIntPref(context, "NeedUpdate", data);
    }

    public static int getSaveImage(Context context) {
        return getIntPref(context, "SaveImage");
    }

    public static void setSaveImage(Context context, int data) {
        putIntPref(context, "SaveImage", data);
    }

    public static void setHideRating(Context context, boolean data) {
        putBoolPref(context, "HideRating", data);
    }

    public static boolean isHideRating(Context context) {
        return getBoolPref(context, "HideRating");
    }

    public static boolean isShowHelpRate(Context context) {
        return getBoolPref(context, "ShowHelpRate");
    }

    public static void setShowHelpRate(Context context, boolean data) {
        putBoolPref(context, "ShowHelpRate", data);
    }

    public static boolean isTutorialHome(Context context) {
        return getBoolPref(context, "TutorialHome");
    }

    public static void setTutorialHome(Context context, boolean data) {
        putBoolPref(context, "TutorialHome", data);
    }

    public static boolean isTutorialStickerTab(Context context) {
        return getBoolPref(context, "TutorialStickerTab");
    }

    public static void setTutorialStickerTab(Context context, boolean data) {
        putBoolPref(context, "TutorialStickerTab", data);
    }

    public static boolean isTutorialSticker(Context context) {
        return getBoolPref(context, "TutorialSticker");
    }

    public static void setTutorialSticker(Context context, boolean data) {
        putBoolPref(context, "TutorialSticker", data);
    }

    /**
     * Returns true only when a non-empty string is stored under "DeviceId" and the string
     * SignatureHasher returns for it reads as "true" in any letter case. A missing key, an empty
     * value or any other output gives false.
     */
    public static boolean isDeviceVerified(Context context) {
        String encrypted = getStringPref(context, "DeviceId");
        if (!TextUtils.isEmpty(encrypted)) {
            String decrypted = SignatureHasher.getInstance().encrypt(context, encrypted);
            try {
                return Boolean.parseBoolean(decrypted);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static int getShowBuyPre(Context context) {
        return getIntPref(context, "ShowBuyPre");
    }

    public static void setShowBuyPre(Context context, int data) {
        putIntPref(context, "ShowBuyPre", data);
    }

    /**
     * Counts calls under "OpenEditor" and returns true for the first five. A stored 0 through 4 is
     * increased and gives true, so a stored 4 becomes 5 and returns true one last time. From 5 on
     * it returns false and writes nothing. Calling it changes the counter, so each call uses up
     * one showing.
     */
    public static boolean shouldShowEditorTip(Context context) {
        int count = getIntPref(context, "OpenEditor");
        if (count < 5) {
            count += 1;
            putIntPref(context, "OpenEditor", count);
            return true;
        } else {
            return false;
        }
    }
}
