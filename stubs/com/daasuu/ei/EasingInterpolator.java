// Stand-in for com.daasuu.ei.EasingInterpolator (EasingInterpolator library, not on Maven Central): an
// Interpolator computing the Penner easing curve of its Ease.
package com.daasuu.ei;

import android.view.animation.Interpolator;

/**
 * Maps progress t through the selected Penner curve in one switch, so QUAD_OUT at t = 0.5 gives
 * 0.75; LINEAR falls to the default and returns t unchanged, and ELASTIC_OUT pins t ≤ 0 to 0 and t
 * ≥ 1 to 1.
 */
public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float t) {
        switch (ease) {
            case QUAD_IN:
                return t * t;
            case QUAD_IN_OUT:
                return t < 0.5f ? 2 * t * t : -2 * t * t + 4 * t - 1;
            case CUBIC_IN:
                return t * t * t;
            case CUBIC_OUT:
                float c = t - 1;
                return c * c * c + 1;
            case QUAD_OUT:
                return -t * (t - 2);
            case CUBIC_IN_OUT:
                if (t < 0.5f) {
                    return 4 * t * t * t;
                }
                float f = 2 * t - 2;
                return 0.5f * f * f * f + 1;
            case ELASTIC_OUT:
                if (t <= 0) {
                    return 0;
                }
                if (t >= 1) {
                    return 1;
                }
                float p = 0.3f;
                return (float) (Math.pow(2, -10 * t) * Math.sin((t - p / 4) * (2 * Math.PI) / p) + 1);
            case BACK_IN_OUT:
                float k = 1.70158f * 1.525f;
                if (t < 0.5f) {
                    float b = 2 * t;
                    return 0.5f * b * b * ((k + 1) * b - k);
                }
                float b = 2 * t - 2;
                return 0.5f * (b * b * ((k + 1) * b + k) + 2);
            default:
                return t;
        }
    }
}
