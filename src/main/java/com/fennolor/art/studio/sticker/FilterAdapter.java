/*
 * Shows a row of filter icons from an array of drawable ids and tracks one selected position. The
 * selected row gets selectedBackground and all others get normalBackground. A tap finds the row's
 * position through the attached RecyclerView, resets the old selected row, records the new
 * position, then calls the selection listener and the click listener in that order. selectPosition
 * does the same for a position chosen in code, without calling the click listener. Both paths need
 * onAttachedToRecyclerView to have run and a selection listener to be set, because they use them
 * without null checks.
 */
package com.fennolor.art.studio.sticker;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.man.suit.photo.editor.R;

@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter implements
        View.OnClickListener {

    /**
     * Each entry is a drawable resource id, and the array length is the item count.
     */
    public int[] filterIconIds;

    OnFilterClickListener clickListener;

    View selectedView;
    int selectedBackground;
    int normalBackground;
    /**
     * Starts at 0, so the first row is drawn as selected until another one is chosen.
     */
    private int selectedPosition;

    boolean premiumEnabled = false;
    public int premiumStartIndex = 1000;

    OnFilterSelectedListener selectionListener;

    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        public FilterViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.filter_image);
        }

        OnFilterClickListener clickListener;

        public void bindIcon(int imageRes, boolean isPremiumItem) {
            iconView.setImageResource(imageRes);
        }

        public void setClickListener(OnFilterClickListener listener) {
            this.clickListener = listener;
        }
    }

    RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so click handling can map a clicked view back to its adapter position.
        this.recyclerView = recyclerView;
    }

    public void setOnSelectionListener(OnFilterSelectedListener listener) {
        this.selectionListener = listener;
    }

    public FilterAdapter(int[] filterIconIds, OnFilterClickListener clickListener, int normalBackground, int selectedBackground,
                         int premiumStart, boolean premiumEnabled) {
        this.filterIconIds = filterIconIds;
        this.clickListener = clickListener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.premiumStartIndex = premiumStart;
        this.premiumEnabled = premiumEnabled;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the position and notifies the listener; backgrounds of rows already on screen
     * are not redrawn here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        selectionListener.onFilterSelected(this.selectedPosition);
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row's root layout params are not taken from the
        // RecyclerView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_fragment, null);
        final FilterViewHolder holder = new FilterViewHolder(view);
        holder.setClickListener(clickListener);
        // Every row shares this adapter as its click handler, so onClick works out which row was
        // tapped from the view.
        view.setOnClickListener(this);
        return holder;
    }

    public void bindViewHolder(FilterViewHolder holder, final int position) {
        boolean isLocked = false;
        // With premiumStartIndex 3, positions 4 and up are flagged locked; position 3 is not,
        // since the test is strictly greater.
        if (premiumEnabled && position > premiumStartIndex) {
            isLocked = true;
        }
        holder.bindIcon(filterIconIds[position], isLocked);
        // The background is drawn from selectedPosition on each bind, so a recycled row never
        // keeps an old highlight.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(selectedBackground);
        } else {
            holder.itemView.setBackgroundResource(normalBackground);
        }
    }

    @Override
    public void onClick(View view) {
        // getChildPosition is the older RecyclerView call that returns the adapter position of a
        // child view.
        int selected = recyclerView.getChildPosition(view);

        // The previous row is reset only if it is currently laid out; a row off screen picks up
        // the normal background when it is next bound.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(selectedPosition);
        if (holder != null && holder.itemView != null) {
            holder.itemView
                    .setBackgroundResource(normalBackground);
        }

        if (selectedView != null) {
            selectedPosition = selected;
            selectionListener.onFilterSelected(selectedPosition);
            view.setBackgroundResource(selectedBackground);
            selectedView = view;
            clickListener.onFilterClick(selected);
        } else {
            selectedPosition = selected;
            selectionListener.onFilterSelected(selectedPosition);
            view.setBackgroundResource(selectedBackground);
            selectedView = view;
            clickListener.onFilterClick(selected);
        }
    }

    public void selectPosition(int position) {
        if (selectedView != null) {
            selectedView.setBackgroundResource(normalBackground);
        }
        // The row shown for this adapter position, if it is on screen.
        selectedView = recyclerView.getLayoutManager().findViewByPosition(position);
        // The highlight is applied now only when the row is on screen; otherwise bindViewHolder
        // applies it on the next bind.
        if (selectedView != null) {
            selectedView.setBackgroundResource(selectedBackground);
        }
        // Notifies the selection listener; a selection made in code never reaches the click
        // listener.
        setSelectedPosition(position);
    }

    public interface OnFilterClickListener {
        void onFilterClick(int position);
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return filterIconIds.length;
    }
}
