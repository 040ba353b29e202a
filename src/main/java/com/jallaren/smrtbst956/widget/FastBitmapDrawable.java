/*
 * Wraps a bitmap as a Drawable that stretches it over whatever bounds it is given, reporting the
 * bitmap's own pixel size as its intrinsic size.
 */
package com.jallaren.smrtbst956.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a cached bitmap scaled to its bounds, with no state of its own.
 */
public class FastBitmapDrawable extends Drawable {
	private final Bitmap mBitmap;

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		// A null source rectangle draws the whole bitmap, scaled into the bounds.
		canvas.drawBitmap(mBitmap, null, getBounds(), null);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Alpha and color filter are ignored, so fades or tints set on this drawable do nothing.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}
}
