/*
 * Eases animation progress t with a bounce curve, choosing in, out or in-out by the EasingType
 * code; in and in-out are both derived from out, and any other code returns 0.
 */
package com.jallaren.smrtbst956.utils;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {

	@SuppressWarnings("unused")
	private int type;

	public BounceInterpolator(int type) {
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

	private float out(float t) {
		// Parabolic arcs are split at 1/2.75, 2/2.75 and 2.5/2.75; e.g. t=0.5 lands in the second
		// arc and gives 7.5625*(0.5-1.5/2.75)^2+0.75 = 0.765625.
		if (t < (1 / 2.75)) {
			return (7.5625f * t * t);
		} else if (t < (2 / 2.75)) {
			return (7.5625f * (t -= (1.5 / 2.75)) * t + .75f);
		} else if (t < (2.5 / 2.75)) {
			return (7.5625f * (t -= (2.25 / 2.75)) * t + .9375f);
		} else {
			return (7.5625f * (t -= (2.625 / 2.75)) * t + .984375f);
		}
	}

	private float in(float t) {
		return 1 - out(1 - t);
	}

	private float inout(float t) {
		if (t < .5)
			return in(t * 2) * .5f;
		else
			return out(t * 2 - 1) * .5f + .5f;
	}
}
