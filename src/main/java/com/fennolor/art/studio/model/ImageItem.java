/*
 * Wraps one image for the pickers, with an id and orientation for media-store thumbnails or a file
 * path for sized thumbnails, plus a count, an enabled flag and a mutable selection. It is
 * Parcelable, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. The activity is not written to the Parcel, so an item rebuilt from a Parcel has a null
 * activity.
 */
package com.fennolor.art.studio.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fennolor.art.studio.share.ImageUtils;

public class ImageItem implements Parcelable {
    int count;
    long imageId;
    Activity activity;
    /**
     * Selection starts at 0 and is carried through parcelling, unlike activity.
     */
    int selection = 0;
    int orientation;
    private String name;
    private String path;
    private boolean enabled;

    /**
     * Only orientation and path are set; name stays null and count and imageId stay 0.
     */
    public ImageItem(Activity activity, int orientation, String path) {
        this.activity = activity;
        this.orientation = orientation;
        this.path = path;
    }

    /**
     * Path stays null here; the seven-argument constructor chains to this one and then sets it.
     */
    public ImageItem(Activity activity, String name, int count, boolean enabled, long imageId, int orientation) {
        this.name = name;
        this.enabled = enabled;
        this.count = count;
        this.activity = activity;
        this.imageId = imageId;
        this.orientation = orientation;
    }

    public ImageItem(Activity activity, String name, int count, boolean enabled, long imageId, int orientation, String path) {
        this(activity, name, count, enabled, imageId, orientation);
        this.path = path;
    }

    /**
     * Reads count, name, imageId, enabled, orientation, selection and path in the order
     * writeToParcel writes them; reordering only one side would shift every later value.
     */
    protected ImageItem(Parcel in) {
        count = in.readInt();
        name = in.readString();
        imageId = in.readLong();
        // The flag is written as 1 or 0, and any nonzero byte reads back as true.
        enabled = in.readByte() != 0;
        orientation = in.readInt();
        selection = in.readInt();
        path = in.readString();
    }

    /**
     * Parcelable needs this to rebuild single items and arrays of items from a Parcel.
     */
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
     * Loads by imageId and orientation, not by path.
     */
    public Bitmap getThumbnail() {
        return ImageUtils.loadThumbnail(activity, imageId, orientation);
    }

    /**
     * Uses the file path and a size chosen by the caller, unlike getThumbnail, which loads by
     * imageId.
     */
    public Bitmap getThumbnailAt(int size) {
        return ImageUtils.loadFileThumbnail(activity, path, orientation, size);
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

    public long getImageId() {
        return imageId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(name);
        dest.writeLong(imageId);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(orientation);
        dest.writeInt(selection);
        dest.writeString(path);
    }
}
