/*
 * Eases animation progress t with a decaying sine wave, with the direction taken from an
 * EasingType code and the amplitude and period fixed at construction. Each curve pins t=0 to 0 and
 * t>=1 to 1, and any other code returns 0.
 */
package com.jallaren.smrtbst956.utils;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

	private int type;
	private float amplitude;
	private float period;

	public ElasticInterpolator(int type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	public float getInterpolation(float t) {
		if (type == EasingType.IN)
			return in(t, amplitude, period);
		else if (type == EasingType.OUT)
			return out(t, amplitude, period);
		else if (type == EasingType.INOUT)
			return inout(t, amplitude, period);
		else
			return 0;
	}

	private float in(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		if (p == 0)
			p = 0.3f;
		// An amplitude below 1, 0 included, becomes 1 with a quarter-period phase shift; larger
		// amplitudes derive the shift s from asin(1/a) instead.
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		}
		return (float) -(a * Math.pow(2, 10 * (t -= 1))
				* Math.sin((t - s) * (2 * Math.PI) / p));
	}

	private float out(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		if (p == 0)
			p = 0.3f;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		}
		// E.g. a=1, p=0.3, t=0.5: s=0.075, and 2^-5 * sin(0.425*2π/0.3) = 0.03125*0.5, giving
		// 1.015625, just above 1.
		return (float) (a * Math.pow(2, -10 * t)
				* Math.sin((t - s) * (2 * Math.PI) / p) + 1);
	}

	private float inout(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		// In-out uses 0.3*1.5 as its default period rather than 0.3.
		if (p == 0)
			p = 0.3f * 1.5f;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		}
		if ((t = t * 2) < 1)
			return (float) (-.5 * (a * Math.pow(2, 10 * (t -= 1)) * Math
					.sin((t - s) * (2 * Math.PI) / p)));
		return (float) (a * Math.pow(2, -10 * (t -= 1)) * Math.sin((t - s)
				* (2 * Math.PI) / p)
				* .5 + 1);
	}
}
