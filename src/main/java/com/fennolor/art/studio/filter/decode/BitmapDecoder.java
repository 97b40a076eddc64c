package com.fennolor.art.studio.filter.decode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.MediaUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * Decodes images from files and resources, built on MediaUtils' sampled decoding. decodeFile and
 * decodeResource give a bitmap whose longer side is at most maxSize, or null when nothing decodes.
 */
public class BitmapDecoder {

    /**
     * fit scales down whatever the sampled decode leaves above maxSize.
     */
    public static Bitmap decodeFile(String path, int maxSize) {
        return fit(MediaUtils.loadBitmapFromPath(path, maxSize, true), maxSize);
    }

    public static Bitmap decodeResource(Resources res, int resId, int maxSize) {
        // First pass reads only the image size; no pixels are allocated.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = MediaUtils.calculateInSampleSize(bounds, maxSize, maxSize);
        // A power-of-two sample rarely lands on maxSize exactly, so fit finishes the scaling.
        return fit(BitmapFactory.decodeResource(res, resId, options), maxSize);
    }

    /**
     * Decodes with the power-of-two sample size MediaUtils.calculateInSampleSize gives for maxSize
     * (ImageUtils passes the thumbnail size bound).
     */
    public static Bitmap decodeSampled(String path, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A file that cannot be opened makes decodeStream return null here and in the second pass.
        decodeStream(path, bounds);
        return decodeAt(path, MediaUtils.calculateInSampleSize(bounds, maxSize, maxSize));
    }

    /**
     * Decodes at the given sample size (2 gives half the width and height).
     */
    private static Bitmap decodeAt(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return decodeStream(path, options);
    }

    /**
     * Decodes with a power-of-two sample size for maxSize and no further scaling, so coordinates on
     * the bitmap times outSampleScale[0] are coordinates in the file. outOffset[0] is 0: the whole
     * image is decoded.
     */
    public static Bitmap loadBitmap(String path, int maxSize, int[] outSampleScale, int[] outOffset) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeStream(path, bounds);
        // If this gives 4, bitmap x 250 is file x 1000.
        int sampleSize = MediaUtils.calculateInSampleSize(bounds, maxSize, maxSize);
        outSampleScale[0] = sampleSize;
        outOffset[0] = 0;
        return decodeAt(path, sampleSize);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Starts the Twitter app's share screen with the image and message; false if it could not start.
     */
    public static boolean shareToTwitter(Activity activity, String message, String imagePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Read permission on the content Uri lets the receiving app open the image.
            intent.putExtra(Intent.EXTRA_STREAM, MediaUtils.getUriForFile(activity, new File(imagePath), false));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // Bound to one package; if it is not installed, startActivity throws and the method
            // answers false.
            intent.setPackage(activity.getString(R.string.twitter_package));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
        // try-with-resources closes the stream; a missing file or decode error yields null.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap fit(Bitmap bitmap, int maxSize) {
        // Already within maxSize: returned as is, with no copy.
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        // Example: 3000 x 2000 with maxSize 1000 gives scale 1/3 and 1000 x 667.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max(1, ...) keeps a very thin image from rounding a side to zero, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return the source itself; recycling it then would free the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
