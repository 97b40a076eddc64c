/*
 * Shows a list of strings as clickable rows, each prefixed with "#", and reports the tapped string
 * to a registered listener. The row layout comes from the constructor, and its root view must be a
 * TextView because the holder casts it directly. setHashtags replaces the list and redraws every
 * row. setListener can be called before or after binding, because each click reads the listener
 * when it happens.
 */
package com.fennolor.art.studio.social.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.HashtagViewHolder> {
    /**
     * Layout resource inflated for every row.
     */
    private final int layoutId;
    private List<String> hashtags;
    private OnHashtagClickListener listener;

    public interface OnHashtagClickListener {
        void onHashtagClick(String hashtag);
    }

    public HashtagAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public HashtagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new HashtagViewHolder(view);
    }

    /**
     * A null list is ignored, so the previous list stays in place. getItemCount reads the list, so
     * a list must be set before the RecyclerView asks for its size.
     */
    public void setHashtags(List<String> hashtags) {
        if (hashtags != null) {
            this.hashtags = hashtags;
            notifyDataSetChanged();
        }
    }

    public void setListener(OnHashtagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(HashtagViewHolder holder, int position) {
        final String hashtag = hashtags.get(position);
        // The "#" is added only for display. The listener gets the raw string, so "art" shows as
        // "#art" but is reported as "art".
        holder.text.setText("#" + hashtag);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHashtagClick(hashtag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }

    public static class HashtagViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public HashtagViewHolder(View view) {
            super(view);
            // The inflated root itself is the TextView, so the layout must not wrap it in another
            // view.
            text = (TextView) view;

        }

    }
}
