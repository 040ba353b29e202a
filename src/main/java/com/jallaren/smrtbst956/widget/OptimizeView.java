/*
 * Animates two wheels over a background whose colour tracks the progress of an optimize. An
 * AnimThread ticks every 20 ms, and while holding the view's lock it advances the wheel angles,
 * stage and flash counter, then calls postInvalidate. onDraw reads those fields to paint the
 * background and two three-layer wheels. startAnimation begins the idle wobble in stage 0, and
 * startOptimize moves to stage 1 and stamps the start time. The thread then advances itself to
 * stage 2 and stage 3, posting each change to the callback's Handler. stopAnimation, or a later
 * startAnimation, ends the running thread by changing mThreadId.
 */
package com.jallaren.smrtbst956.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jallaren.smrtbst956.R;
import com.jallaren.smrtbst956.utils.CircInterpolator;
import com.jallaren.smrtbst956.utils.ElasticInterpolator;
import com.jallaren.smrtbst956.utils._MyLog;

public class OptimizeView extends View {

    /**
     * The small wheel turns this many times the big wheel's angle, in the opposite direction: a
     * big-wheel angle of 120 degrees puts the small one at -162.
     */
    private static float BIG_SMALL_RATIO = 1.35f;
    /**
     * Stage timings in milliseconds since startOptimize: stage 1 lasts until the first value and
     * stage 2 until the second; the SHORT pair applies when there are no running apps, the LONG
     * pair otherwise.
     */
    private static final int SHORT_STAGE1_INTERVAL = 1000;
    private static final int SHORT_STAGE2_INTERVAL = 4000;
    private static final int LONG_STAGE1_INTERVAL = 6000;
    private static final int LONG_STAGE2_INTERVAL = 11000;

    Rect mTempRect0 = new Rect();
    Rect mTempRect1 = new Rect();

    Matrix mMatrixTemp = new Matrix();
    OptimizeViewCallback mCallback;
    Paint mPaint = new Paint();
    AnimThread mAnimThread;
    /**
     * Id of the thread allowed to run; AnimThread exits on the first tick where its own id
     * differs, so either zero or a new timestamp stops it.
     */
    long mThreadId;
    /**
     * Degrees added to the big wheel on each tick after the stage logic; held at zero while the
     * wobble writes absolute angles.
     */
    float mDegreeStep = 1.f;
    float mTotalDegree = 0.f;
    float mTotalDegreeSmall = 0.f;
    float mBigLeftMargin = 5.f;
    float mBigTopMargin = 10.f;
    float mSmallLeftMargin = 30.f;
    float mSmallTopMargin = 20.f;
    /**
     * 0 idle, 1 optimizing, 2 finishing with a flashing background, 3 done; the thread writes it
     * under the view's lock, while onDraw reads it without taking the lock.
     */
    int mStage = 0;
    long mStartTime;
    /**
     * Tick counters: the first flips between the light and normal green backgrounds in stage 2,
     * and the second drives the 60-tick wobble cycle.
     */
    int mGreenSplashControl = 0;
    int mDitherControl = 0;
    boolean mNoRunningApps = false;

    CircInterpolator mCircInterpolator = new CircInterpolator(0);
    ElasticInterpolator mElasticInterpolator = new ElasticInterpolator(
            1, 1.f, 0.3f);
    /**
     * Latest wobble value; onDraw also uses it to scale the wheels between 7/6 of their size and
     * full size.
     */
    float mElasticInter = 0.f;

