/*
 * Integer codes that the interpolators compare against to pick their easing direction.
 */
package com.jallaren.smrtbst956.utils;

public class EasingType {

	public static final int IN = 0;
	public static final int OUT = 1;
	public static final int INOUT = 2;
}
