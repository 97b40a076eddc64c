// Stand-in for TapTargetView's TapTarget (com.getkeepsafe.taptargetview), whose served 1.13 build needs AndroidX
// and whose support-library 1.12 build Maven Central does not serve. Written from the project's callers: the view
// to highlight, its title and description, and the look TapTargetView draws them with. Colours are resource ids,
// sizes are sp (text) and dp (target radius).
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {

    final View view;
    final CharSequence title;
    final CharSequence description;
    int outerCircleColorRes;
    float outerCircleAlpha = 0.96f;
    int targetCircleColorRes;
    int titleTextColorRes;
    int descriptionTextColorRes;
    int titleTextSize = 20;
    int descriptionTextSize = 18;
    Typeface typeface;
    int dimColorRes;
    boolean drawShadow;
    boolean cancelable = true;
    boolean tintTarget = true;
    boolean transparentTarget;
    int targetRadius = 44;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    /** With true the target circle is a hole the highlighted view shows through. */
    public TapTarget transparentTarget(boolean transparent) {
        this.transparentTarget = transparent;
        return this;
    }

    public TapTarget outerCircleColor(int colorRes) {
        this.outerCircleColorRes = colorRes;
        return this;
    }

    public TapTarget outerCircleAlpha(float alpha) {
        // An alpha outside 0 to 1 is kept here; the library throws IllegalArgumentException.
        this.outerCircleAlpha = alpha;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        this.targetCircleColorRes = colorRes;
        return this;
    }

    /** Sets the title's and the description's colour. */
    public TapTarget textColor(int colorRes) {
        this.titleTextColorRes = colorRes;
        this.descriptionTextColorRes = colorRes;
        return this;
    }

    public TapTarget titleTextColor(int colorRes) {
        this.titleTextColorRes = colorRes;
        return this;
    }

    public TapTarget descriptionTextColor(int colorRes) {
        this.descriptionTextColorRes = colorRes;
        return this;
    }

    public TapTarget textTypeface(Typeface typeface) {
        // A null typeface is kept here; the library throws.
        this.typeface = typeface;
        return this;
    }

    public TapTarget titleTextSize(int sp) {
        // Negative sizes, here and below, are kept; the library throws.
        this.titleTextSize = sp;
        return this;
    }

    public TapTarget descriptionTextSize(int sp) {
        this.descriptionTextSize = sp;
        return this;
    }

    public TapTarget dimColor(int colorRes) {
        this.dimColorRes = colorRes;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        this.drawShadow = draw;
        return this;
    }

    /** With true a tap outside the outer circle dismisses the prompt. */
    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** With true an opaque target circle draws the highlighted view in the outer circle's colour. */
    public TapTarget tintTarget(boolean tint) {
        this.tintTarget = tint;
        return this;
    }

    public TapTarget targetRadius(int dp) {
        this.targetRadius = dp;
        return this;
    }
}
