// Stand-in for Blurry's BlurFactor (jp.wasabeef:blurry 2.x, jp.wasabeef.blurry.internal), which Maven Central does
// not serve in a support-library version: the size, radius, down-sampling and tint of one blur.
package jp.wasabeef.blurry.internal;

import android.graphics.Color;

public class BlurFactor {

    public int width;
    public int height;
    public int radius = 25;
    public int sampling = 1;
    public int color = Color.TRANSPARENT;
}
