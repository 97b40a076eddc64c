/*
 * Holds references to the twenty-eight views of a social item layout. These are buttons and
 * touchable layouts for like, comment, follow, not-funny and add-more-like, an edit-post button,
 * several images, a loading animation, two switches, a few layouts, and eight text views. The
 * subclass constructor sets every field once, and callers read them directly.
 */
package com.fennolor.art.studio.databinding;

import android.view.View;

public abstract class SocialItemBinding extends android.databinding.ViewDataBinding {
    public final android.widget.Button addMoreLikeButton;
    public final android.widget.RelativeLayout commentButton;
    public final android.widget.Button followButton;
    /**
     * likeButton, commentButton and notFunnyButton are RelativeLayouts rather than Buttons, so
     * click handling is attached to those layout containers.
     */
    public final android.widget.RelativeLayout likeButton;
    public final android.widget.RelativeLayout notFunnyButton;
    public final android.widget.ImageButton editPostButton;
    public final android.widget.ImageView gifLoadingImage;
    public final android.widget.ImageView likeBtnImage;
    public final android.widget.ImageView likeTotalImage;
    public final android.widget.ImageView notFunnyImage;
    /**
     * previewImage, gifLoadingImage and loadingAnimation are separate views; this binding only
     * holds them and sets nothing on them.
     */
    public final android.widget.ImageView previewImage;
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    public final com.airbnb.lottie.LottieAnimationView loadingAnimation;
    public final android.widget.LinearLayout adLayout;
    public final android.widget.LinearLayout hideCategoryLayout;
    public final android.widget.LinearLayout notFunnyTotalLayout;
    /**
     * footerLayout receives the layout's root view, slot 0 in the subclass, while contentLayout is
     * slot 1, which has no id entry.
     */
    public final android.widget.LinearLayout footerLayout;
    public final android.widget.RelativeLayout contentLayout;
    public final android.widget.Switch hideSwitch;
    public final android.widget.Switch hideCategorySwitch;
    /**
     * Eight TextViews share one type, so swapping two of them in the constructor call would still
     * compile but bind the wrong view.
     */
    public final android.widget.TextView captionText;
    public final android.widget.TextView commentText;
    public final android.widget.TextView dotText;
    public final android.widget.TextView likeButtonText;
    public final android.widget.TextView likeTotalText;
    public final android.widget.TextView notFunnyTotalText;
    public final android.widget.TextView titleText;
    public final android.widget.TextView dateTimeText;

    /**
     * Takes one argument per field in declaration order and stores each unchanged; the subclass
     * must pass its slots in this same order.
     */
    protected SocialItemBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button addMoreLikeButton, android.widget.RelativeLayout commentButton, android.widget.Button followButton, android.widget.RelativeLayout likeButton, android.widget.RelativeLayout notFunnyButton, android.widget.ImageButton editPostButton, android.widget.ImageView gifLoadingImage, android.widget.ImageView likeBtnImage, android.widget.ImageView likeTotalImage, android.widget.ImageView notFunnyImage, android.widget.ImageView previewImage, de.hdodenhof.circleimageview.CircleImageView avatarImage, com.airbnb.lottie.LottieAnimationView loadingAnimation, android.widget.LinearLayout adLayout, android.widget.LinearLayout hideCategoryLayout, android.widget.LinearLayout notFunnyTotalLayout, android.widget.LinearLayout footerLayout, android.widget.RelativeLayout contentLayout, android.widget.Switch hideSwitch, android.widget.Switch hideCategorySwitch, android.widget.TextView captionText, android.widget.TextView commentText, android.widget.TextView dotText, android.widget.TextView likeButtonText, android.widget.TextView likeTotalText, android.widget.TextView notFunnyTotalText, android.widget.TextView titleText, android.widget.TextView dateTimeText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addMoreLikeButton = addMoreLikeButton;
        this.commentButton = commentButton;
        this.followButton = followButton;
        this.likeButton = likeButton;
        this.notFunnyButton = notFunnyButton;
        this.editPostButton = editPostButton;
        this.gifLoadingImage = gifLoadingImage;
        this.likeBtnImage = likeBtnImage;
        this.likeTotalImage = likeTotalImage;
        this.notFunnyImage = notFunnyImage;
        this.previewImage = previewImage;
        this.avatarImage = avatarImage;
        this.loadingAnimation = loadingAnimation;
        this.adLayout = adLayout;
        this.hideCategoryLayout = hideCategoryLayout;
        this.notFunnyTotalLayout = notFunnyTotalLayout;
        this.footerLayout = footerLayout;
        this.contentLayout = contentLayout;
        this.hideSwitch = hideSwitch;
        this.hideCategorySwitch = hideCategorySwitch;
        this.captionText = captionText;
        this.commentText = commentText;
        this.dotText = dotText;
        this.likeButtonText = likeButtonText;
        this.likeTotalText = likeTotalText;
        this.notFunnyTotalText = notFunnyTotalText;
        this.titleText = titleText;
        this.dateTimeText = dateTimeText;
    }

}
