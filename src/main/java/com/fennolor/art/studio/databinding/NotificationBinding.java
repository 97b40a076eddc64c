/*
 * Declares the notification screen binding. It has eight final view fields: toolbar, back button,
 * header text, notification list, progress bar, the no-data layout with its animation, and a
 * container. The subclass constructor supplies all eight once, from its mapped view array.
 */
package com.fennolor.art.studio.databinding;

import android.view.View;

public abstract class NotificationBinding extends android.databinding.ViewDataBinding {
    public final com.airbnb.lottie.LottieAnimationView lavNoData;
    public final android.widget.ImageButton menuBack;
    public final android.widget.ProgressBar progressBar;
    public final android.support.v7.widget.RecyclerView notificationList;
    public final android.widget.RelativeLayout container;
    public final android.widget.RelativeLayout noDataLayout;
    public final android.widget.TextView headerText;
    public final android.widget.FrameLayout toolBar;

    /**
     * The argument order must match the order in which the subclass passes its array slots,
     * because each argument is stored directly into the field with the same name.
     */
    protected NotificationBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , com.airbnb.lottie.LottieAnimationView lavNoData, android.widget.ImageButton menuBack, android.widget.ProgressBar progressBar, android.support.v7.widget.RecyclerView notificationList, android.widget.RelativeLayout container, android.widget.RelativeLayout noDataLayout, android.widget.TextView headerText, android.widget.FrameLayout toolBar
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lavNoData = lavNoData;
        this.menuBack = menuBack;
        this.progressBar = progressBar;
        this.notificationList = notificationList;
        this.container = container;
        this.noDataLayout = noDataLayout;
        this.headerText = headerText;
        this.toolBar = toolBar;
    }

}
