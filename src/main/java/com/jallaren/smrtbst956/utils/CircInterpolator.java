/*
 * Eases animation progress t along quarter-circle arcs, with in, out or in-out chosen by the
 * EasingType code and 0 returned for any other code.
 */
package com.jallaren.smrtbst956.utils;

import android.view.animation.Interpolator;

public class CircInterpolator implements Interpolator {

	@SuppressWarnings("unused")
	private int type;

	public CircInterpolator(int type) {
		this.type = type;
	}

	public float getInterpolation(float t) {
		if (type == EasingType.IN)
			return in(t);
		else if (type == EasingType.OUT)
			return out(t);
		else if (type == EasingType.INOUT)
			return inout(t);
		else
			return 0;
	}

	private float in(float t) {
		return (float) -(Math.sqrt(1 - t * t) - 1);
	}

	private float out(float t) {
		return (float) Math.sqrt(1 - (t - 1) * (t - 1));
	}

	private float inout(float t) {
		// t is doubled so that each half maps onto a full arc; e.g. t=0.5 becomes 1, falls to the
		// second branch and gives 0.5.
		if ((t *= 2) < 1)
			return (float) (-.5 * (Math.sqrt(1 - t * t) - 1));
		else
			return (float) (.5 * (Math.sqrt(1 - (t -= 2) * t) + 1));
	}
}
