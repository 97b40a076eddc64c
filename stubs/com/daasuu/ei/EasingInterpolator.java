// Stand-in for EasingInterpolator (com.daasuu:EasingInterpolator), which Maven Central does not serve and which the
// served ShineButton 0.1.7 sets on its animators: the easing curve of an Ease as an Interpolator.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            default:
                float remaining = 1f - input;
                return 1f - remaining * remaining * remaining * remaining;
        }
    }
}
