// Stand-in for EasingInterpolator's Ease (com.daasuu:EasingInterpolator), which Maven Central does not serve and
// which the served ShineButton 0.1.7 needs at run time: the easing curves it asks for.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
