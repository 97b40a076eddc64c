/*
 * Shows a list of ImageItem thumbnails in a RecyclerView, loading each image in the background
 * with ThumbnailLoader. Binding a row hands its position, image view and item to loadThumbnail.
 * That method puts a placeholder drawable tied to the load task on the view before the task runs.
 * Taps on a thumbnail go to the registered listener with the row's adapter position.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.loader.ThumbnailLoader;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.model.ImageItem;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter {

    private List<ImageItem> items;
    private Context context;
    private OnCollectionItemClickListener listener;
    private int thumbnailSize;
    /**
     * Decoded once per adapter and shared by every row's loading drawable.
     */
    private final Bitmap placeholderBitmap;


    public CollectionAdapter(Context context, List<ImageItem> items) {
        this.items = items;
        this.context = context;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // Computed once and passed as the size argument to every ThumbnailLoader this adapter
        // creates.
        thumbnailSize = MediaUtils.calculateCacheLimit(context, 1, 1500.0F);
    }


    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;

        public CollectionViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.item_collection_thumbnail);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // changing; the listener receives that value unchanged.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });


        }
    }

    public CollectionViewHolder createCollectionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_collection, parent, false);
        return new CollectionViewHolder(view);
    }

    public void bindViewHolder(CollectionViewHolder holder, int position) {

        ImageItem currentItem = items.get(position);

        // The row position is the load key, widened from int to long.
        loadThumbnail(position, holder.thumbnailView, currentItem);


    }

    public void setOnItemClickListener(OnCollectionItemClickListener listener) {
        this.listener = listener;
    }

    public void loadThumbnail(long key, ImageView imageView, ImageItem imageWorkItem) {

        // A new load starts only when cancelPotentialWork returns true for this key and view;
        // otherwise the view is left as it is.
        if (ThumbnailLoader.cancelPotentialWork(key, imageView)) {
            final ThumbnailLoader task = new ThumbnailLoader(context, imageView, imageWorkItem, false, thumbnailSize);

            final ThumbnailLoader.LoadingDrawable loadingDrawable =
                    new ThumbnailLoader.LoadingDrawable(context.getResources(), placeholderBitmap, task);

            // The loading drawable goes on the view before execute, so the view refers to its task
            // from the start.
            imageView.setImageDrawable(loadingDrawable);
            task.execute(key);
        }
    }

    public interface OnCollectionItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CollectionViewHolder.
        bindViewHolder((CollectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCollectionViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
