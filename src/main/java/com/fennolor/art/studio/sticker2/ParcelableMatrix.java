/*
 * Matrix that can be written to a Parcel or a Java serialization stream as its nine values and
 * rebuilt from them. For Parcels, writeToParcel writes the value array and CREATOR reads it back
 * through the Parcel constructor. For serialization, writeObject writes the array after the
 * default fields, and readObject reads them in the same order.
 */
package com.fennolor.art.studio.sticker2;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ParcelableMatrix extends Matrix implements Parcelable, Serializable {

    public static final Creator<ParcelableMatrix> CREATOR = new MatrixCreator();

    static class MatrixCreator implements Creator {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public ParcelableMatrix readFromParcel(Parcel in) {
            return new ParcelableMatrix(in);
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }

        public ParcelableMatrix[] createArray(int size) {
            return new ParcelableMatrix[size];
        }
    }

    public ParcelableMatrix() {
    }

    public ParcelableMatrix(Matrix matrix) {
        super(matrix);
    }

    /**
     * The order must match readObject: default fields first, then the value array.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        float[] m = new float[9];
        super.getValues(m);
        out.writeObject(m);
    }

    private void readObject(ObjectInputStream in) throws Exception, ClassNotFoundException {
        in.defaultReadObject();
        float[] m = (float[]) in.readObject();
        super.setValues(m);
    }

    public void writeToParcel(Parcel out, int flags) {
        float[] m = new float[9];
        super.getValues(m);

        // writeFloatArray records the length too, and readFloatArray into a 9-element array
        // expects exactly that length, so both sides must keep nine values.
        out.writeFloatArray(m);
    }


    public int describeContents() {
        return 0;
    }

    public ParcelableMatrix(Parcel in) {
        float[] m = new float[9];
        in.readFloatArray(m);
        super.setValues(m);
    }
}
