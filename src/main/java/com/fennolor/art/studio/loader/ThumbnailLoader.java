/*
 * Decodes an ImageItem's thumbnail off the main thread for an ImageView. It ties the task to the
 * view through a LoadingDrawable placeholder that holds a weak reference to the task.
 * cancelPotentialWork inspects that placeholder to cancel a load for a different key, or to report
 * that the same key is already loading. onPostExecute sets the bitmap only if the view still shows
 * this task's placeholder. Without that check, a reused view could get a stale image. Both links
 * are weak, so neither the view nor the task is kept alive by the other.
 */
package com.fennolor.art.studio.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.model.ImageItem;

import java.lang.ref.WeakReference;

public class ThumbnailLoader extends BackgroundTask<Long, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;
    private ImageItem source;
    private long key = 0;
    private boolean scaled;
    private Context context;
    private int size;

    public ThumbnailLoader(Context context, ImageView view, ImageItem source, boolean scaled, int size) {
        imageViewRef = new WeakReference<>(view);
        this.source = source;
        this.scaled = scaled;
        this.context = context;
        this.size = size;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Long... keys) {
        // Until this line runs, key stays 0, which cancelPotentialWork treats as replaceable.
        this.key = keys[0];
        try {
            // A scaled request with a path uses getThumbnailAt(size); otherwise the full thumbnail
            // is used. Any Exception or OutOfMemoryError yields null.
            if (scaled && source.getPath() != null) {
                return source.getThumbnailAt(size);
            } else {
                return source.getThumbnail();
            }
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            // A failed decode shows a short toast before anything else is checked.
            Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
        }

        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
            final ImageView imageView = imageViewRef.get();
            final ThumbnailLoader bitmapWorkerTask = ThumbnailLoader.getBitmapLoadTask(imageView);
            // Identity check: if the view's placeholder now belongs to a newer task, this result
            // is dropped.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public static class LoadingDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailLoader> taskRef;

        public LoadingDrawable(Resources res, Bitmap bitmap, ThumbnailLoader task) {
            super(res, bitmap);
            taskRef = new WeakReference<ThumbnailLoader>(task);
        }

        public ThumbnailLoader getTask() {
            return taskRef.get();
        }
    }


    private static ThumbnailLoader getBitmapLoadTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LoadingDrawable) {
                final LoadingDrawable loadingDrawable = (LoadingDrawable) drawable;
                return loadingDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * A true result tells the caller to start a new load; false means the same key is already
     * loading.
     */
    public static boolean cancelPotentialWork(long key, ImageView imageView) {
        final ThumbnailLoader loadBitmapTask = getBitmapLoadTask(imageView);

        if (loadBitmapTask == null) {
            return true;
        } else {
            final long bitmapKey = loadBitmapTask.key;
            // A key of 0 means the task has not yet reached doInBackground, so it is cancelled as
            // well as one loading a different key.
            if (bitmapKey == 0 || bitmapKey != key) {
                loadBitmapTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }


}
