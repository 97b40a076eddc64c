package com.fennolor.art.studio.social.data;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import cas.man.suit.photo.editor.R;

public class TutorialHelper {

    /**
     * Shows a highlight prompt over the target view using the c_2/b_2 builder. With headerEmpty
     * the value passed to i(...) is 40, otherwise 60. A bare title therefore gets the smaller
     * value.
     */
    public static void showTutorial(Activity activity, View target, String headText, String text, boolean headerEmpty) {
        com.d.a.c_2.a(activity,
                com.d.a.b_2.a(target, headText, text)
                        .a(R.color.color_tutorial)
                        .a(0.86f)
                        .b(R.color.white)
                        .f(20)
                        .d(R.color.white)
                        .g(18)
                        .e(R.color.white)
                        .c(R.color.white)
                        .a(Typeface.SANS_SERIF)
                        .h(R.color.black)
                        .b(true)
                        .c(true)
                        .d(false)
                        .a(true)
                        .i(headerEmpty ? 40 : 60),
                new com.d.a.c_2.a_2() {
                    // Adds nothing beyond the parent behaviour. It is kept as the hook for
                    // reacting to prompt state changes.
                    @Override
                    public void a(com.d.a.c_2 prompt) {
                        super.a(prompt);
                    }
                });
    }
}
