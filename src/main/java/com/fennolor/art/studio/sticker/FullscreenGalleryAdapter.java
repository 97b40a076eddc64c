/*
 * Pages through ImageItems full screen in a ViewPager, one page per item with a zoomable image and
 * share and delete buttons. Each page's image is loaded by ThumbnailLoader, keyed on the page
 * position. The buttons report that position to the registered OnGalleryActionListener.
 * getItemPosition returns POSITION_NONE, so after notifyDataSetChanged every page is rebuilt and
 * its buttons capture the current positions.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.loader.ThumbnailLoader;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.social.widget.TouchImageView;

import java.util.ArrayList;

public class FullscreenGalleryAdapter extends PagerAdapter {

    private final Context context;
    private ArrayList<ImageItem> items;

    private OnGalleryActionListener listener;

    private int thumbnailSize;
    private Bitmap placeholderBitmap;

    public FullscreenGalleryAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;

        // A null list becomes an empty one, so the other methods can use items without checking
        // for null.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        thumbnailSize = MediaUtils.calculateCacheLimit(context, 1, 1500.0F);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This needs the page layout's root to be a RelativeLayout; the object is the view that
        // instantiateItem returned.
        return view == ((RelativeLayout) object);
    }

    public interface OnGalleryActionListener {
        public void onShare(View view, int position);

        public void onDelete(View view, int position);
    }

    public void setOnGalleryActionListener(OnGalleryActionListener listener) {
        this.listener = listener;
    }

    public ImageItem getItem(int position) {
        ImageItem item = null;
        // An out-of-range position, including a negative one, returns null instead of throwing.
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.layout_fullscreen_gallery, container, false);


        // For a position past the end, the page is inflated but never loaded or added to the
        // container.
        if (position < items.size()) {
            loadImage(position, (TouchImageView) itemView.findViewById(R.id.imv_fullscreen_content), items.get(position));

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is the one captured when the page was built; POSITION_NONE
                        // keeps it current by rebuilding pages after the data changes.
                        listener.onShare(v, position);
                    }
                }
            };

            View.OnClickListener clickDeleteListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(v, position);
                    }
                }
            };


            itemView.findViewById(R.id.imb_collection_share).setOnClickListener(clickListener);
            itemView.findViewById(R.id.imb_collection_delete).setOnClickListener(clickDeleteListener);

            container.addView(itemView);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        // Removes the same view that instantiateItem added, since that view doubles as the page's
        // key object.
        container.removeView((RelativeLayout) obj);
    }

    private void loadImage(long key, TouchImageView imageView, ImageItem imageItem) {
        // A new load starts only when cancelPotentialWork returns true for this key and view; the
        // loading drawable is set before execute so the view refers to the task from the start.
        if (ThumbnailLoader.cancelPotentialWork(key, imageView)) {
            final ThumbnailLoader task = new ThumbnailLoader(context, imageView, imageItem, true, thumbnailSize);

            final ThumbnailLoader.LoadingDrawable loadingDrawable =
                    new ThumbnailLoader.LoadingDrawable(context.getResources(), placeholderBitmap, task);

            imageView.setImageDrawable(loadingDrawable);
            task.execute(key);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // For example, deleting item 2 of 5 and calling notifyDataSetChanged recreates the pages,
        // so the page now at position 2 shows the former item 3 and reports 2.
        return POSITION_NONE;
    }
}
