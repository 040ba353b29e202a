/*
 * Draws a remaining-time readout from four digit images cut out of a ten-cell strip bitmap: two
 * hour digits, the hour label, two minute digits, then the minute label. setMode picks which strip
 * supplies the colour. setMinutes stores the value that onDraw splits into digits. startShaking
 * launches a ShakeThread that bumps mShakeControl and requests a redraw every 40 ms, and onDraw
 * turns that counter into a small rotation of each digit until stopShaking ends the loop.
 */
package com.jallaren.smrtbst956.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jallaren.smrtbst956.R;

public class CustomTimerView extends View
{

	public static final int MODE_UP = 0;
	public static final int MODE_DOWN = 1;
	public static final int MODE_NORMAL = 2;
	private int mMode = MODE_NORMAL;
	private static final float FONT_SIZE = 12f;
	/**
	 * Reused on every draw to avoid allocation: mTempRect0 is the source cell in the strip,
	 * mTempRect1 the destination cursor moving left to right, and mTempRect2 the whole of
	 * mTempBitmap.
	 */
	Rect mTempRect0 = new Rect();
	Rect mTempRect1 = new Rect();
	Rect mTempRect2 = new Rect();
	Matrix mTempMatrix = new Matrix();
	
	/** 绘制文本的画笔及文本尺寸 */
	float mHourWidth = 0.f;
	float mMinWidth = 0.f;
	/**
	 * Distance from the view's bottom edge up to the text baseline: the font's bottom extent plus
	 * 1 dp, so descenders end 1 dp above the edge.
	 */
	float mBaseYMinus = 0.f;
	Paint mFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	String mHour;
	String mMin;
	
	// 抖动动画参数
	volatile boolean mShaking = false;
	ShakeThread mShakeThread;
	/**
	 * Timestamp identifying the current ShakeThread; a thread keeps looping only while its own id
	 * equals this, so a restarted shake retires any older thread that is still sleeping.
	 */
	volatile long mThreadId = 0L;
	/**
	 * Frame counter written by ShakeThread and read by onDraw; it is never reset, so a new shake
	 * resumes the angle cycle where the last one stopped.
	 */
	int mShakeControl = 0;
	private static final float SHAKE_ANGLE_STEP = 2.f;
	
	Bitmap mTempBitmap;
	Canvas mTempCanvas;
	
	Bitmap mNumberBitmap;
	Bitmap mNumberBitmapRed;
	Bitmap mNumberBitmapGreen;
	Bitmap mSeparatorBitmap;
	
	int mMinutes;
	
	public CustomTimerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a =
		        context.obtainStyledAttributes(attrs, R.styleable.CustomTimerAttrs);
		// Attribute indices 0 to 3 pick the normal, red and green digit strips and the separator,
		// each falling back to a bundled drawable.
		int numberResId = a.getResourceId(0, R.drawable.clock_num);
		mNumberBitmap = BitmapFactory.decodeResource(getResources(), numberResId);
		numberResId = a.getResourceId(1, R.drawable.clock_num_red);
		mNumberBitmapRed = BitmapFactory.decodeResource(getResources(), numberResId);
		numberResId = a.getResourceId(2, R.drawable.clock_num_green);
		mNumberBitmapGreen = BitmapFactory.decodeResource(getResources(), numberResId);
		numberResId = a.getResourceId(3, R.drawable.clock_sep);
		mSeparatorBitmap = BitmapFactory.decodeResource(getResources(), numberResId);

		a.recycle();
		
		mHour = context.getResources().getString(R.string.time_left_hour);
		mMin = context.getResources().getString(R.string.time_left_min);
		mFontPaint.setTextSize(FONT_SIZE
		        * context.getResources().getDisplayMetrics().density);
		mHourWidth = mFontPaint.measureText(mHour);
		mMinWidth = mFontPaint.measureText(mMin);
		Paint.FontMetrics fm = mFontPaint.getFontMetrics();
		mBaseYMinus =
		        fm.bottom + 1.f
		                * context.getResources().getDisplayMetrics().density;
		mFontPaint.setColor(context.getResources().getColor(R.color.black));
		
