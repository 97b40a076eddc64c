package com.fennolor.art.studio.share.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picker result into a readable file path. The caller starts the picker; handleResult
 * takes its result Intent, sets imagePath and tells the listener. A file:// result is used in
 * place; other results (content://) are copied into the app's cache folder first.
 */
public class ImageChooser {

    public interface ImageChooserListener {
        void onImageSelected();
    }

    public String imagePath;
    private final Activity activity;
    private ImageChooserListener listener;

    public ImageChooser(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing happens when the result holds no Uri or its data cannot be read.
     */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme())) {
            // Used in place, without copying.
            imagePath = uri.getPath();
        } else {
            // The timestamp gives each pick its own copy; the name ends in .jpg whatever the
            // source format.
            File copy = new File(activity.getCacheDir(), "chooser_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(copy);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure imagePath keeps its previous value and the listener is not
                // called.
                return;
            }
            imagePath = copy.getAbsolutePath();
        }
        // Runs only after imagePath holds the new path.
        if (listener != null) {
            listener.onImageSelected();
        }
    }
}
