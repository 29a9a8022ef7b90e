/*
 * Maps animation progress to a quintic ease-in-out curve: input 0.25 gives 0.5·0.5⁵ = 0.015625,
 * input 0.5 gives 0.5, and input 1 gives 1.
 */
package com.welnora.crosspromo.view;

import android.view.animation.Interpolator;

public class MaterialAccelerateDeccelerateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float x = input * 2;
        if (input < 0.5f)
            return 0.5f * x * x * x * x * x;
        x = (input - 0.5f) * 2 - 1;
        return 0.5f * x * x * x * x * x + 1;
    }
}
