/*
 * Builds option lists for the frame and pattern pickers from static resource-id tables and from
 * folders in an app directory. loadFrames puts a "none" entry first, then qualifying folders, then
 * the bundled frames. Folders are sorted newest first and kept only when they match a preview in
 * the loaded settings (or there are no settings) and hold more than one file. listFrameFiles then
 * lists the accepted files of one folder in name order.
 */
package com.fennolor.art.studio.frame;

import android.content.Context;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.frames.FrameLibrary;
import com.fennolor.art.studio.model.FrameOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FrameLoader {

    /**
     * Index 0 is the no-pattern icon and index 1 the color picker; the six icons after them match,
     * in number, the six rows of patternDrawables.
     */
    public static final int[] patternIcons = {R.drawable.no_pattern, R.drawable.color_picker, R.drawable.pattern_icon_g1, R.drawable.pattern_icon_g2, R.drawable.pattern_icon_g3, R.drawable.pattern_icon_g4, R.drawable.pattern_icon_g5, R.drawable.pattern_icon_g6};
    /**
     * Each row is one pattern group: the first row holds 16 drawables and the other five hold 12
     * each.
     */
    public static final int[][] patternDrawables = {
new int[]{R.drawable.pattern_g1_01, R.drawable.pattern_g1_02, R.drawable.pattern_g1_03, R.drawable.pattern_g1_04, R.drawable.pattern_g1_05, R.drawable.pattern_g1_06, R.drawable.pattern_g1_07, R.drawable.pattern_g1_08, R.drawable.pattern_g1_09, R.drawable.pattern_g1_10, R.drawable.pattern_g1_11, R.drawable.pattern_g1_12, R.drawable.pattern_g1_13, R.drawable.pattern_g1_14, R.drawable.pattern_g1_15, R.drawable.pattern_g1_16},
new int[]{R.drawable.pattern_g2_01, R.drawable.pattern_g2_02, R.drawable.pattern_g2_03, R.drawable.pattern_g2_04, R.drawable.pattern_g2_05, R.drawable.pattern_g2_06, R.drawable.pattern_g2_07, R.drawable.pattern_g2_08, R.drawable.pattern_g2_09, R.drawable.pattern_g2_10, R.drawable.pattern_g2_11, R.drawable.pattern_g2_12},
new int[]{R.drawable.pattern_g3_01, R.drawable.pattern_g3_02, R.drawable.pattern_g3_03, R.drawable.pattern_g3_04, R.drawable.pattern_g3_05, R.drawable.pattern_g3_06, R.drawable.pattern_g3_07, R.drawable.pattern_g3_08, R.drawable.pattern_g3_09, R.drawable.pattern_g3_10, R.drawable.pattern_g3_11, R.drawable.pattern_g3_12},
new int[]{R.drawable.pattern_g4_01, R.drawable.pattern_g4_02, R.drawable.pattern_g4_03, R.drawable.pattern_g4_04, R.drawable.pattern_g4_05, R.drawable.pattern_g4_06, R.drawable.pattern_g4_07, R.drawable.pattern_g4_08, R.drawable.pattern_g4_09, R.drawable.pattern_g4_10, R.drawable.pattern_g4_11, R.drawable.pattern_g4_12},
new int[]{R.drawable.pattern_g5_01, R.drawable.pattern_g5_02, R.drawable.pattern_g5_03, R.drawable.pattern_g5_04, R.drawable.pattern_g5_05, R.drawable.pattern_g5_06, R.drawable.pattern_g5_07, R.drawable.pattern_g5_08, R.drawable.pattern_g5_09, R.drawable.pattern_g5_10, R.drawable.pattern_g5_11, R.drawable.pattern_g5_12},
new int[]{R.drawable.pattern_g6_01, R.drawable.pattern_g6_02, R.drawable.pattern_g6_03, R.drawable.pattern_g6_04, R.drawable.pattern_g6_05, R.drawable.pattern_g6_06, R.drawable.pattern_g6_07, R.drawable.pattern_g6_08, R.drawable.pattern_g6_09, R.drawable.pattern_g6_10, R.drawable.pattern_g6_11, R.drawable.pattern_g6_12}
    };

    /**
     * Entry 0 of defaultDrawables is used as the icon of the "none" option, so the bundled loop
     * starts at index 1, and user folders sit between the two. Example: 5 default drawables and 2
     * qualifying folders give 1 + 2 + 4 = 7 options.
     */
    public static ArrayList<FrameOption> loadFrames(Context context){
        ArrayList<FrameOption> frames = new ArrayList<>();
        FrameOption noneOption = new FrameOption(FrameLibrary.defaultDrawables[0], "_none_frame", true);
        noneOption.setNone(true);
        frames.add(noneOption);

        addUserFrames(context, frames, true);

        for(int i=1;i<FrameLibrary.defaultDrawables.length; i++){
            frames.add(new FrameOption(FrameLibrary.defaultDrawables[i], "_default_frame", true));
        }

        return frames;
    }

    /**
     * Returns one icon-only option for each entry of patternIcons, in array order.
     */
    public static ArrayList<FrameOption> loadPatterns(Context context){
        ArrayList<FrameOption> patterns =  new ArrayList<>();
        patterns.add(new FrameOption(patternIcons[0]));
        patterns.add(new FrameOption(patternIcons[1]));
        for(int i=2;i<patternIcons.length; i++){
            patterns.add(new FrameOption(patternIcons[i]));
        }
        return patterns;
    }

    /**
     * Each folder that qualifies becomes one option holding its absolute path and name, with
     * transparency set by the caller.
     */
    static void addUserFrames(Context context, ArrayList<FrameOption> frames, boolean isTransparent){
        File rootDir = MediaUtils.getAppDir(context, "/f/","");
        File[] list =  rootDir.listFiles();
        // listFiles returns null when the directory is missing or can't be read; in that case, and
        // for an empty directory, nothing is added.
        if(list!=null && list.length >0) {
            // newest folders first
            Arrays.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }

                // The comparison is reversed to sort newest first: times 200 and 100 return -1, so
                // the folder with time 200 comes first.
                public int compareByModified(File file1, File file2) {
                    if (file1.lastModified() < file2.lastModified())
                        return 1;
                    else if (file1.lastModified() > file2.lastModified())
                        return -1;
                    else return 0;
                }
            });
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory() && isKnownFolder(list[i].getName())) {
                    File[] subList =  list[i].listFiles();
                    // A folder needs at least two entries; a folder with a single file is skipped.
                    if(subList!=null && subList.length >1)
                    frames.add(new FrameOption(list[i].getAbsolutePath(), list[i].getName(), isTransparent));
                }
            }
        }
    }
    // Without loaded settings every folder is accepted.
    private static boolean isKnownFolder(String folderName){
        // With settings loaded, a folder passes only when its name exactly equals the thumbUrl of
        // some preview, so an empty preview list rejects every folder.
        if(AppConfig.settings!=null && AppConfig.settings.getPreviews() !=null){
            for(StickerInfo stickerInfo : AppConfig.settings.getPreviews()){
                if(stickerInfo.getThumbUrl().equals(folderName)){
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    /**
     * Lists the files of one folder sorted by path, keeping only names that
     * MediaUtils.isBinaryFile accepts; each option gets the parent folder name and is not
     * transparent. A missing or empty folder gives an empty list.
     */
    static ArrayList<FrameOption> listFrameFiles(String path, String parentFolderName){
        ArrayList<FrameOption> frames  = new ArrayList<>();
        File rootDir = new File(path);
        File[] list =  rootDir.listFiles();
        if(list!=null && list.length >0) {
            Arrays.sort(list);
            for (int i = 0; i < list.length; i++) {
                if (MediaUtils.isBinaryFile(list[i].getName())) {
                    FrameOption option =  new FrameOption(list[i].getAbsolutePath(), parentFolderName, false);
                    frames.add(option);

                }
            }

        }
        return frames;

    }
}
