package com.fennolor.art.studio.config;

/**
 * Extra scale a collage cell with a fixed ratio applies when it fits its image; 1 fits it exactly.
 */
public class ScaleConfig {
    /**
     * Static and mutable, so a change applies to every cell fitted afterwards.
     */
    public static float fixedRatioScale = 1f;
}
