package com.fennolor.art.studio.social.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cas.man.suit.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Full-size Lottie loading overlay added to a parent view; it is created by showLoading and is
 * hidden until startAnimation runs.
 */
public class LoadingView {
    private View loadingRootView;
    private LottieAnimationView loadingAnimation;


    /**
     * show loading view
     *
     * @param context     context
     * @param rootView    root view, loading view will be displayed on it
     * @param bgColor     bgColor for the loading, -1 means no need to set bgColor for loading
     */
    public void showLoading(Context context, ViewGroup rootView, int bgColor) {
        // A null root leaves the fields unset, so start and stop then do nothing.
        if (rootView != null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingRootView = inflater.inflate(R.layout.layout_loading_view, null);
            // full size
            RelativeLayout.LayoutParams fullParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            loadingRootView.setLayoutParams(fullParam);
            // bg color
            if (bgColor != -1)
                loadingRootView.setBackgroundColor(bgColor);
            loadingAnimation = loadingRootView.findViewById(R.id.lav_loading);
            rootView.addView(loadingRootView);
        }
    }

    /**
     * start loading animation
     */
    public void startAnimation() {
        if (loadingAnimation != null && loadingRootView != null) {
            // The animation file is set again on every start, then looped and played before the
            // overlay is shown.
            loadingAnimation.setAnimation("loading.json");
            loadingAnimation.loop(true);
            loadingAnimation.playAnimation();
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * stop loading animation
     */
    public void stopLoading() {
        if (loadingAnimation != null && loadingRootView != null) {
            loadingAnimation.setVisibility(View.GONE);
            loadingAnimation.cancelAnimation();
            loadingRootView.setVisibility(View.GONE);
        }
    }

}
