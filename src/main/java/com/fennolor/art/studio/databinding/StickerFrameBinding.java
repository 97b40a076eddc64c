/*
 * Declares the binding for a layout with a list and an empty-state layout holding an animation;
 * the three final fields are set once from the subclass's mapped view array, and callers reach
 * those views through them.
 */
package com.fennolor.art.studio.databinding;

import android.view.View;

public abstract class StickerFrameBinding extends android.databinding.ViewDataBinding {
    public final com.airbnb.lottie.LottieAnimationView emptyAnimationView;
    public final android.support.v7.widget.RecyclerView recyclerView;
    public final android.widget.RelativeLayout emptyLayout;

    protected StickerFrameBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , com.airbnb.lottie.LottieAnimationView emptyAnimationView, android.support.v7.widget.RecyclerView recyclerView, android.widget.RelativeLayout emptyLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyAnimationView = emptyAnimationView;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }

}
