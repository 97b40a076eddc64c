package com.fennolor.art.studio.social.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.social.widget.TouchImageView;
import com.squareup.picasso.Picasso;

/**
 * Shows one picture (a post's image or an avatar) over the whole container, with pinch zoom, and
 * a close button.
 */
public class FullScreenSocialFragment extends Fragment {
    private int layoutId;
    private String imageUrl;

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The callers pass the URL of the picture to show. */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen_social, container, false);
        // With no URL the picture stays empty. A failed load shows the default avatar.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getActivity()).load(imageUrl).error(R.drawable.ic_avatar_user_2)
                    .into((TouchImageView) view.findViewById(R.id.imv_full_screen_social));
        }
        view.findViewById(R.id.imb_full_screen_social_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        return view;
    }

    /**
     * Removes this screen, so the next picture opens in a new one.
     */
    public void handleBack() {
        // Once detached there is no activity and nothing to remove from, so this does nothing.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
