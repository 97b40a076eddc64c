package com.fennolor.art.studio.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fennolor.art.studio.share.ImageUtils;

/**
 * Holds the hosting Activity, which thumbnail loading passes to ImageUtils.
 */
public class ImageItem implements Parcelable {
    int count;
    long timestamp;
    Activity activity;
    int selection = 0;
    int sourceId;
    private String name;
    private String path;
    private boolean enabled;

    /**
     * Only sourceId and path are set; name stays null and count and timestamp stay 0.
     */
    public ImageItem(Activity view, int sourceId, String path) {
        activity = view;
        this.sourceId = sourceId;
        this.path = path;
    }

    public ImageItem(Activity view, String name, int count, boolean enabled, long time, int sourceId) {
        this.name = name;
        this.enabled = enabled;
        this.count = count;
        activity = view;
        timestamp = time;
        this.sourceId = sourceId;
    }

    /**
     * Runs the six-argument constructor first, then adds the file path used by getThumbnailAt.
     */
    public ImageItem(Activity view, String name, int count, boolean enabled, long time, int sourceId, String path) {
        this(view, name, count, enabled, time, sourceId);
        this.path = path;
    }

    /**
     * The Activity is never read from the parcel, so an item rebuilt here has a null activity
     * until one is set.
     */
    protected ImageItem(Parcel in) {
        count = in.readInt();
        name = in.readString();
        timestamp = in.readLong();
        enabled = in.readByte() != 0;
        sourceId = in.readInt();
        selection = in.readInt();
        path = in.readString();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Loads by timestamp and sourceId, not by path.
     */
    public Bitmap getThumbnail() {
        return ImageUtils.loadThumbnail(activity, timestamp, sourceId);
    }

    /**
     * Loads by path, so items built without a path pass null here.
     */
    public Bitmap getThumbnailAt(int size) {
        return ImageUtils.loadFileThumbnail(activity, path, sourceId, size);
    }

    public String getPath() {
        return path;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(name);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(sourceId);
        dest.writeInt(selection);
        dest.writeString(path);
    }
}
