// Stand-in for the easing curves of the EasingInterpolator library (com.daasuu.ei.Ease), which Maven Central
// does not serve: only the curves the game calls.
package com.daasuu.ei;

public enum Ease {
    LINEAR,
    QUAD_OUT,
    CUBIC_IN_OUT,
    ELASTIC_OUT,
    QUAD_IN,
    QUAD_IN_OUT,
    CUBIC_IN,
    CUBIC_OUT,
    BACK_IN_OUT
}
