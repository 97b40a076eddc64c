/*
 * Shows a dismissible TapTargetView spotlight around one view of an activity, with a title and
 * description drawn over a dimmed backdrop.
 */
package com.fennolor.art.studio.social.data;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import cas.man.suit.photo.editor.R;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public class TutorialHelper {

    /**
     * Shows a highlight prompt over the target view. With headerEmpty the target radius is 40 dp,
     * otherwise 60. A bare title therefore gets the smaller circle.
     */
    public static void showTutorial(Activity activity, View target, String headText, String text, boolean headerEmpty) {
        // The color builder calls take color resource ids rather than packed color values.
        // cancelable(true) lets a tap outside the circle close the prompt, and
        // transparentTarget(true) leaves the highlighted view visible through the inner circle.
        TapTargetView.showFor(activity,
                TapTarget.forView(target, headText, text)
                        .outerCircleColor(R.color.color_tutorial)
                        .outerCircleAlpha(0.86f)
                        .targetCircleColor(R.color.white)
                        .titleTextSize(20)
                        .titleTextColor(R.color.white)
                        .descriptionTextSize(18)
                        .descriptionTextColor(R.color.white)
                        .textColor(R.color.white)
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(R.color.black)
                        .drawShadow(true)
                        .cancelable(true)
                        .tintTarget(false)
                        .transparentTarget(true)
                        .targetRadius(headerEmpty ? 40 : 60),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView prompt) {
                        // Only defers to the library's default listener behaviour for a tap on the
                        // target.
                        super.onTargetClick(prompt);
                    }
                });
    }
}
