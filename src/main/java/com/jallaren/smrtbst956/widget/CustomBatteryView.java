/*
 * Draws a battery gauge in three layers: a base bitmap stretched to the view, a nine-patch bar
 * inside horizontal margins whose width and colour follow the percent, and a top bitmap over both.
 * destroy recycles every bitmap, so the view must not draw after it.
 */
package com.jallaren.smrtbst956.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jallaren.smrtbst956.R;

public class CustomBatteryView extends View
{
    Bitmap mBatteryBottom;
    Bitmap mBatteryYellowLevel;
    Bitmap mBatteryGreenLevel;
    Bitmap mBatteryRedLevel;
    Bitmap mBatteryTop;

    NinePatch mGreenNinePatch;
    NinePatch mYellowNinePatch;
    NinePatch mRedNinePatch;

    int mLeftMargin;
    int mRightMargin;

    int mPercent = 50;

    Rect mTempRect0 = new Rect();
    Rect mTempRect1 = new Rect();

    public CustomBatteryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Attributes are read by index: 0 base, 1 red, 2 yellow, 3 green, 4 top, each falling back
        // to a default drawable when unset.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomBatteryViewAttrs);
        int id;
        id = ta.getResourceId(0, R.drawable.clock_num);
        mBatteryBottom = BitmapFactory.decodeResource(getResources(), id);
        id = ta.getResourceId(2, R.drawable.clock_sep);
        mBatteryYellowLevel = BitmapFactory.decodeResource(getResources(), id);
        id = ta.getResourceId(3, R.drawable.clock_sep);
        mBatteryGreenLevel = BitmapFactory.decodeResource(getResources(), id);
        id = ta.getResourceId(1, R.drawable.clock_sep);
        mBatteryRedLevel = BitmapFactory.decodeResource(getResources(), id);
        id = ta.getResourceId(4, R.drawable.clock_sep);
        mBatteryTop = BitmapFactory.decodeResource(getResources(), id);
        
        mGreenNinePatch = new NinePatch(mBatteryGreenLevel, mBatteryGreenLevel.getNinePatchChunk(), null);
        mYellowNinePatch = new NinePatch(mBatteryYellowLevel, mBatteryYellowLevel.getNinePatchChunk(), null);
        mRedNinePatch = new NinePatch(mBatteryRedLevel, mBatteryRedLevel.getNinePatchChunk(), null);
        
        ta.recycle();

        // Margins of 14dp and 13dp are converted to pixels and truncated; at density 2 they are 28
        // and 26.
        mLeftMargin = (int) (14 * context.getResources().getDisplayMetrics().density);
        mRightMargin = (int) (13 * getResources().getDisplayMetrics().density);
    }

    public void destroy()
    {
        mBatteryBottom.recycle();
        mBatteryYellowLevel.recycle();
        mBatteryGreenLevel.recycle();
        mBatteryRedLevel.recycle();
        mBatteryTop.recycle();
    }

    /**
     * This requests no redraw and does not clamp the value; the new level shows on the next
     * onDraw.
     */
    public void setPercent(int percent)
    {
        this.mPercent = percent;
    }

    protected void onDraw(Canvas canvas)
    {
        mTempRect0.set(0, 0, mBatteryBottom.getWidth(), mBatteryBottom.getHeight());
        mTempRect1.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mBatteryBottom, mTempRect0, mTempRect1, null);

        mTempRect1.left += mLeftMargin;
        mTempRect1.right -= mRightMargin;
        // E.g. width 200 at density 2 gives an inset of 28..174, an inner width of 146, and at 50
        // percent right = 28 + 7300/100 = 101 with integer division.
        mTempRect1.right = mTempRect1.left + mPercent * mTempRect1.width() / 100;
        // Up to 12 percent draws red, up to 32 draws yellow, and anything above draws green.
        if(mPercent <= 12)
        	mRedNinePatch.draw(canvas, mTempRect1, null);
        else if(mPercent <= 32)
              mYellowNinePatch.draw(canvas, mTempRect1, null);
        else
        	mGreenNinePatch.draw(canvas, mTempRect1, null);

        mTempRect1.set(0, 0, getWidth(), getHeight());
        // mTempRect0 still holds the base bitmap's size and also serves as the top bitmap's source
        // rectangle.
        canvas.drawBitmap(mBatteryTop, mTempRect0, mTempRect1, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure specs are ignored; the size is the base bitmap's pixel size.
        int height = mBatteryBottom.getHeight();
        int width = mBatteryBottom.getWidth();
        setMeasuredDimension(width, height);
    }
}
