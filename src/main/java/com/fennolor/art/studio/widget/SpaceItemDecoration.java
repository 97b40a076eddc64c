package com.fennolor.art.studio.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space between the items of a list: mode 1 for a horizontal list, 2 for a vertical one.
 * With includeEdge (the default) the first and last items also get the space on their outer side.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int mode;
    private boolean includeEdge = true;

    public SpaceItemDecoration(int space, int mode) {
        this.space = space;
        this.mode = mode;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int edge = includeEdge ? space : 0;
        int before = position == 0 ? edge : 0;
        // Example with space 8, edges on, 3 items: before/after are 8/8, 0/8 and 0/8. Without
        // edges: 0/8, 0/8 and 0/0, still 8 between items.
        int after = position == state.getItemCount() - 1 ? edge : space;
        // Any mode other than 2 is laid out as horizontal.
        if (mode == 2) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}
