/*
 * Builds a StickerItem on layer 3 at position (12,34) with a scale-2, translate-(10,20) matrix,
 * then applies a view matrix of scale 0.5. One test checks the inverse that applyMatrix stores and
 * that the sticker matrix is left as it was. The other round-trips the item through a Parcel and
 * through Java serialization, then compares position, layer and both matrices with the original.
 */
package com.fennolor.art.studio.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Matrix;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The editor keeps each sticker's placement across a restart through its Parcel and serial forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerItemTest {

    /**
     * Copies the nine entries in row-major order for array comparison.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    private static StickerItem placed() {
        StickerItem item = new StickerItem(3);
        item.posX = 12f;
        item.posY = 34f;
        item.getMatrix().setScale(2f, 2f);
        item.getMatrix().postTranslate(10f, 20f);
        Matrix view = new Matrix();
        view.setScale(0.5f, 0.5f);
        // Called after the sticker matrix is set, since applyMatrix derives the inverse from it.
        item.applyMatrix(view);
        return item;
    }

    @Test
    public void applyMatrixStoresInverseOfViewTimesStickerAndLeavesStickerMatrix() {
        StickerItem item = placed();
        float[] p = {1f, 1f};
        item.getInverseMatrix().mapPoints(p);
        // inverse(scale 0.5) * (scale 2, translate 10,20): (1,1) -> (12,22) -> (24,44)
        assertArrayEquals(new float[]{24f, 44f}, p, 1e-4f);
        // Row-major: scale 2 on the diagonal, translation 10 and 20 in the last column.
        assertArrayEquals(new float[]{2f, 0f, 10f, 0f, 2f, 20f, 0f, 0f, 1f}, values(item.getMatrix()), 1e-4f);
    }

    @Test
    public void parcelAndSerialFormsKeepPlacement() throws Exception {
        StickerItem item = placed();

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        StickerItem fromParcel = StickerItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(item);
        StickerItem fromSerial = (StickerItem) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // Each copy must match exactly in position and layer, and within 1e-6 in every matrix
        // entry.
        for (StickerItem copy : new StickerItem[]{fromParcel, fromSerial}) {
            assertEquals(12f, copy.posX, 0f);
            assertEquals(34f, copy.posY, 0f);
            assertEquals(3, copy.getLayer());
            assertArrayEquals(values(item.getMatrix()), values(copy.getMatrix()), 1e-6f);
            assertArrayEquals(values(item.getInverseMatrix()), values(copy.getInverseMatrix()), 1e-6f);
        }
    }
}
