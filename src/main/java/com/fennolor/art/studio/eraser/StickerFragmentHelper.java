package com.fennolor.art.studio.eraser;

import android.os.Build;
import android.support.v4.app.i;
import android.support.v4.app.m;
import android.view.ViewGroup;

import com.fennolor.art.studio.fragment.StickerFrameFragment;
import com.fennolor.art.studio.sticker2.DecorateView;
import com.fennolor.art.studio.sticker2.StickerContainer;
import com.fennolor.art.studio.sticker2.StickerData;

public class StickerFragmentHelper {
    private static final String logTag = "g";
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
     * Removes the sticker fragment found by its tag, if any, and keeps it in the field for
     * dismissIfShowing. A null activity or container does nothing.
     */
    public void removeStickerFragment(i act, ViewGroup container) {
        if (act == null || container == null) {
            return;
        }

        m manager = act.g();
        fragment = (StickerFrameFragment) manager.a("myStickerFragmentTag");
        if (fragment != null) {
            manager.a().b(fragment).d();
        }
    }

    /**
     * Returns true only when the remembered fragment passes v() and has been released, so the
     * caller can treat the event as consumed.
     */
    public boolean dismissIfShowing() {
        if (fragment != null && fragment.v()) {
            fragment.release();
            return true;
        }
        return false;
    }
}
