/*
 * Shows a list of Post images in a given layout and loads each one with Picasso, cropped to fill
 * its view. The target size comes from setImageWidth and setImageHeight, which are read only when
 * holders are created, so they must be set before the list first lays out. Taps on an image go to
 * the listener with the post and its position. Requests are tagged with the context, so Picasso
 * can pause or cancel them as a group by that tag.
 */
package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.social.model.Post;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

    private int layoutId;
    /**
     * -1 matches no position, so no row shows the indicator.
     */
    private int selectedPosition = -1;
    private List<Post> posts;
    /**
     * Truncated to int when holders are created; 0 keeps the layout's size.
     */
    private float imageWidth, imageHeight;
    private OnPostClickListener listener;
    private Context context;

    public interface OnPostClickListener {
        void onItemClick(Post post, int position);
    }

    public PostAdapter(List<Post> posts, Context context, int layoutId) {
        this.posts = posts;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setPosts(List<Post> posts) {
        // Only stores the list and calls no notify method.
        this.posts = posts;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        PostViewHolder holder = new PostViewHolder(view);
        // Casting truncates the size, so 180.7f becomes 180 pixels.
        holder.setImageSize((int) imageWidth, (int) imageHeight);
        return holder;
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, final int position) {
        final Post post = posts.get(position);
        RequestCreator requestCreator = Picasso.with(context).load(post.imagePath);
        if (requestCreator != null) {
            if (position % 2 == 0) {
                // tag(context) groups every request from this adapter under the context for group
                // pause or cancel in Picasso.
                requestCreator.placeholder(R.color.place_holder_even).tag(context).error(R.color.place_holder_even);
            } else {
                requestCreator.placeholder(R.color.place_holder_even).tag(context).error(R.color.place_holder_even);
            }
            // fit() waits for the view's measured size, and centerCrop fills it while cropping any
            // overflow.
            requestCreator.fit().centerCrop();
            requestCreator.into(holder.image);
        }

        // The listener is checked at bind time, so one set later reaches a row only when that row
        // is bound again.
        if (listener != null) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(post, position);
                }
            });
        }

        // The indicator shows only on the row whose position equals selectedPosition.
        if (holder.indicator != null) {
            if (position == selectedPosition) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.GONE);
            }
        }

    }

    public void setListener(OnPostClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when posts are inserted or moved.
        return position;
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView indicator;

        public PostViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imv_item_profile_social);
        }

        /**
         * Non-positive values keep the layout's own dimension for that axis.
         */
        public void setImageSize(int width, int height) {
            if (width > 0) {
                image.getLayoutParams().width = width;
            }

            if (height > 0) {
                image.getLayoutParams().height = height;
            }
        }

    }
}