    /**
     * mStage is read when the Handler runs this, not when it is posted, so the listener sees the
     * stage as it stands at that moment.
     */
    Runnable mCallbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.optimizeStageChanged(mStage);
            }
        }
    };

    // 背景图片
    Bitmap mBackgroundRed = BitmapFactory.decodeResource(getResources(),
            R.drawable.optimize_red);
    /**
     * Like the other bitmap fields, this initializer runs after the View constructor returns and
     * before the constructor body below, so getResources is already usable.
     */
    Bitmap mBackgroundGreen = BitmapFactory.decodeResource(getResources(),
            R.drawable.optimize_green);
    Bitmap mBackgroundGreenLight = BitmapFactory.decodeResource(getResources(),
            R.drawable.optimize_green_light);

    // 小人的三种状态
    Bitmap mAssistantNormal = BitmapFactory.decodeResource(getResources(),
            R.drawable.ass_normal);
    Bitmap mAssistantSmile = BitmapFactory.decodeResource(getResources(),
            R.drawable.ass_smile);
    Bitmap mAssistantHappy = BitmapFactory.decodeResource(getResources(),
            R.drawable.ass_happy);

    // 车轮的分层图像
    Bitmap mTyreBigL1 = BitmapFactory.decodeResource(getResources(),
            R.drawable.tyre_big_l1);
    Bitmap mTyreBigL2 = BitmapFactory.decodeResource(getResources(),
            R.drawable.tyre_big_l2);
    Bitmap mTyreBigL3 = BitmapFactory.decodeResource(getResources(),
            R.drawable.tyre_big_l3);
    Bitmap mTyreSmallL1 = BitmapFactory.decodeResource(getResources(),
            R.drawable.tyre_small_l1);
    Bitmap mTyreSmallL2 = BitmapFactory.decodeResource(getResources(),
            R.drawable.tyre_small_l2);
    Bitmap mTyreSmallL3 = BitmapFactory.decodeResource(getResources(),
            R.drawable.tyre_small_l3);

    public OptimizeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Wheel positions are converted from dp to pixels, replacing the field defaults: the big
        // wheel sits at 14 by 27.3 dp and the small one at 58 by 42 dp.
        mBigLeftMargin = 14 * context.getResources().getDisplayMetrics().density;
        mBigTopMargin = 27.3f * context.getResources().getDisplayMetrics().density;
        mSmallLeftMargin = 58 * context.getResources().getDisplayMetrics().density;
        mSmallTopMargin = 42 * context.getResources().getDisplayMetrics().density;
    }

    public void setNoRunningApps(boolean noRunningApps) {
        mNoRunningApps = noRunningApps;
    }

    public boolean noRunningApps() {
        return mNoRunningApps;
    }

    /**
     * Call only once the view will not be drawn or measured again, since onDraw and onMeasure read
     * these bitmaps.
     */
    public void destroy() {
        mBackgroundRed.recycle();
        mBackgroundGreen.recycle();
        mBackgroundGreenLight.recycle();
        mAssistantNormal.recycle();
        mAssistantSmile.recycle();
        mAssistantHappy.recycle();
        mTyreBigL1.recycle();
        mTyreBigL2.recycle();
        mTyreBigL3.recycle();
        mTyreSmallL1.recycle();
        mTyreSmallL2.recycle();
        mTyreSmallL3.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(0xff000000);
        mPaint.setAntiAlias(true);

        // 绘制背景

        if (mStage == 0 || mStage == 1) {
            // Before stage 2, green means no running apps and red means there are some; from stage
            // 2 on, the parity of mGreenSplashControl, bumped each tick, flips the background
            // between light and normal green every 20 ms.
            if (mNoRunningApps) {
                canvas.drawBitmap(mBackgroundGreen, 0, 0, mPaint);
            } else {
                canvas.drawBitmap(mBackgroundRed, 0, 0, mPaint);
            }
        } else if (mGreenSplashControl % 2 == 0) {
            canvas.drawBitmap(mBackgroundGreenLight, 0, 0, mPaint);
        } else {
            canvas.drawBitmap(mBackgroundGreen, 0, 0, mPaint);
        }

        // 绘制大车轮
        mMatrixTemp.reset();
        // Translating and then pre-rotating about the bitmap centre makes the layer spin in place
        // at its margin position.
        mMatrixTemp.setTranslate(mBigLeftMargin, mBigTopMargin);
        mMatrixTemp.preRotate(mTotalDegree, mTyreBigL1.getWidth() / 2,
                mTyreBigL1.getHeight() / 2);

        if (mStage == 0 && !mNoRunningApps) {
            // During the idle wobble the wheel pulses with the interpolated value: 0 gives 7/6,
            // about 1.17, and 1 gives 7/7, full size.
            float scale = 7.0f / (6.0f + mElasticInter);
            mMatrixTemp.preScale(scale, scale, mTyreBigL1.getWidth() / 2,
                    mTyreBigL1.getHeight() / 2);
        }

        canvas.drawBitmap(mTyreBigL1, mMatrixTemp, mPaint);
        // The middle layer is drawn without the matrix, so it stays upright and unscaled between
        // the two rotating layers.
        canvas.drawBitmap(mTyreBigL2, mBigLeftMargin, mBigTopMargin, mPaint);
        canvas.drawBitmap(mTyreBigL3, mMatrixTemp, mPaint);

        // 绘制小车轮
        mMatrixTemp.reset();
        mMatrixTemp.setTranslate(mSmallLeftMargin, mSmallTopMargin);
        // The small wheel pivots on its own bitmap's centre, and the matrix is reset before it is
        // reused.
        mMatrixTemp.preRotate(mTotalDegreeSmall, mTyreSmallL1.getWidth() / 2,
                mTyreSmallL1.getHeight() / 2);

        if (mStage == 0 && !mNoRunningApps) {
            float scale = 7.0f / (6.0f + mElasticInter);
            mMatrixTemp.preScale(scale, scale, mTyreSmallL1.getWidth() / 2,
                    mTyreSmallL1.getHeight() / 2);
        }

        canvas.drawBitmap(mTyreSmallL1, mMatrixTemp, mPaint);
        canvas.drawBitmap(mTyreSmallL2, mSmallLeftMargin, mSmallTopMargin,
                mPaint);
        canvas.drawBitmap(mTyreSmallL3, mMatrixTemp, mPaint);
    }

    // 重写onMeasure方法，将测量的宽高传进去
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size follows the red background only and ignores the measure specs.
        int measuredHeight = mBackgroundRed.getHeight();
        int measuredWidth = mBackgroundRed.getWidth();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public int getBackgroundWidth() {
        return mBackgroundRed != null ? mBackgroundRed.getWidth() : 0;
    }

    public int getBackgroundHeight() {
        return mBackgroundRed != null ? mBackgroundRed.getHeight() : 0;
    }

    /**
     * Resets the stage and angles and starts a thread with a fresh timestamp id; an earlier thread
     * sees the id change and exits on its next tick.
     */
    public void startAnimation() {
        synchronized (this) {
            mStage = 0;
            mDegreeStep = 0.5f;
            mTotalDegree = 0.f;
            mTotalDegreeSmall = 0.f;
            mThreadId = System.currentTimeMillis();
            mAnimThread = new AnimThread(mThreadId);
            mAnimThread.start();
        }
    }

    public void stopAnimation() {
        synchronized (this) {
            _MyLog.d("stop Animation");
            // The thread notices this on its next tick, up to 20 ms later, and leaves its loop.
            mThreadId = 0;
            _MyLog.d("stop Animation mThreadId:" + mThreadId);
            mStage = 0;
        }
    }

    public boolean optimizeStarted() {
        return mStage > 0;
    }

    public int getStage() {
        return mStage;
    }

    /**
     * Only the stage and start time change here; the running AnimThread picks them up on its next
     * tick, so startAnimation must already have been called for the stages to advance.
     */
    public void startOptimize() {
        synchronized (this) {
            mStage = 1;
            mStartTime = System.currentTimeMillis();
        }
    }

    public void setCallback(OptimizeViewCallback callback) {
        this.mCallback = callback;
    }

    public interface OptimizeViewCallback {

        /**
         * The thread calls this without a null check on each stage change, so a callback that has
         * been set must return a Handler here.
         */
        public Handler getHandler();

        public void optimizeStageChanged(int stage);

        /**
         * Called directly on the animation thread while it holds the view's lock, not through the
         * Handler.
         */
        public void vibrateFeedback();
    }

    private class AnimThread extends Thread {
        long mId;

        AnimThread(long id) {
            super();
            mId = id;
            setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            super.run();
            _MyLog.d("thread start");

            // Counters restart with each thread, and the stage intervals are fixed here from
            // mNoRunningApps, so changing that flag later alters the per-tick behaviour but not
            // the timings.
            mDitherControl = 0;
            mElasticInter = 0;
            int longStage1Interval;
            int longStage2Interval;
            if (mNoRunningApps) {
                longStage1Interval = SHORT_STAGE1_INTERVAL;
                longStage2Interval = SHORT_STAGE2_INTERVAL;
            } else {
                longStage1Interval = LONG_STAGE1_INTERVAL;
                longStage2Interval = LONG_STAGE2_INTERVAL;
            }

            while (true) {
                synchronized (OptimizeView.this) {
                    if (mId == mThreadId) {
                        // go on
                    } else {
                        _MyLog.d("not go on");
                        break;
                    }
                    boolean needRedraw = true;
                    if (mStage > 0) {
                        long now = System.currentTimeMillis();
                        long interval = now - mStartTime;
                        if (interval >= 0 && interval <= longStage1Interval) {
                            if (mNoRunningApps) {
                                // With no running apps the wheels just spin 15 degrees per 20 ms
                                // tick, about 750 degrees per second.
                                mDegreeStep = 15.f;
                            } else {
                                // Wobble: each 60-tick cycle of about 1.2 s adds 120 degrees, plus
                                // 120 times the interpolated value; at tick 90, t is 0.5 and the
                                // angle is 120 plus 120 times the value at 0.5.
                                float t = (float) (mDitherControl % 60) / 60;
                                mElasticInter = mElasticInterpolator.
                                        getInterpolation(t);
                                mTotalDegree = 120 * mElasticInter
                                        + 120 * (mDitherControl / 60);
                                mTotalDegreeSmall = -mTotalDegree * BIG_SMALL_RATIO;
                                mDegreeStep = 0.f;
                                mDitherControl++;
                                // Vibrates on ticks where the interpolated value is within 0.001
                                // of zero.
                                if (mElasticInter > -0.001F
                                        && mElasticInter < 0.001F) {
                                    if (mCallback != null) {
                                        mCallback.vibrateFeedback();
                                    }
                                }
                            }
                        } else if (interval > longStage1Interval
                                && interval <= longStage2Interval) {
                            // The first tick past stage 1 switches to stage 2 and notifies the
                            // callback once; later ticks add 30 degrees each.
                            if (mStage <= 1) {
                                mStage = 2;
                                _MyLog.d("stage:" + mStage);
                                if (mCallback != null) {
                                    mCallback.getHandler().post(mCallbackRunnable);
                                }
                            } else {
                                mDegreeStep = 30.f;
                            }
                            mGreenSplashControl++;
                        } else if (interval > longStage2Interval) {
                            // Past the second interval the thread reports stage 3 and breaks out
                            // before the redraw step, so it posts no further invalidate.
                            mStage = 3;
                            if (mCallback != null) {
                                mCallback.getHandler().post(mCallbackRunnable);
                            }
                            break;
                        } else if (interval < 0) {
                            // 系统时间被调回时，将开始时间重新设置为现在时间
                            mStartTime = System.currentTimeMillis();
                            mStage = 1;
                        } else {
                            mStage = 1;
                        }
                    } else {
                        // Stage 0 repeats the stage 1 behaviour without the timing checks, so the
                        // wobble or spin runs until startOptimize or stopAnimation.
                        if (mNoRunningApps) {
                            mDegreeStep = 15.f;
                        } else {
                            float t = (float) (mDitherControl % 60) / 60;
                            mElasticInter = mElasticInterpolator.
                                    getInterpolation(t);
                            mTotalDegree = 120 * mElasticInter
                                    + 120 * (mDitherControl / 60);
                            mTotalDegreeSmall = -mTotalDegree * BIG_SMALL_RATIO;
                            mDegreeStep = 0.f;
                            mDitherControl++;
                            if (mElasticInter > -0.001F
                                    && mElasticInter < 0.001F) {
                                if (mCallback != null) {
                                    mCallback.vibrateFeedback();
                                }
                            }
                        }
                    }
                    if (needRedraw) {
                        // Applies the per-tick step to both wheels, the small one in the opposite
                        // direction at BIG_SMALL_RATIO; postInvalidate is needed because this runs
                        // off the UI thread.
                        mTotalDegree += mDegreeStep;
                        mTotalDegreeSmall += -mDegreeStep * BIG_SMALL_RATIO;
                        postInvalidate();
                    }
                }

                // Sleeps outside the synchronized block so the view's synchronized methods can
                // take the lock between ticks.
                try {
                    sleep(20);
                } catch (Exception e) {
                    _MyLog.d("fail to sleep:" + e);
                }
            }
            _MyLog.d("thread finished:" + mThreadId);
        }
    }
}
