/*
 * Holds three ints as a value that a caller can copy with copyFrom, compare with differsFrom and
 * clear with reset, for example to keep a snapshot and see whether the panel changed. As a
 * Parcelable, it writes and reads the fields in the same order: texture, overlay, filter.
 */
package com.fennolor.art.studio.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filter panel's choices: texture, overlay and filter. Index 0 is "none" for each.
 */
public class FilterParams implements Parcelable {
    public int textureIndex;
    public int overlayIndex;
    public int filterId;

    public FilterParams() {
    }

    public FilterParams(FilterParams other) {
        copyFrom(other);
    }

    /**
     * The read order must match writeToParcel, or the values land in the wrong fields.
     */
    protected FilterParams(Parcel in) {
        textureIndex = in.readInt();
        overlayIndex = in.readInt();
        filterId = in.readInt();
    }

    public int getFilterId() {
        return filterId;
    }

    public void copyFrom(FilterParams other) {
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
        filterId = other.filterId;
    }

    /**
     * True as soon as any one of the three fields differs.
     */
    public boolean differsFrom(FilterParams other) {
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex || filterId != other.filterId;
    }

    /**
     * Zero in every field means "none" for all three choices.
     */
    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
        filterId = 0;
    }

    public static final Creator<FilterParams> CREATOR = new Creator<FilterParams>() {
        @Override
        public FilterParams createFromParcel(Parcel in) {
            return new FilterParams(in);
        }

        @Override
        public FilterParams[] newArray(int size) {
            return new FilterParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
        dest.writeInt(filterId);
    }
}
