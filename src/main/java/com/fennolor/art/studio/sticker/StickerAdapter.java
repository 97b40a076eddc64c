/*
 * Grid adapter of sticker thumbnails whose bound rows forward clicks to a StickerListener, along
 * with the sticker and its position. Images load through Picasso with placeholders, and the
 * listener must be set before binding for rows to react.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.eraser.StickerListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Shows sticker thumbnails. Kind 0 loads from resId and kind 2 from a local file named by the
 * title. Other kinds load nothing.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private List<StickerInfo> items;
    private Context context;

    private StickerListener clickListener;

    public StickerAdapter(List<StickerInfo> stickers, Context context) {
        items = stickers;
        this.context = context;
    }

    /**
     * Only swaps the list; the caller must notify the adapter for rows to update.
     */
    public void setItems(List<StickerInfo> stickers) {
        items = stickers;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_frame, parent, false);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {

        final StickerInfo info = items.get(position);
        if (info.getKind() == 0) {
            // Requests are tagged with the context, so Picasso can pause or cancel them as a
            // group; a failed load shows empty_photo.
            Picasso.with(context).load(info.resId)
                    .placeholder(R.drawable.place_holder_item_even)
                    .tag(context)
                    .error(R.drawable.empty_photo)
                    .into(holder.image);
        } else if (info.getKind() == 2) {
            File img = new File(info.getTitle());
            // A missing file shows the placeholder in place of the recycled view's image.
            if (img.exists()) {
                Picasso.with(context).load(Uri.fromFile(img))
                        .placeholder(R.drawable.place_holder_item_even)
                        .tag(context)
                        .error(R.drawable.place_holder_item_even)
                        .into(holder.image);
            } else {
                // Cancelling first stops a pending load from an earlier bind of this recycled view
                // from replacing the placeholder.
                Picasso.with(context).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.place_holder_item_even);
            }
        }

        // Only rows bound after setClickListener get a handler. The captured position is the one
        // at bind time, so a row bound at position 3 keeps reporting 3 until it is rebound.
        if (clickListener != null) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onStickerSelected(info, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // items must be non-null, since size() is called on it directly.
        return items.size();
    }

    public void setClickListener(StickerListener listener) {
        this.clickListener = listener;
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_item_sticker_frame);
        }
    }
}
