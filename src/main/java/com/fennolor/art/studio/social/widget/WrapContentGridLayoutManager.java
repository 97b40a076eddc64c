package com.fennolor.art.studio.social.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A GridLayoutManager that survives a layout pass over a list changed without a matching notify
 * call: RecyclerView's "Inconsistency detected" IndexOutOfBoundsException is logged and the pass
 * is skipped; the next notify lays the grid out again.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The tag tells this manager's skipped passes apart from the linear one's.
            Log.e("WrapContentGrid", "layout skipped", e);
        }
    }
}
