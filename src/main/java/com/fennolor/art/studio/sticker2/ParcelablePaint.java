/*
 * Paint that carries colour, text size, text alignment and alpha through a Parcel or a Java
 * serialization stream, with anti-aliasing switched on by every constructor and by readObject.
 * Alignment travels as a code (LEFT 0, CENTER 1, RIGHT 2), converted by getAlignCode and
 * alignFromCode. Writers copy the live Paint values into the fields, then write colour, size,
 * alignment code and alpha in that order. Readers use the same order and treat the last two values
 * as optional.
 */
package com.fennolor.art.studio.sticker2;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ParcelablePaint extends Paint implements Parcelable, Serializable {

    public static final Creator<ParcelablePaint> CREATOR = new PaintCreator();

    /**
     * Snapshot fields that setters on the Paint do not update; the write methods refresh them just
     * before writing.
     */
    int color;
    float textSize;
    int textAlign;
    int alpha;

    public ParcelablePaint() {
        super.setAntiAlias(true);
    }

    /**
     * Any other alignment falls back to code 0, the LEFT code.
     */
    public static int getAlignCode(Paint p) {
        Align a = p.getTextAlign();
        if (a == Align.RIGHT) {
            return 2;
        } else if (a == Align.CENTER) {
            return 1;
        } else if (a == Align.LEFT) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Codes other than 0, 1 and 2 keep the LEFT default.
     */
    public static Align alignFromCode(int code) {
        Align a = Align.LEFT;
        if (code == 2) {
            a = Align.RIGHT;
        } else if (code == 1) {
            a = Align.CENTER;
        } else if (code == 0) {
            a = Align.LEFT;
        }
        return a;
    }

    /**
     * Copies the underlying Paint and then the snapshot fields; the alpha field is not copied,
     * though the copied Paint keeps its alpha.
     */
    public ParcelablePaint(ParcelablePaint p) {
        super(p);
        this.color = p.color;
        this.textSize = p.textSize;
        this.textAlign = getAlignCode(p);
        this.setTextAlign(ParcelablePaint.alignFromCode(this.textAlign));
        super.setAntiAlias(true);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        // Alpha is written straight from the Paint on this path, so the alpha field itself is not
        // refreshed.
        color = super.getColor();
        textSize = super.getTextSize();
        textAlign = ParcelablePaint.getAlignCode(this);
        out.writeInt(color);
        out.writeFloat(textSize);
        out.writeInt(textAlign);
        out.writeInt(super.getAlpha());
    }

    private void readObject(ObjectInputStream in) throws Exception, ClassNotFoundException {
        in.defaultReadObject();
        color = in.readInt();
        textSize = in.readFloat();
        // Colour is set before alpha because setColor also sets alpha; a stored alpha read later
        // overrides the colour's own alpha.
        super.setColor(color);
        super.setTextSize(textSize);
        super.setAntiAlias(true);
        // If the stream ends before these values, readInt throws and the catch keeps the current
        // alignment; alpha has its own try, so a missing alpha does not undo an alignment already
        // read.
        try {
            textAlign = in.readInt();
            super.setTextAlign(ParcelablePaint.alignFromCode(textAlign));
        } catch (Exception e) {
        }
        try {
            alpha = in.readInt();
            super.setAlpha(alpha);
        } catch (Exception e) {
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        color = super.getColor();
        textSize = super.getTextSize();
        textAlign = ParcelablePaint.getAlignCode(this);
        // Unlike writeObject, this path also refreshes the alpha field.
        alpha = super.getAlpha();

        out.writeInt(color);
        out.writeFloat(textSize);
        out.writeInt(textAlign);
        out.writeInt(alpha);
    }

    static class PaintCreator implements Creator {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public ParcelablePaint readFromParcel(Parcel in) {
            return new ParcelablePaint(in);
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }

        public ParcelablePaint[] createArray(int size) {
            return new ParcelablePaint[size];
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: colour, size, alignment code, alpha.
     */
    public ParcelablePaint(Parcel in) {
        color = in.readInt();
        textSize = in.readFloat();
        super.setColor(color);
        super.setTextSize(textSize);
        super.setAntiAlias(true);
        try {
            textAlign = in.readInt();
            super.setTextAlign(ParcelablePaint.alignFromCode(textAlign));
        } catch (Exception ex) {

        }

        try {
            alpha = in.readInt();
            super.setAlpha(alpha);
        } catch (Exception ex) {

        }

    }
}
