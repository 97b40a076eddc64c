/*
 * An adapter with exactly one item that shows the "none" image in a collage pattern row. A tap
 * sets the selected flag, rebinds the row so its background turns selectedColor, and reports
 * position 0 to the listener. reset only clears the flag, so the highlight changes the next time
 * the row is bound.
 */
package com.fennolor.art.studio.frame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.man.suit.photo.editor.R;

/**
 * The single "no pattern" row of the collage pattern groups. A tap selects it and reports
 * position 0 to the listener.
 */
public class NonePatternAdapter extends PatternBaseAdapter<PatternAdapter.PatternViewHolder> {
    private final PatternAdapter.PatternListener listener;
    private final int selectedColor;
    private final int normalColor;
    private boolean selected;

    public NonePatternAdapter(PatternAdapter.PatternListener listener, int selectedColor, int normalColor) {
        this.listener = listener;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
    }

    @Override
    public void reset() {
        // No notify call here: the row keeps its selected background until the caller rebinds it.
        selected = false;
    }

    @Override
    public PatternAdapter.PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_pattern, parent, false);
        return new PatternAdapter.PatternViewHolder(v, false);
    }

    @Override
    public void onBindViewHolder(PatternAdapter.PatternViewHolder holder, int position) {
        holder.image.setImageResource(R.drawable.color_none);
        holder.itemView.setBackgroundColor(selected ? selectedColor : normalColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before notifyItemChanged so the rebind picks selectedColor. The
                // index is always 0 because getItemCount returns 1.
                selected = true;
                notifyItemChanged(0);
                listener.onPositionSelected(0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
