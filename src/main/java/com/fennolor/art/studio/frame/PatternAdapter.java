/*
 * Binds a list of FrameOption thumbnails into a RecyclerView, tints the selected row and reports
 * clicks to a PatternListener. The adapter is the click listener of every item view it creates.
 * onClick maps the clicked view back to a position through the RecyclerView saved in
 * onAttachedToRecyclerView. handleClick then passes either the item or only its index to the
 * listener and, with autoSelect, moves the highlight. The highlight is kept in selectedPosition,
 * which onBindViewHolder compares against each bound position.
 */
package com.fennolor.art.studio.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.model.FrameOption;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PatternAdapter extends PatternBaseAdapter<PatternAdapter.PatternViewHolder> implements View.OnClickListener {
    /**
     * Set in onAttachedToRecyclerView and read by onClick to turn a clicked view into an adapter
     * position.
     */
    RecyclerView recyclerView;
    // == adapter ==
    // items care about
    public ArrayList<FrameOption> items;
    // selection
    PatternListener listener;
    int normalColor;
    int selectedColor;
    /**
     * Starts at 0, so the first row is highlighted until reset() sets it to -1.
     */
    int selectedPosition;
    /**
     * When true, clicks call onItemSelected with the item; when false, onPositionSelected with
     * only the index. It is also passed to each view holder, where it decides the scale type.
     */
    boolean passItem = false;
    /**
     * When true, a click also moves the highlight to the clicked row after the listener is told.
     */
    boolean autoSelect = true;
    // layout
    private Context context;
    int itemSize;
    private int layoutRes;

    //== constructors and getter-setters ==

    public PatternAdapter(Context context, ArrayList<FrameOption> items, PatternListener listener,
                          int normalColor, int selectedColor, boolean passItem, boolean autoSelect, int layoutRes) {
        this.items = items;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.passItem = passItem;
        this.autoSelect = autoSelect;
        this.context = context;
        this.layoutRes = layoutRes;
        itemSize = MediaUtils.calculateCacheLimit(context, 1, 500.0F);
    }

    //== adapter ==

    public void setItems(ArrayList<FrameOption> items) {
        this.items = items;
        // Rebinds every row, since the new list may differ in size and content.
        notifyDataSetChanged();
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_* attributes on the item's root are not applied.
        // The click listener is attached once per created view rather than on every bind.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, null);
        PatternViewHolder holder = new PatternViewHolder(v, passItem);
        v.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        // Content is bound first, then the row background is chosen: selectedColor only for the
        // row equal to selectedPosition, normalColor for all others.
        bindItem(holder, items.get(position), position);
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(normalColor);
        }
    }

    public void bindItem(PatternViewHolder holder, FrameOption item, int position) {
        // The title view is optional in the layout; when present it shows the display name only
        // for items whose isEncrypted() is true, and is hidden otherwise.
        if (holder.title != null) {
            if (item.isEncrypted()) {
                holder.title.setText(item.getDisplayName());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
        }
        // File-backed items load only if the file is still on disk; other items load their
        // resource id. resize(400, 0) fixes the width at 400 px and lets Picasso derive the height
        // from the aspect ratio.
        if (item.fromFile) {
            File imgFile = new File(item.getFilePath());
            if (imgFile.exists()) {
                Picasso.with(context)
                        .load(Uri.fromFile(imgFile))
                        .resize(400, 0)
                        .centerCrop()
                        .into(holder.image);
            }
        } else {
            Picasso.with(context)
                    .load(item.id)
                    .resize(400, 0)
                    .centerCrop()
                    .into(holder.image);
        }
        // Alternating placeholder colours sit behind each image while it loads; for example
        // position 4 gets the even colour and position 5 the odd one.
        if (position % 2 == 0) {
            holder.image.setBackgroundResource(R.color.place_holder_even);
        } else {
            holder.image.setBackgroundResource(R.color.place_holder_odd);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //== click ==
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void reset() {
        // No notify is issued here, so the highlight disappears only when rows are next rebound.
        selectedPosition = -1;// no selection
    }

    @Override
    public void onClick(View v) {
        // Resolves the adapter position of the clicked child view.
        int index = recyclerView.getChildPosition(v);
        handleClick(index);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Both the old and the new row are notified, so one loses the highlight and the other
        // gains it; moving from 2 to 5 rebinds rows 2 and 5.
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }

    public void handleClick(int index) {
        // The listener is told first; the highlight moves afterwards, and only when autoSelect is
        // on.
        if (passItem) {
            listener.onItemSelected(items.get(index), index);
        } else {
            listener.onPositionSelected(index);
        }
        if (autoSelect) {
            setSelectedPosition(index);
        }
    }

    /**
     * Returns the first index whose frame name equals name exactly, or -1 for null, empty or no
     * match.
     */
    public int indexOf(String name) {
        if (name == null || name.equals(""))
            return -1;
        for (int i = 0; i < items.size(); i++) {
            FrameOption item = items.get(i);
            if (item.getFrameName().equals(name))
                return i;
        }

        return -1;
    }

    //== view holder ==
    public static class PatternViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        private TextView title;

        public PatternViewHolder(View itemView, boolean passItem) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view_collage_icon);
            // May be null when the inflated layout has no title view; bindItem checks for that.
            title = itemView.findViewById(R.id.txt_item_pattern_title);
            // With passItem false the image is forced to CENTER_CROP; with true the layout's own
            // scale type is kept.
            if (passItem);
            else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    public interface PatternListener {
        // when select a group of pattern
        public void onPositionSelected(int position);

        // when select one item
        public void onItemSelected(FrameOption item, int position);
    }
}
