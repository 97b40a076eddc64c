/*
 * Holds where one sticker sits: its offset, a layer number or a label, its transformation matrix
 * and an inverse matrix derived from it. getInverseMatrix returns null until applyMatrix runs, or
 * until copyFrom or deserialization supplies one. Most of these fields travel through copyFrom,
 * Android parcels and Java serialization. In the last two, the write order and the read order must
 * stay identical.
 */
package com.fennolor.art.studio.eraser;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.fennolor.art.studio.sticker2.ParcelableMatrix;
import com.fennolor.art.studio.sticker2.StickerData;

import java.io.IOException;
import java.io.Serializable;

public class StickerItem extends StickerData implements Parcelable, Serializable {
    /**
     * Parcel readers find this field by name. It hands out StickerItem objects through the raw
     * creator below.
     */
    public static final Creator<StickerItem> CREATOR = new StickerItemCreator();
    public float posX, posY;
    int layer;
    String label;

    public int getLayer() {
        return layer;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The image matrix for this sticker.
     */

    ParcelableMatrix matrix;


    @Override
    public ParcelableMatrix getMatrix() {
        return matrix;
    }

    /**
     * The inverse of a given matrix concatenated with this sticker's matrix, set by applyMatrix.
     */
    ParcelableMatrix inverseMatrix;

    /**
     * The bitmap's pixels and the rectangle they fill in sticker space (at posX, posY), kept by
     * EditorImage for drawing; not parcelled or serialized.
     */
    public transient Rect srcRect;
    public transient RectF dstRect;

    @Override
    public ParcelableMatrix getInverseMatrix() {
        return inverseMatrix;
    }

    /**
     * Starts with an identity matrix and no inverse. label stays null for layer-built items, and
     * layer stays 0 for label-built ones.
     */
    public StickerItem(int layer) {
        super();
        matrix = new ParcelableMatrix();
        matrix.reset();
        this.layer = layer;
    }


    public StickerItem(String label) {
        super();
        matrix = new ParcelableMatrix();
        matrix.reset();
        this.label = label;
    }

    /**
     * A null matrix in from leaves this object's own matrix in place. The label is not copied, so
     * a copy keeps its own label.
     */
    public void copyFrom(StickerItem from) {

        if (from.matrix != null) {
            this.matrix = new ParcelableMatrix(from.matrix);
        }

        if (from.inverseMatrix != null) {
            this.inverseMatrix = new ParcelableMatrix(from.inverseMatrix);
        }
        this.posX = from.posX;
        this.posY = from.posY;
        this.layer = from.layer;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        if (matrix != null) {
            ParcelableMatrix inverse = new ParcelableMatrix();
            // The result of invert is ignored, so for a singular matrix inverse keeps the value it
            // was constructed with.
            matrix.invert(inverse);
            ParcelableMatrix copy = new ParcelableMatrix();
            copy.set(this.matrix);

            // inverse becomes inverse(given) times this.matrix, so a mapped point goes through the
            // sticker matrix first. For example, a given translation of 10 and a sticker
            // translation of 30 along x yield a translation of 20.
            inverse.preConcat(copy);
            this.inverseMatrix = inverse;
        }
    }

    /**
     * Custom Java serialization of the sticker state.
     */

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // srcRect and dstRect are transient and are skipped. The explicit writes that follow must
        // match the read order in readObject.
        out.defaultWriteObject();
        out.writeFloat(posX);
        out.writeFloat(posY);
        out.writeObject(matrix);
        out.writeObject(inverseMatrix);
        out.writeInt(layer);
        out.writeObject(label);
    }

    private void readObject(java.io.ObjectInputStream in) throws Exception, ClassNotFoundException {
        in.defaultReadObject();
        posX = in.readFloat();
        posY = in.readFloat();
        matrix = (ParcelableMatrix) in.readObject();
        inverseMatrix = (ParcelableMatrix) in.readObject();
        layer = in.readInt();
        label = (String) in.readObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only this class's fields, in the order the Parcel constructor reads them back.
        dest.writeFloat(this.posX);
        dest.writeFloat(this.posY);
        dest.writeParcelable(matrix, flags);
        dest.writeParcelable(inverseMatrix, flags);
        dest.writeInt(this.layer);
        dest.writeString(label);
    }

    public StickerItem(Parcel in) {
        this.posX = in.readFloat();
        this.posY = in.readFloat();
        // Matrices are read with ParcelableMatrix's class loader so the parcel can rebuild that
        // type.
        this.matrix = in.readParcelable(ParcelableMatrix.class.getClassLoader());
        this.inverseMatrix = in.readParcelable(ParcelableMatrix.class.getClassLoader());
        this.layer = in.readInt();
        label = in.readString();
    }

    /**
     * Raw Creator whose two callbacks pass through to the typed helper methods below.
     */
    static class StickerItemCreator implements Creator {

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public StickerItem fromParcel(Parcel source) {
            return new StickerItem(source);
        }

        public StickerItem[] createArray(int size) {
            return new StickerItem[size];
        }
    }

}