		// 单个数字大小的临时位图，用于抖动时旋转绘制
		mTempBitmap =
		        Bitmap.createBitmap(mNumberBitmap.getWidth() / 10, mNumberBitmap
		                .getHeight(), mNumberBitmap.getConfig());
		mTempCanvas = new Canvas(mTempBitmap);
	}
	
	public void startShaking()
	{
		if (!mShaking) {
			mShaking = true;
			mThreadId = System.currentTimeMillis();
			mShakeThread = new ShakeThread(mThreadId);
			mShakeThread.start();
		}
	}
	
	public void stopShaking()
	{
		// Clearing both the flag and the id makes the thread's loop test fail on its next pass;
		// the thread is not interrupted, so it may sleep up to 40 ms more before it exits.
		mShaking = false;
		mThreadId = 0;
		mShakeThread = null;
	}

	public void setMode(int mode)
	{
		this.mMode = mode;
	}
	
	public void destroy()
	{
		// Call only when the view will not draw or measure again, since onDraw and onMeasure read
		// these bitmaps.
		mNumberBitmap.recycle();
		mSeparatorBitmap.recycle();
		mNumberBitmapRed.recycle();
		mNumberBitmapGreen.recycle();
		mTempBitmap.recycle();
	}
	
    /**
     * Takes effect on the next draw; no invalidate is requested here.
     */
    public void setMinutes(int minutes)
    {
    	this.mMinutes = minutes;
    }
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Bitmap numberBitmap = mNumberBitmap;
		if (mMode == MODE_UP) {
			numberBitmap = mNumberBitmapGreen;
		} else if (mMode == MODE_DOWN) {
			numberBitmap = mNumberBitmapRed;
		}
		
		float shakeAngle = 0.f;
		// Ten-frame cycle of -4, -2, 0, 2, 4, 2, 0, -2 degrees, with frames 8 and 9 keeping 0 as a
		// pause; at 40 ms per frame one wobble lasts 400 ms.
		switch (mShakeControl % 10) {
		case 0:
			shakeAngle = -4.f;
			break;
		case 1:
			shakeAngle = -SHAKE_ANGLE_STEP;
			break;
		case 2:
			shakeAngle = 0.f;
			break;
		case 3:
			shakeAngle = SHAKE_ANGLE_STEP;
			break;
		case 4:
			shakeAngle = 4.f;
			break;
		case 5:
			shakeAngle = SHAKE_ANGLE_STEP;
			break;
		case 6:
			shakeAngle = 0.f;
			break;
		case 7:
			shakeAngle = -SHAKE_ANGLE_STEP;
			break;
		}
		
		// Example: 135 minutes gives hour 2 and min 15, so the digits drawn are 0, 2, 1, 5; each
		// digit must be 0 to 9 to fall inside the strip, which limits hours to 0 to 99.
		int hour = mMinutes / 60;
		int min = mMinutes % 60;
		int firstHourNum = hour / 10;
		int secondHourNum = hour % 10;
		int firstMinNum = min / 10;
		int secondMinNum = min % 10;
		
		// The strip holds digits 0 to 9 side by side; a 300 px wide strip gives 30 px cells, and
		// digit 7 is taken from x 210 to 240.
		float numberWidth = numberBitmap.getWidth() / 10f;
		int numberHeight = numberBitmap.getHeight();
		mTempRect0.set((int) (firstHourNum * numberWidth), 0,
		        (int) (firstHourNum * numberWidth + numberWidth), numberHeight);
		int left = 0;
		int top = 0;
		mTempRect1.set(left, top, (int) (left + numberWidth), top + numberHeight);
		if (mShaking) {
			mTempRect2.set(0, 0, (int) numberWidth, numberHeight);
			// Clearing the scratch bitmap first keeps the previous digit from showing through this
			// digit's transparent pixels.
			mTempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mTempCanvas.drawBitmap(numberBitmap, mTempRect0, mTempRect2, null);
			mTempMatrix.reset();
			// Translating and then pre-rotating applies the rotation about the cell centre in the
			// digit's own coordinates before the digit is moved into place.
			mTempMatrix.setTranslate(mTempRect1.left, mTempRect1.top);
			mTempMatrix.preRotate(shakeAngle, numberWidth / 2, numberHeight / 2);
			canvas.drawBitmap(mTempBitmap, mTempMatrix, null);
		} else {
			canvas.drawBitmap(numberBitmap, mTempRect0, mTempRect1, null);
		}
		mTempRect0.set((int) (secondHourNum * numberWidth), 0,
		        (int) (secondHourNum * numberWidth + numberWidth), numberHeight);
		mTempRect1.offset((int) numberWidth, 0);
		if (mShaking) {
			mTempRect2.set(0, 0, (int) numberWidth, numberHeight);
			mTempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mTempCanvas.drawBitmap(numberBitmap, mTempRect0, mTempRect2, null);
			mTempMatrix.reset();
			mTempMatrix.setTranslate(mTempRect1.left, mTempRect1.top);
			mTempMatrix.preRotate(shakeAngle, numberWidth / 2, numberHeight / 2);
			canvas.drawBitmap(mTempBitmap, mTempMatrix, null);
		} else {
			canvas.drawBitmap(numberBitmap, mTempRect0, mTempRect1, null);
		}
		mTempRect1.offset((int) numberWidth, 0);

		// The label starts at the cursor after the hour digits, with its baseline measured up from
		// the view's bottom; the cursor then skips the label's measured width.
		canvas.drawText(mHour, mTempRect1.left, getHeight() - mBaseYMinus,
		        mFontPaint);
		mTempRect1.offset((int) mHourWidth, 0);

		mTempRect0.set((int) (firstMinNum * numberWidth), 0,
		        (int) (firstMinNum * numberWidth + numberWidth), numberHeight);
		if (mShaking) {
			mTempRect2.set(0, 0, (int) numberWidth, numberHeight);
			mTempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mTempCanvas.drawBitmap(numberBitmap, mTempRect0, mTempRect2, null);
			mTempMatrix.reset();
			mTempMatrix.setTranslate(mTempRect1.left, mTempRect1.top);
			mTempMatrix.preRotate(shakeAngle, numberWidth / 2, numberHeight / 2);
			canvas.drawBitmap(mTempBitmap, mTempMatrix, null);
		} else {
			canvas.drawBitmap(numberBitmap, mTempRect0, mTempRect1, null);
		}
		mTempRect0.set((int) (secondMinNum * numberWidth), 0,
		        (int) (secondMinNum * numberWidth + numberWidth), numberHeight);
		mTempRect1.offset((int) numberWidth, 0);
		if (mShaking) {
			mTempRect2.set(0, 0, (int) numberWidth, numberHeight);
			mTempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mTempCanvas.drawBitmap(numberBitmap, mTempRect0, mTempRect2, null);
			mTempMatrix.reset();
			mTempMatrix.setTranslate(mTempRect1.left, mTempRect1.top);
			mTempMatrix.preRotate(shakeAngle, numberWidth / 2, numberHeight / 2);
			canvas.drawBitmap(mTempBitmap, mTempMatrix, null);
		} else {
			canvas.drawBitmap(numberBitmap, mTempRect0, mTempRect1, null);
		}
		mTempRect1.offset((int) numberWidth, 0);

		canvas.drawText(mMin, mTempRect1.left, getHeight() - mBaseYMinus,
		        mFontPaint);
	}

	// 重写onMeasure方法，将测量的宽高传进去
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Ignores the measure specs: one strip high, and four digit cells plus both labels wide,
		// with +1 covering the float truncation; a 305 px strip contributes 305 / 10 * 4 = 120 px
		// in integer arithmetic.
		int measuredHeight = mNumberBitmap.getHeight();
		int measuredWidth =
		        (int) (mNumberBitmap.getWidth()
		                / 10 * 4 + mHourWidth + mMinWidth) + 1;
		// 将测量宽高作为原始数据传递给setMeasuredDimension方法
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	class ShakeThread extends Thread
	{
		long mId;

		ShakeThread(long id)
		{
			mId = id;
		}

		@Override
		public void run()
		{
			while (mShaking && mId == mThreadId) {
				mShakeControl++;
				// postInvalidate is needed because this loop runs off the UI thread; interrupts
				// during sleep are swallowed and the loop goes on.
				postInvalidate();
				try {
					sleep(40);
				} catch (Exception e) {
				}
			}
		}
	}
}
