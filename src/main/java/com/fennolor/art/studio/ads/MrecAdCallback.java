/*
 * Receives AdManager's Mrec view, typed as Object, before any ad loads.
 */
package com.fennolor.art.studio.ads;

public interface MrecAdCallback {
    void onMrecReady(Object mrecView);
}
