/*
 * Parcelable and serializable base for sticker data whose Parcel form is empty. writeToParcel
 * writes nothing and the Parcel constructor reads nothing, so this CREATOR yields a plain
 * StickerData with no state. Here the matrix getters return null and applyMatrix does nothing.
 * castArray converts a Parcelable array into a StickerData array.
 */
package com.fennolor.art.studio.sticker2;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StickerData implements Parcelable, Serializable {
    protected StickerData(Parcel in) {
    }

    public static final Creator<StickerData> CREATOR = new StickerCreator();

    static class StickerCreator implements Creator {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public StickerData readFromParcel(Parcel in) {
            return new StickerData(in);
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }

        public StickerData[] createArray(int size) {
            return new StickerData[size];
        }
    }

    protected StickerData() {
    }

    public ParcelableMatrix getMatrix() {
        return null;
    }

    public ParcelableMatrix getInverseMatrix() {
        return null;
    }

    /**
     * Null input returns null and an empty array gives an empty result; arraycopy throws
     * ArrayStoreException if any element is not a StickerData.
     */
    public static StickerData[] castArray(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }

        StickerData stickers[] = new StickerData[parcelables.length];
        System.arraycopy(parcelables, 0, stickers, 0, parcelables.length);
        return stickers;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    public void applyMatrix(Matrix matrix) {

    }
}
