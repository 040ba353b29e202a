package com.jallaren.smrtbst956.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Utilities {
	/**
	 * Icons are cached at 48 dp square, e.g. 96 px at density 2.
	 */
	private static final int ICON_SIZE_DP = 48;

	/**
	 * Draws the drawable into a new square bitmap of the icon size.
	 */
	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		int size = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, size, size);
		icon.draw(canvas);
		return bitmap;
	}
}
