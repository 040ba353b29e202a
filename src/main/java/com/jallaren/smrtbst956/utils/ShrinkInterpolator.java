/*
 * Oscillates twice between 1 and 0: it is 1 at t=0, 0.5 and 1, and 0 at t=0.25 and 0.75.
 */
package com.jallaren.smrtbst956.utils;

import android.view.animation.Interpolator;

public class ShrinkInterpolator implements Interpolator {

	public float getInterpolation(float t) {
		return (float) ((Math.cos(Math.PI * 4 * t) + 1) / 2);
	}
}
