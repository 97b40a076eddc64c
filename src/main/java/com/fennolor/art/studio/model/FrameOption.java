/*
 * Describes one frame choice, found either by numeric id or by a folder path read from file, with
 * a display name and an encrypted flag that changes the file path returned.
 */
package com.fennolor.art.studio.model;

public class FrameOption {
    public int id;
    public boolean fromFile = false;
    public String path;
    private boolean none;
    private String frameName;
    private boolean encrypted;

    public FrameOption(int id) {
        this.id = id;
        fromFile = false;
    }

    public FrameOption(int id, String frameName, boolean encrypted) {
        this.id = id;
        fromFile = false;
        this.frameName = frameName;
        this.encrypted = encrypted;
    }

    public FrameOption(String folder, String frameName, boolean encrypted) {
        path = folder;
        fromFile = true;
        this.frameName = frameName;
        this.encrypted = encrypted;
    }

    public void setNone(boolean none) {
        this.none = none;
    }

    /**
     * The none flag is checked first, so an option marked none shows "None" whatever its frame
     * name is.
     */
    public String getDisplayName() {
        if (none) {
            return "None";
        }
        if (frameName.equals("_default_frame")) {
            return "Default";
        }
        return frameName;
    }

    public String getFrameName() {
        return frameName;
    }

    public String getFilePath() {
        // Encrypted frames live at the path plus ".dat", so folder "a/b" gives "a/b.dat";
        // unencrypted frames use the path unchanged.
        if (encrypted) {
            return path + ".dat";
        }
        return path;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
