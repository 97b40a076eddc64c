/*
 * Binds a list of ImageItem entries to grid cells and loads each cell's thumbnail through a
 * ThumbnailTask. getView reuses each cell's ViewHolder and shows either a name-and-count label or,
 * for an item with an empty name, a selection badge, then calls loadImage. loadImage wraps the
 * shared placeholder in an AsyncDrawable that points back to its task, so the ImageView itself
 * records which load it waits for. cancelPotentialWork and onPostExecute read that link to cancel
 * loads for another position and to drop results for a cell that has since been rebound.
 */
package com.fennolor.art.studio.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.loader.BackgroundTask;
import com.fennolor.art.studio.model.ImageItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<ImageItem> items;
	/**
	 * Decoded once in the constructor and used as the image of every AsyncDrawable shown while a
	 * thumbnail loads.
	 */
	Bitmap placeholder;
	GridView gridView;
	Context context;
	/**
	 * Format for the count line; getView falls back to "%d" when it is null, so a count of 12 then
	 * reads "12".
	 */
	String photosLabel = null;

	public GalleryAdapter(Context context, List<ImageItem> items, GridView gridView) {
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gridView = gridView;
		this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
		this.context = context;
		this.photosLabel = context.getString(R.string.gallery_photos);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, and getView passes the same position to loadImage as its
		// photoId.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new cell is inflated and its subviews are looked up once; the holder is stored as the
		// view's tag, so a recycled cell skips the lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.grid_item, null);

			holder = new ViewHolder();

			holder.pathText = view.findViewById(R.id.textView_path);
			holder.countText = view.findViewById(R.id.textViewCount);
			holder.thumbnail = view.findViewById(R.id.imageView);
			holder.textContainer = view.findViewById(R.id.grid_item_text_container);
			holder.selectedCount = view.findViewById(R.id.textViewSelectedItemCount);

			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		String path = items.get(position).getName();

		// An item with a null or empty name gets no text label (GONE) and shows the badge only for
		// a selection count above zero, so a count of 3 shows "3".
		if (path == null || path.length() == 0) {

			if (holder.textContainer.getVisibility() == View.VISIBLE) {
				holder.textContainer.setVisibility(View.GONE);
			}

			if (items.get(position).getSelection() > 0){
				holder.selectedCount.setText(items.get(position).getSelection() + "");
				if (holder.selectedCount.getVisibility() == View.INVISIBLE) {
					holder.selectedCount.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (holder.selectedCount.getVisibility() == View.VISIBLE) {
					holder.selectedCount.setVisibility(View.INVISIBLE);
				}
			}
		}
		else {

			// Named items bring the label back and hide the badge, because a recycled cell may
			// still show one from an item without a name.
			if (holder.textContainer.getVisibility() == View.GONE) {
				holder.textContainer.setVisibility(View.VISIBLE);
			}

			holder.pathText.setText(items.get(position).getName());
			if (photosLabel == null) {
				photosLabel = "%d";
			}
			holder.countText.setText(String.format(photosLabel, items.get(position).getCount()));

			if (holder.selectedCount.getVisibility() == View.VISIBLE) {
				holder.selectedCount.setVisibility(View.INVISIBLE);
			}
		}

		// Runs on every bind, so a recycled cell either keeps its pending load or starts a new
		// one.
		loadImage(position, holder.thumbnail, items.get(position));

		return view;
	}

	/**
	 * The placeholder drawable is installed before the task runs, so the cell shows it at once and
	 * getLoadingTask can find this task from the view.
	 */
	public void loadImage (long photoId, final ImageView imageView, ImageItem photo) {
		if (cancelPotentialWork(photoId, imageView)) {
			final ThumbnailTask task = new ThumbnailTask(imageView, photo);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);
			imageView.setImageDrawable(asyncDrawable);
			task.photoId = photoId;
			task.execute(photoId);
		}
	}

	/**
	 * Returns true when a new load should start: the view has no task, or its task was for another
	 * id and is now cancelled. Example: a cell rebound from position 4 to 9 cancels the position-4
	 * task and returns true.
	 */
	public static boolean cancelPotentialWork (long photoId, ImageView imageView) {

		final ThumbnailTask task = getLoadingTask(imageView);
		if (task != null) {
			final long photoInternalId = task.photoId;
			// loadImage sets photoId before the task starts, so a queued or running task for
			// the same id is kept.
			if (photoInternalId != photoId) {
				task.cancel(true);
			}
			else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the task through the view's current drawable; null if the view is null, holds anything
	 * but an AsyncDrawable, or the weakly held task is gone.
	 */
	private static ThumbnailTask getLoadingTask (ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getLoadingTask();
			}
		}

		return null;
	}

	class ThumbnailTask extends BackgroundTask<Long, Void, Bitmap> {
		private long photoId = 0;
		/**
		 * Held weakly so a pending task does not keep a discarded cell alive; get() may then
		 * return null.
		 */
		private final WeakReference<ImageView> imageViewRef;
		private ImageItem photo;

		public ThumbnailTask (ImageView imageView, ImageItem photo) {
			imageViewRef = new WeakReference<ImageView>(imageView);
			this.photo = photo;
		}

		@Override
		protected Bitmap doInBackground (Long... params) {
			// The thumbnail comes from the item given to the constructor, not from params.
			return photo.getThumbnail();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task never touches the view.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
				final ImageView imageView = imageViewRef.get();
				final ThumbnailTask bitmapWorkerTask = getLoadingTask(imageView);
				// Only the task the view still points to may set its image, so a cell rebound to
				// another position drops this result. After setImageBitmap the view no longer
				// holds an AsyncDrawable, so the next bind of this cell starts a new load.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	static class ViewHolder {
		TextView pathText;
		TextView countText;
		ImageView thumbnail;
		View textContainer;
		TextView selectedCount;
	}

	/**
	 * Draws the placeholder while keeping a weak link to the task loading the real image.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<ThumbnailTask> taskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailTask bitmapWorkerTask) {
			super(res, bitmap);
			taskReference = new WeakReference<ThumbnailTask>(bitmapWorkerTask);
		}

		public ThumbnailTask getLoadingTask() {
			return taskReference.get();
		}
	}
}
