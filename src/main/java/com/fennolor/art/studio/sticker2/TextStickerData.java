package com.fennolor.art.studio.sticker2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A text sticker: its text, paint and font, and where it sits. The text is drawn centred on x
 * (x below 0 centres it on the screen width) with its first baseline at y, in text space; matrix
 * maps text space to the view and stays identity until the text is moved.
 */
public class TextStickerData extends StickerData implements Parcelable, Serializable {

    public String text = "";
    public ParcelablePaint textPaint = new ParcelablePaint();
    String fontPath;
    /**
     * Any negative value centres the text on the width drawText is given; a value of 0 or more is
     * used as the centre itself.
     */
    float x = -1;
    float y;
    ParcelableMatrix matrix = new ParcelableMatrix();
    /**
     * Stays null until applyMatrix gets a non-null matrix. It is written and read as a parcelable
     * that may be null.
     */
    ParcelableMatrix inverseMatrix;

    /**
     * Centre alignment is what makes x the horizontal middle of every line rather than its left
     * edge.
     */
    public TextStickerData(float textSize) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Loads the asset font through FontCache; a font that doesn't load leaves the current one. */
    public void setFont(String assetPath, Context context) {
        fontPath = assetPath;
        Typeface typeface = FontCache.getTypeface(context, assetPath);
        if (typeface != null)
            textPaint.setTypeface(typeface);
    }

    /** True while the text was never moved, scaled or turned. */
    public boolean hasDefaultPosition() {
        return matrix.isIdentity();
    }

    @Override
    public ParcelableMatrix getMatrix() {
        return matrix;
    }

    @Override
    public ParcelableMatrix getInverseMatrix() {
        return inverseMatrix;
    }

    /** Stores inverse(given) concatenated with this text's matrix, as StickerItem does. */
    @Override
    public void applyMatrix(Matrix m) {
        if (m != null) {
            ParcelableMatrix inverse = new ParcelableMatrix();
            // If m cannot be inverted, invert returns false and leaves inverse as identity, so the
            // stored result is just this text's matrix.
            m.invert(inverse);
            // preConcat gives inverse × matrix, so a point goes through this text's matrix first
            // and then through the inverse of m.
            inverse.preConcat(matrix);
            inverseMatrix = inverse;
        }
    }

    public static final Creator<TextStickerData> CREATOR = new Creator<TextStickerData>() {
        @Override
        public TextStickerData createFromParcel(Parcel in) {
            return new TextStickerData(in);
        }

        @Override
        public TextStickerData[] newArray(int size) {
            return new TextStickerData[size];
        }
    };

    /** The font is read back as its path only; setFont loads it again. */
    private TextStickerData(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Change both
        // together.
        text = in.readString();
        textPaint = in.readParcelable(ParcelablePaint.class.getClassLoader());
        fontPath = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        matrix = in.readParcelable(ParcelableMatrix.class.getClassLoader());
        inverseMatrix = in.readParcelable(ParcelableMatrix.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The typeface is not written, only fontPath. restoreState loads the font again from it.
        dest.writeString(text);
        dest.writeParcelable(textPaint, flags);
        dest.writeString(fontPath);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeParcelable(matrix, flags);
        dest.writeParcelable(inverseMatrix, flags);
    }
}
