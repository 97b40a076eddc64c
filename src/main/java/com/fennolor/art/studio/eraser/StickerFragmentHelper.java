package com.fennolor.art.studio.eraser;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.fennolor.art.studio.fragment.StickerFrameFragment;
import com.fennolor.art.studio.sticker2.DecorateView;
import com.fennolor.art.studio.sticker2.StickerContainer;
import com.fennolor.art.studio.sticker2.StickerData;

public class StickerFragmentHelper {
    StickerFrameFragment fragment;

    public static StickerContainer.StickerContainerListener createListener(final ViewGroup container) {
        return new StickerContainer.StickerContainerListener() {
            @Override
            public void onStickerMoved(StickerData stickerData) {

            }

            @Override
            public void onStickerTapped(DecorateView stickerView) {
                stickerView.bringToFront();
                // Before KitKat, bringToFront does not relayout the parent by itself, so the
                // container is asked to.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    container.requestLayout();
                }

            }
        };
    }

    /**
     * Hides the sticker fragment found by its tag, if any, and keeps it in the field for
     * dismissIfShowing. A null activity or container does nothing.
     */
    public void removeStickerFragment(FragmentActivity act, ViewGroup container) {
        if (act == null || container == null) {
            return;
        }

        FragmentManager manager = act.getSupportFragmentManager();
        fragment = (StickerFrameFragment) manager.findFragmentByTag("myStickerFragmentTag");
        if (fragment != null) {
            manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when the remembered fragment is visible and has been released, so the
     * caller can treat the event as consumed.
     */
    public boolean dismissIfShowing() {
        if (fragment != null && fragment.isVisible()) {
            fragment.release();
            return true;
        }
        return false;
    }
}
