/*
 * Empty RecyclerView adapter base that adds a reset() hook, so PatternController can keep mixed
 * adapter types in one list and clear the selection of any of them.
 */
package com.fennolor.art.studio.frame;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class PatternBaseAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {
    public void reset() {

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
