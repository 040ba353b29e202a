package com.jallaren.smrtbst956.slidepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays the adapter's pages side by side, one screen wide each, and pages between them. A finger
 * drag past a quarter of the width moves to the next or previous page; a shorter one snaps back.
 * Dragging is off while the slide switch is off or SlidePanel.mLockScroll is set. Every page
 * change is reported to the observer as (new position, last position).
 */
public class SlidePanelScrollbar extends ViewGroup {
	private static final int SNAP_DURATION = 300;

	private static boolean sSlideSwitch = true;

	private SlidePanelObserver mObserver;
	private Scroller mScroller;
	private int mTouchSlop;
	private int mCurrentScreen = 0;
	private float mDownX;
	private float mLastX;
	private boolean mDragging = false;

	public SlidePanelScrollbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public static void setSlideSwitch(boolean on) {
		sSlideSwitch = on;
	}

	public void setSlidePanelScreenObserver(SlidePanelObserver observer) {
		mObserver = observer;
	}

	/**
	 * Adds every page at once, so their views can be looked up right after.
	 */
	public void setAdapter(SlidePanelAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

	public int getCurrentScreenPosition() {
		return mCurrentScreen;
	}

	public void setScreen(int index) {
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		int lastPosition = mCurrentScreen;
		mCurrentScreen = index;
		mScroller.abortAnimation();
		mScroller.startScroll(getScrollX(), 0, index * getWidth() - getScrollX(), 0, SNAP_DURATION);
		invalidate();
		if (mObserver != null) {
			mObserver.onSlideScreen(index, lastPosition);
		}
	}

	private boolean canSlide() {
		return sSlideSwitch && !SlidePanel.mLockScroll;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A new size puts the current page in view, ending a snap that was started for the old
		// size (or for none, before the first layout); other layouts leave a drag alone.
		if (changed) {
			mScroller.abortAnimation();
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canSlide()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canSlide()) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE: {
			int max = (getChildCount() - 1) * getWidth();
			int scrollX = (int) Math.max(0, Math.min(max, getScrollX() + mLastX - x));
			scrollTo(scrollX, 0);
			mLastX = x;
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			float delta = mDownX - x;
			if (delta > getWidth() / 4) {
				setScreen(mCurrentScreen + 1);
			} else if (delta < -getWidth() / 4) {
				setScreen(mCurrentScreen - 1);
			} else {
				setScreen(mCurrentScreen);
			}
			mDragging = false;
		}
			break;
		default:
			break;
		}
		return true;
	}
}
