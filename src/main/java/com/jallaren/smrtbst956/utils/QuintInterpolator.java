/*
 * Eases animation progress t with fifth-power curves: t^5 for in, (t-1)^5+1 for out, and two
 * half-scaled copies for in-out, chosen by the EasingType code; any other code returns 0.
 */
package com.jallaren.smrtbst956.utils;

import android.view.animation.Interpolator;

public class QuintInterpolator implements Interpolator {
	@SuppressWarnings("unused")
	private int type;

	public QuintInterpolator(int type) {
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
		return t * t * t * t * t;
	}

	private float out(float t) {
		return (t -= 1) * t * t * t * t + 1;
	}

	private float inout(float t) {
		// E.g. t=0.25 doubles to 0.5 and returns 0.5*0.5^5 = 0.015625.
		if ((t *= 2) < 1) {
			return 0.5f * t * t * t * t * t;
		}
		return 0.5f * ((t -= 2) * t * t * t * t + 2);
	}
}
