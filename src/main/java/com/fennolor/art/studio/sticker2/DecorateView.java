/*
 * Base view for decorations placed on an image. Here the query methods return fixed values (not
 * touchable, no hit, distance -2, no data) and the setters do nothing, so any real behaviour comes
 * from overriding them. showDeleteDialog asks the user to confirm. On yes it detaches the given
 * view from its parent and calls onRemoved. The touch-up listener is only stored, in a protected
 * field.
 */
package com.fennolor.art.studio.sticker2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import cas.man.suit.photo.editor.R;

public class DecorateView extends View {
    protected TouchUpListener touchUpListener;

    public DecorateView(Context context) {
        super(context);
    }

    public boolean isTouchable() {
        return false;
    }

    public void setDecorateViewSelected(boolean selected) {
    }

    public boolean containsPoint(float x, float y) {
        return false;
    }

    public float getTouchDistance(float x, float y) {
        return -2;
    }

    public StickerData getData() {
        return null;
    }

    public void setMatrix(ParcelableMatrix matrix) {
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        this.touchUpListener = listener;
    }

    /**
     * The dialog can be cancelled; the negative button and dismissal both leave the view in place.
     */
    public void showDeleteDialog(Context context, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.delete_image_message)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The parent is looked up at click time; if the view is already detached,
                        // nothing is removed and onRemoved is not called.
                        ViewGroup parent = ((ViewGroup) view.getParent());
                        if (parent != null) {
                            parent.removeView(view);
                            onRemoved();
                        }

                    }
                })
                .setNegativeButton(context.getString(R.string.negative_dialog_button), new CancelClickListener());

        AlertDialog alert = builder.create();

        alert.show();

    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {

        }
    }

    public interface TouchUpListener {
        void onTouchUp(StickerData data);
    }

    /**
     * Runs only after a confirmed removal from the dialog; it is empty here.
     */
    public void onRemoved() {

    }
}
