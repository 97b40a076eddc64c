/*
 * Declares the binding type for a layout holding a single RecyclerView; the subclass fills
 * leaderBoardList from its mapped view array, and callers reach the list through that final field.
 */
package com.fennolor.art.studio.databinding;

import android.view.View;

public abstract class LeaderBoardBinding extends android.databinding.ViewDataBinding {
    public final android.support.v7.widget.RecyclerView leaderBoardList;

    protected LeaderBoardBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.support.v7.widget.RecyclerView leaderBoardList
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leaderBoardList = leaderBoardList;
    }

}
