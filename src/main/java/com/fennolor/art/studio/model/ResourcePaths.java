/*
 * Builds storage paths for resources under one base directory, and also holds four lists of
 * sticker images, previews, names and paths. The base directory is the result of SignatureHasher's
 * encrypt applied to a fixed string, kept in a static field so later calls reuse it. Thumbnail,
 * cover, lib and funny paths append fixed segments to that base, and where a resource name is
 * passed in, its spaces become %20.
 */
package com.fennolor.art.studio.model;

import android.content.Context;

import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.security.SignatureHasher;

import java.util.List;

public class ResourcePaths {
    private List<StickerInfo> images;
    private List<StickerInfo> previews;
    private List<String> names;
    private List<String> paths;
    // Base directory, decoded once and then reused
    private static String baseDirCache;

    public ResourcePaths(List<StickerInfo> images, List<StickerInfo> previews,
                         List<String> names, List<String> paths) {
        this.images = images;
        this.previews = previews;
        this.names = names;
        this.paths = paths;
    }

    public List<StickerInfo> getImages() {
        return images;
    }

    public List<StickerInfo> getPreviews() {
        return previews;
    }

    public List<String> getNames() {
        return names;
    }

    public List<String> getPaths() {
        return paths;
    }

    /**
     * Thumbnails are numbered from 1, so location 0 gives ".../thumb/1.png" when full and
     * ".../thumb/1.jpg" otherwise.
     */
    public static String thumbPath(Context context, String path, boolean full, int location) {
        return resourceDir(context, path, full) + "/" + "thumb" + "/" + (location + 1) + (full ? ".png" : ".jpg");
    }

    /**
     * The full flag picks subfolder f or s, so path "my pack" with full true gives
     * base/resource/f/my%20pack.
     */
    private static String resourceDir(Context context, String path, boolean full) {
        String baseDir = getBaseDir(context);
        return baseDir + "/" + "resource" + "/" +
                (full ? "f" : "s") + "/" + path.replaceAll(" ", "%20");
    }

    public static String coverPath(Context context, String path, boolean full) {
        return resourceDir(context, path, full) + "/cover.png";
    }

    public static String withDatSuffix(String filePath) {
        return filePath + ".dat";
    }

    public static String libPath(Context context, String resource) {
        return getBaseDir(context) + "/libs/codef/" + resource.replaceAll(" ", "%20") + ".io";
    }

    public static String getBaseDir(Context context) {
        // The value is computed again whenever the cache is null or empty, so only a non-empty
        // result is kept.
        if (baseDirCache == null || baseDirCache.equals("")) {
            baseDirCache = SignatureHasher.getInstance().encrypt(context, "q20uwU+Gs1MzHQoEZPgiVUib7h8oh4Tn2EVOcBWnQRNM5vkELTktysuzaIKwC7Fcf7l78WIWr79RgimP146sRqRYgUDE9fzqEUljLZG0Hts=");
        }
        return baseDirCache;
    }

    public static String getLibDir(Context context) {
        // No separator is added between the base directory and the second encrypt result;
        // getDataDir joins its parts the same way.
        return getBaseDir(context) + SignatureHasher.getInstance().encrypt(context, "0DpJCY83DsUJmUa2j/tS+xGgqKc9aHza0IOnw0Phmq4=");
    }

    public static String getDataDir(Context context) {
        return getBaseDir(context) + SignatureHasher.getInstance().encrypt(context, "Cs9LWean84K85dLAfS/AWQ==");
    }

    /**
     * With meme true and thumb false this gives base/resource/funny/meme/origin.
     */
    public static String funnyDir(Context context, boolean meme, boolean thumb) {
        String baseDir = getBaseDir(context);
        return baseDir + "/" + "resource" + "/" + "funny" + "/" + (meme ? "meme" : "troll") + "/"
                + (thumb ? "thumb" : "origin");
    }
}
