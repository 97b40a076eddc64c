/*
 * Shows icons from an array of drawable ids and lets a tap select one. Every row shares this
 * adapter as its click handler. onClick finds the tapped position through the attached
 * RecyclerView, clears the old row's color and notifies the listener. When selectable is set, it
 * also records the new selection and colors that row. Binding colors each row from
 * selectedPosition, so recycled rows follow the stored selection, and reset clears it to
 * RecyclerView.NO_POSITION.
 */
package com.fennolor.art.studio.sticker;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.frame.PatternBaseAdapter;

@SuppressLint("InflateParams")
public class IconSelectAdapter extends PatternBaseAdapter implements View.OnClickListener {

    public int[] iconIds;

    int selectedColor;
    int defaultColor;

    View lastSelectedView;
    OnIconSelectedListener listener;

    /**
     * Also decides what the listener receives in onClick.
     */
    boolean cropToFill = false;
    /**
     * When false, taps still reach the listener but no row is ever marked as selected.
     */
    boolean selectable = true;

    public static class IconViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        private int iconRes;

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
            iconView.setImageResource(this.iconRes);
        }

        /**
         * With cropToFill the image is scaled to fill the view and cropped; otherwise the layout's
         * own scale type is kept.
         */
        public IconViewHolder(View itemView, boolean cropToFill) {
            super(itemView);

            iconView = itemView.findViewById(R.id.image_view_collage_icon);
            if (cropToFill) {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Starts at 0 until reset is called, so row 0 is drawn in selectedColor at first.
     */
    public int selectedPosition;

    @Override
    public void reset() {
        lastSelectedView = null;
        // NO_POSITION is -1, which matches no row, so every row then binds with defaultColor.
        selectedPosition = RecyclerView.NO_POSITION;
    }

    public IconSelectAdapter(int[] iconIds, OnIconSelectedListener listener, int defaultColor, int selectedColor, boolean cropToFill, boolean selectable) {
        this.iconIds = iconIds;
        this.listener = listener;
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;
        this.cropToFill = cropToFill;
        this.selectable = selectable;
    }

    /**
     * Only swaps the array; rows show the new icons once the RecyclerView is notified of the
     * change.
     */
    public void setIconIds(int[] iconIds) {
        this.iconIds = iconIds;
    }

    @Override
    public void onClick(View view) {

        int selected = recyclerView.getChildPosition(view);

        // The old row is reset even when selectable is false; if it is off screen, it gets
        // defaultColor when it is next bound.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(selectedPosition);
        if (holder != null) {
            View holderView = holder.itemView;
            if (holderView != null) {
                holderView.setBackgroundColor(defaultColor);
            }
        }

        View previousView = lastSelectedView;
        // The listener gets the icon resource in crop mode, otherwise the position.
        if (cropToFill) {
            listener.onIconSelected(iconIds[selected]);
        } else {
            listener.onIconSelected(selected);
        }

        if (selectable) {
            selectedPosition = selected;
            view.setBackgroundColor(selectedColor);
            lastSelectedView = view;
        }
    }

    @Override
    public int getItemCount() {
        return iconIds.length;
    }

    public IconViewHolder createIconViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params are not taken from the
        // RecyclerView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, null);
        final IconViewHolder holder = new IconViewHolder(view, cropToFill);
        view.setOnClickListener(this);
        return holder;
    }

    public void bindIconViewHolder(IconViewHolder holder, final int position) {
        // The click listener attached at creation stays on the view, so rebinding only changes the
        // icon and the color.
        holder.setIconRes(iconIds[position]);
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(defaultColor);
        }
    }

    public interface OnIconSelectedListener {
        public void onIconSelected(int iconRes);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIconViewHolder((IconViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIconViewHolder(parent, viewType);
    }

}
