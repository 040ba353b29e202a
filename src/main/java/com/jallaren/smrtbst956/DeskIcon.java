/*
 * Runs a draggable assistant icon in a system overlay window, with speech bubbles and a second
 * overlay that appears as a drop target while the icon is dragged. onTouch drives the flow: a tap
 * launches SlidePanel or acts on the current assistant event, and a drag shows the target. A drop
 * on the target starts a TriggermanTask that kills apps, and its callbacks and the OptimizeView
 * stage callbacks end in finisheOptimize, which shows a freed-memory message. A drop anywhere else
 * saves an edge-snapped position, and mGoBackRunnable walks the icon there one step per message.
 * The mSwitchedOn, mOptimizeShown, mGoBackHandler and mAssEvent fields are shared state that most
 * methods check. The WindowManager addView and removeView calls are guarded by the first two
 * flags, so each overlay is added only while detached and removed only while attached.
 */
package com.jallaren.smrtbst956;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jallaren.smrtbst956.data.Application;
import com.jallaren.smrtbst956.data.SystemUtils;
import com.jallaren.smrtbst956.data.TaskKillCallback;
import com.jallaren.smrtbst956.data.TriggermanTask;
import com.jallaren.smrtbst956.slidepanel.SlidePanel;
import com.jallaren.smrtbst956.utils._MyLog;
import com.jallaren.smrtbst956.widget.OptimizeView;

import java.util.ArrayList;

/**
 * Acts as its own touch listener, as the OptimizeView callback and as the kill task callback, so
 * touch, animation and kill results all land on the same fields.
 */
public class DeskIcon implements View.OnTouchListener,
		OptimizeView.OptimizeViewCallback, TaskKillCallback {
	
	/**
	 * Static, so it is shared by every instance; set when a tap starts an activity, and onTouch
	 * ignores touches for up to 3 seconds afterwards before clearing it.
	 */
	public static boolean mLaunching = false;
	
	/**
	 * Values of mAssEvent, which decide what a tap on the icon or a bubble does and whether the
	 * crying drawables are used.
	 */
	public static final int ASS_EVENT_NONE = 0;
	public static final int ASS_EVENT_PROMOTE_AV = 1;
	public static final int ASS_EVENT_MEM_LOW = 2;
	
	/**
	 * mOptimizeRect is the target's hit area and is recomputed on every drag move; mAssRect holds
	 * the icon's window bounds for the overlap test.
	 */
	Rect mOptimizeRect = new Rect();
	Rect mAssRect = new Rect();
	/**
	 * mIntersected stays true while the dragged icon overlaps the target; ACTION_UP and close()
	 * use it to choose between optimizing and returning home.
	 */
	boolean mIntersected = false;
	boolean mShowingText = false;
	/**
	 * mSwitchedOn is true only while mLayout is attached to the window manager; every
	 * updateViewLayout and removeView on it checks this first.
	 */
	boolean mSwitchedOn = false;
	boolean mOptimizeShown = false;
	private int mStatusBarHeight = 0;
	float mIconWidth;

	/**
	 * Drag threshold in dp, scaled by mDensity in isMoveInRange.
	 */
	private static final float M_MARGIN_RANGE = 10F;
	

	/**
	 * mLastX/mLastY keep the raw position at ACTION_DOWN for the drag threshold, mStartX/mStartY
	 * keep the finger's offset inside the icon window, and mX/mY keep the latest raw position.
	 */
	private float mLastX;
	private float mLastY;
	private float mStartX;
	private float mStartY;
	private float mX;
	private float mY;

	boolean mPressed = false;
	boolean mMoved = false;
	Vibrator mVibrator = null;
	long mLastVibrateTime;
	
	private WindowManager mWindowManager;
	private Context mContext;
	private WindowManager.LayoutParams mLayoutParams;
	RelativeLayout mLayout;

	private WindowManager.LayoutParams mOptimizeLayoutParams;
	RelativeLayout mOptimizeLayout;
	
	/**
	 * Non-null only while the run-back animation is posted; onTouch swallows all touches and
	 * updateIconVisibility skips the memory-low prompt during that time.
	 */
	Handler mGoBackHandler;

	View mLeftIcon;
	View mRightIcon;
	View mMoveIcon;
	TextView mTalkLeft;
	TextView mTalkRight;
	OptimizeView mOptimizeView;
	TriggermanTask mTaskKiller;
	View mHintPart;
	TextView mTalkMid;
	ImageView mTopAss;
	
	private int mAssEvent = ASS_EVENT_NONE;

	Handler mHandler = new Handler();
	/**
	 * Hides both bubbles; posted with a delay by timed talks, and each post first removes any
	 * earlier one so only the latest timer fires.
	 */
	Runnable mShutUpRunnable = new Runnable() {
		public void run() {
			mTalkLeft.setVisibility(View.GONE);
			mTalkRight.setVisibility(View.GONE);
			
		}
	};

	/**
	 * Runs 4 seconds after a result message: hides it, removes the target overlay and sends the
	 * icon back to its saved spot.
	 */
	Runnable mTalkMidFinish = new Runnable() {
		public void run() {
			mTalkMid.setVisibility(View.INVISIBLE);
			closeOptimizeIcon();
			getAssBack();
		}
	};

	/**
	 * A talk requested while the icon is hidden or running back is recorded here; mAutoClose plus
	 * mPendingTalkTime make it close itself once shown.
	 */
	boolean mPendingTalk = false;
	long mPendingTalkTime = 0;
	boolean mAutoClose = false;

	/**
	 * Handed to OptimizeView through getHandler.
	 */
	Handler mOptimizeViewHandler = new Handler();
	

	public DeskIcon(Context context) {
		mContext = context;
		initialize();
	}

	/**
	 * Inflates both overlays and builds their window parameters; nothing is attached here, show()
	 * or getAssBack() add the icon and showOptimizeView() adds the target.
	 */
	private void initialize() {

		mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mDensity = mContext.getResources().getDisplayMetrics().density;
		mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mLayoutParams = new WindowManager.LayoutParams();

		// layout for the icon
		mLayout = (RelativeLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.touch_icon, null);
		mLayout.setOnTouchListener(this);
		mLeftIcon = mLayout.findViewById(R.id.left_icon);
		mRightIcon = mLayout.findViewById(R.id.right_icon);
		mMoveIcon = mLayout.findViewById(R.id.move_icon);
		mTalkLeft = (TextView) mLayout.findViewById(R.id.assistant_talk_left);
		mTalkRight = (TextView) mLayout.findViewById(R.id.assistant_talk_right);
		mTalkLeft.setOnTouchListener(this);
		mTalkRight.setOnTouchListener(this);

		// A phone-type overlay that is not focusable and not touch-modal, so keys go to the app
		// below and touches outside the icon reach it too.
		mLayoutParams.type = LayoutParams.TYPE_PHONE;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// May restore -1 when no position was saved; show() replaces that with a default.
		mLayoutParams.x = DeskBoosterSettings.iconX(mContext);
		mLayoutParams.y = DeskBoosterSettings.iconY(mContext);
		mLayoutParams.width = LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = LayoutParams.WRAP_CONTENT;

		updateIconVisibility(false);

		// layout for optimized ui
		mOptimizeLayoutParams = new WindowManager.LayoutParams();
		mOptimizeLayout = (RelativeLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.optimize_icon, null);
		mOptimizeView = (OptimizeView) mOptimizeLayout.findViewById(R.id.optimize_view);
		mOptimizeView.setCallback(this);
		mHintPart = mOptimizeLayout.findViewById(R.id.hint_part);
		mTalkMid = (TextView) mOptimizeLayout.findViewById(R.id.talk_mid);
		mTopAss = (ImageView) mOptimizeLayout.findViewById(R.id.top_ass);

		mOptimizeLayoutParams.type = LayoutParams.TYPE_PHONE;
		mOptimizeLayoutParams.format = PixelFormat.RGBA_8888;
		mOptimizeLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mOptimizeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

		mOptimizeLayout.requestLayout();
		// Places the target overlay so that its background ends at the vertical middle of the
		// screen.
		mOptimizeLayoutParams.y = mContext.getResources().getDisplayMetrics().heightPixels / 2
				- mOptimizeView.getBackgroundHeight();
		mOptimizeLayoutParams.width = LayoutParams.MATCH_PARENT;
		mOptimizeLayoutParams.height = LayoutParams.WRAP_CONTENT;

		int x = (mContext.getResources().getDisplayMetrics().widthPixels - mOptimizeView.getBackgroundWidth()) / 2;
		mOptimizeRect.set(x, mOptimizeLayoutParams.y, x + mOptimizeLayout.getWidth(), mOptimizeLayoutParams.y
				+ mOptimizeLayout.getHeight());
		// 77 dp in pixels, used as the icon width when deciding which screen half the icon is on.
		mIconWidth = mContext.getResources().getDisplayMetrics().density * 77;
	}

	/**
	 * 24 hours in milliseconds, 86,400,000, which still fits in an int.
	 */
	private static final int UNOPERATED_MEM_LOW_INTERVAL = 24 * 3600 * 1000;	// 24 H

	/**
	 * Picks the icon drawables from memory use, the pressed state and the running-back state, and
	 * may trigger the memory-low talk once when talkOnMemoryLow is true.
	 */
	public void updateIconVisibility(boolean talkOnMemoryLow) {

		// desk icon show strategy
		// != 2: show normal
		// == 2: show sad -> running
		int percent = DeskBoosterService.getMemoryPercent();

		long now = System.currentTimeMillis();
		long last = DeskBoosterSettings.lastPromptMemLowTime(mContext);
		// A clock moved backwards (now < last) also counts as long enough, so the prompt cannot be
		// blocked forever.
		boolean longEnough = (now < last || now - last > UNOPERATED_MEM_LOW_INTERVAL);
		
		// Memory-low mode needs at least 80 percent used, no run-back in progress, and either a
		// day since the last prompt or an event already active.
		if(mGoBackHandler == null && percent >= 80 && (longEnough || mAssEvent == ASS_EVENT_MEM_LOW)) {
			// memory low
			
			boolean assCry = false;
			
			// Prompts only once per event: after this mAssEvent is MEM_LOW, so later calls only
			// keep the crying face while a bubble is visible.
			if(!mMoved && talkOnMemoryLow && mAssEvent != ASS_EVENT_MEM_LOW) {
				DeskBoosterSettings.setLastPromptMemLowTime(mContext, now);
				mAssEvent = ASS_EVENT_MEM_LOW;
				String percentStr = String.valueOf(percent);
				String memLow = mContext.getResources().getString(R.string.talk_memory_low);
				SpannableStringBuilder shutUpTxt = new SpannableStringBuilder(percentStr + memLow);
				int start = 0;
				// Colors the percent digits plus the first character of the appended resource
				// text.
				int end = percentStr.length() + 1;
				int color = mContext.getResources().getColor(R.color.memory_low_color);
				shutUpTxt.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				assistantTalk(shutUpTxt);
				assCry = true;
			}
			else if(mAssEvent == ASS_EVENT_MEM_LOW &&
					(mTalkLeft.getVisibility() == View.VISIBLE ||
					mTalkRight.getVisibility() == View.VISIBLE)) {
				assCry = true;
			}
			
			if(assCry) {
				if (mPressed) {
					mLeftIcon.setBackgroundResource(R.drawable.robot_cry_left_p);
					mRightIcon.setBackgroundResource(R.drawable.robot_cry_right_p);
				}
				else {
					mLeftIcon.setBackgroundResource(R.drawable.robot_cry_left);
					mRightIcon.setBackgroundResource(R.drawable.robot_cry_right);
				}
			}
			else {
				if (mPressed) {
					mLeftIcon.setBackgroundResource(R.drawable.robot_left_p);
					mRightIcon.setBackgroundResource(R.drawable.robot_right_p);
				}
				else {
					mLeftIcon.setBackgroundResource(R.drawable.robot_left);
					mRightIcon.setBackgroundResource(R.drawable.robot_right);
				}
			}
		}
		else {
			// The event ends once usage drops below 80 percent.
			if(percent < 80 && mAssEvent == ASS_EVENT_MEM_LOW) {
				mAssEvent = ASS_EVENT_NONE;
			}
			// A bubble survives only when a pending talk belongs to an event.
			if(mTalkLeft.getVisibility() == View.VISIBLE &&
					!(mPendingTalk && mAssEvent != ASS_EVENT_NONE)) {
				mTalkLeft.setVisibility(View.GONE);
			}
			if(mTalkRight.getVisibility() == View.VISIBLE &&
					!(mPendingTalk && mAssEvent != ASS_EVENT_NONE)) {
				// The right bubble sits to the left of the icon inside the same window, so hiding
				// it moves the window right to keep the icon at the right edge.
				int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
				int iconWidth = mLeftIcon.getWidth();
				mLayoutParams.x = screenWidth - iconWidth;
				mTalkRight.setVisibility(View.GONE);
				if (mSwitchedOn) {
					mWindowManager.updateViewLayout(mLayout, mLayoutParams);
				}
			}
			if(mGoBackHandler != null) {
				// run animation
				mLeftIcon.setBackgroundResource(R.drawable.ass_run_left);
				mRightIcon.setBackgroundResource(R.drawable.ass_run_right);
			}
			else {
				// normal mode
				if (mPressed) {
					mLeftIcon.setBackgroundResource(R.drawable.robot_left_p);
					mRightIcon.setBackgroundResource(R.drawable.robot_right_p);
				} else {
					mLeftIcon.setBackgroundResource(R.drawable.robot_left);
					mRightIcon.setBackgroundResource(R.drawable.robot_right);
				}
			}
			mMoveIcon.setBackgroundResource(R.drawable.robot);
		}
		
		// While dragging, a single neutral icon replaces both side-facing ones.
		if (mMoved) {
			mLeftIcon.setVisibility(View.INVISIBLE);
			mRightIcon.setVisibility(View.INVISIBLE);
			mMoveIcon.setVisibility(View.VISIBLE);
		} else {
			mMoveIcon.setVisibility(View.GONE);
			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			// Example: a 1080 px screen with a 154 px icon gives a middle of 463, so x 463 or more
			// faces left from the right side and smaller x faces right from the left side.
			int middle = (int) (screenWidth - mIconWidth) / 2;
			int x = mLayoutParams.x;
			if (x >= middle) {
				mLeftIcon.setVisibility(View.INVISIBLE);
				mRightIcon.setVisibility(View.VISIBLE);
			} else {
				mLeftIcon.setVisibility(View.VISIBLE);
				mRightIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Always returns true, consuming every event on the icon and bubbles.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		if(mGoBackHandler != null)
			return true;
		
		// launch event
		if(mLaunching) {
			// A gap that is not positive (clock moved back) or of 3 seconds or more ends the
			// launch block.
			long now = System.currentTimeMillis();
			if(now - mLastLaunchTime > 0 &&
					now - mLastLaunchTime < 3000) {
				return true;
			}
			else {
				mLaunching = false;
			}
		}
		
		// Bubble touches act on the current event and return at once; they never start a drag.
		if (v != null) {
			switch (v.getId()) {
			case R.id.assistant_talk_left:
			case R.id.assistant_talk_right:
				mTalkLeft.setVisibility(View.GONE);
				if (v.getId() == R.id.assistant_talk_right) {
					int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
					int iconWidth = mLeftIcon.getWidth();
					mLayoutParams.x = screenWidth - iconWidth;
					mTalkRight.setVisibility(View.GONE);
					mWindowManager.updateViewLayout(mLayout, mLayoutParams);
				}
	
				switch(mAssEvent) {
				case ASS_EVENT_PROMOTE_AV:
					FlurryAgent.onEvent("PressDownloadAVFromPromote");
					SystemUtils.downloadAV(mContext);
					mAssEvent = ASS_EVENT_NONE;
					return true;
				case ASS_EVENT_MEM_LOW:
					// launch main ui
					mLaunching = true;
					mLastLaunchTime = System.currentTimeMillis();
					Intent intent = new Intent(mContext, SlidePanel.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("ui_index", SlidePanel.VIEW1);
					mContext.startActivity(intent);
					return true;
				default:
					return true;
				}
			}
		}

		// Raw screen coordinates are used because the window itself moves under the finger.
		mX = event.getRawX();
		mY = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mMoved = false;
			mIntersected = false;
			Rect frame = new Rect();
			// The visible frame's top is taken as the status bar height.
			v.getWindowVisibleDisplayFrame(frame);
			mStartX = event.getX();
			mStartY = event.getY();

			// offset the start position by the status bar height
			if (frame.top > 0) {
				mStatusBarHeight = frame.top;
				// Adding the status bar height to the start offset makes raw Y minus mStartY give
				// a window y measured below the status bar.
				mStartY += mStatusBarHeight;
			}
			mLastX = mX;
			mLastY = mY;
			mPressed = true;
			if (mTalkLeft.getVisibility() == View.VISIBLE) {
				mTalkLeft.setVisibility(View.GONE);
			}
			else if (mTalkRight.getVisibility() == View.VISIBLE) {
				int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
				int iconWidth = mLeftIcon.getWidth();
				mLayoutParams.x = screenWidth - iconWidth;
				// Once the right bubble is hidden the window shifts right by the bubble's width,
				// so the finger's offset inside it shrinks by the same amount.
				mStartX -= mTalkRight.getWidth();
				mTalkRight.setVisibility(View.GONE);
				mWindowManager.updateViewLayout(mLayout, mLayoutParams);
			}
			updateIconVisibility(false);
		}
			break;
		case MotionEvent.ACTION_UP:
			// A tap, not a drag: snap to the nearest edge and save, then download for the
			// promotion event or open SlidePanel.
			if (!mMoved) {
				storeViewPosition(true);
				if (mAssEvent == ASS_EVENT_PROMOTE_AV) {
					FlurryAgent.onEvent("PressDownloadAVFromPromote");
					SystemUtils.downloadAV(mContext);
					mAssEvent = ASS_EVENT_NONE;
				}
				else {
					mLaunching = true;
					mLastLaunchTime = System.currentTimeMillis();
					Intent intent = new Intent(mContext, SlidePanel.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Opens the first panel view only while memory is still at least 80 percent
					// and the memory-low event is active.
					if (DeskBoosterService.getMemoryPercent() >= 80 && mAssEvent == ASS_EVENT_MEM_LOW) {
						intent.putExtra("ui_index", SlidePanel.VIEW1);
					}
					mContext.startActivity(intent);
				}

			} else {
				// A drop on the target optimizes; anywhere else saves the snapped spot without
				// moving the window, so the run-back animates the icon there.
				if (mIntersected) {
					startOptimize();
				} else {
					storeViewPosition(false);
					getAssBack();
				}
			}
			// Removes the target after a drag that did not start optimizing.
			if (mOptimizeShown && !mOptimizeView.optimizeStarted()) {
				closeOptimizeIcon();
			}
			mMoved = false;
			mPressed = false;
			updateIconVisibility(false);
			mMoveIcon.setVisibility(View.GONE);

			break;
		case MotionEvent.ACTION_MOVE: {

			// A drag starts only while the icon is attached and the finger has moved 10 dp or more
			// on either axis; it drops any pending event and shows the target.
			if (!mMoved && mSwitchedOn) {
				if (!isMoveInRange(mX, mLastX) || !isMoveInRange(mY, mLastY)) {
					// move action begin
					mMoved = true;
					mAssEvent = ASS_EVENT_NONE;
					updateIconVisibility(false);
					showOptimizeView();
				}
			}
			// Runs on every move, including moves below the threshold.
			updateViewPosition();
		}
			break;
		default:
			break;
		}

		return true;
	}

	private float mDensity;
	private long mLastLaunchTime = 0;
	
	/**
	 * Every seventh drop, when the rating prompt is still allowed, shows the rate dialog instead:
	 * counts 0 to 5 are raised to 6, and a drop with count 6 resets it to 0.
	 */
	private void startOptimize() {
		FlurryAgent.onEvent("AssistantOptimize");
		int count = DeskBoosterSettings.operationCount(mContext);
		if (count >= 6 && DeskBoosterSettings.promptReview(mContext)) {
			CommonDialogActivity.showDialog(mContext, null, mContext.getResources().getString(R.string.market_rate_prompt),
					CommonDialogActivity.TYPE_RATE, true);
			count = 0;
			DeskBoosterSettings.setOperationCount(mContext, count);
			close();
			closeOptimizeIcon();
		} else {
			count++;
			DeskBoosterSettings.setOperationCount(mContext, count);
			// Only one kill task runs at a time; a drop during a running task reuses it and only
			// restarts the view animation.
			if (mTaskKiller == null) {
				ArrayList<Application> need2Kill = SystemUtils.getOneKeyKillApps(mContext);

				// Free memory before killing, compared with the value after killing in
				// finisheOptimize.
				mAvailMem1 = SystemUtils.getAvailMem(mContext);
				mKilledCount = need2Kill.size();
				// no need to kill
				if (mOptimizeView.noRunningApps()) {
					mKilledCount = 0;
					need2Kill.clear();
				}

				mTaskKiller = new TriggermanTask(mContext, need2Kill, this);
				mTaskKiller.execute();
			}
			mTopAss.setVisibility(View.VISIBLE);
			mTopAss.setBackgroundResource(R.drawable.ass_normal);
			mHintPart.setVisibility(View.GONE);
			if (mKilledCount == 0) {
				mOptimizeView.setNoRunningApps(mKilledCount == 0);
			}
			mOptimizeView.startOptimize();
			// The icon is hidden while the target shows the optimizing animation.
			close();
		}
	}

	/**
	 * True when the two coordinates differ by less than 10 dp; at density 3 that is under 30 px.
	 */
	private boolean isMoveInRange(float x1, float x2) {
		boolean result = false;
		float distance = Math.abs(x1 - x2);
		float d = M_MARGIN_RANGE * mDensity;
		if (distance < d) {
			result = true;
		}
		return result;
	}

	private void updateViewPosition() {
		// y follows the finger on every move; x only after the drag threshold was crossed.
		mLayoutParams.y = (int) (mY - mStartY);
		if (mMoved) {
			mLayoutParams.x = (int) (mX - mStartX);
			mAssRect.set(mLayoutParams.x, mLayoutParams.y,
					mLayoutParams.x + mLayout.getWidth(), mLayoutParams.y
							+ mLayout.getHeight());

			// The hit area is a third of the target's width and the lower two thirds of its
			// height, shifted right by a quarter of its width; a 600x300 target on a 1080 px
			// screen gives x 490 to 690 and y from its top plus 100 to plus 300.
			int width = mOptimizeLayout.getWidth() / 3;
			int height = mOptimizeLayout.getHeight() * 2 / 3;
			int yAdd = mOptimizeLayout.getHeight() / 3;
			int x = (mContext.getResources().getDisplayMetrics().widthPixels - width) / 2;
			x += width / 4;
			mOptimizeRect.set(x, mOptimizeLayoutParams.y + yAdd, x + width,
					mOptimizeLayoutParams.y + yAdd + height);
			// Rect.intersect overwrites mAssRect with the overlap, which is harmless because it is
			// reset on the next move.
			if (mAssRect.intersect(mOptimizeRect)) {
				mIntersected = true;
				long now = System.currentTimeMillis();
				// Vibrates at most once every 30 ms while overlapping; a clock moved backwards
				// also allows a vibration.
				if(mLastVibrateTime > now || now - mLastVibrateTime > 30) {
					_MyLog.d("vibrate:" + (now - mLastVibrateTime));
					mVibrator.vibrate(15);
					mLastVibrateTime = now;
				}
			} else {
				mIntersected = false;
			}
		}

		if (mSwitchedOn) {
			mWindowManager.updateViewLayout(mLayout, mLayoutParams);
		}
	}

	/**
	 * Snaps x to the nearer screen edge and saves x and y; the window moves only when updateView
	 * is true and the icon is attached.
	 */
	private void storeViewPosition(boolean updateView) {
		int x;
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int iconWidth = mLeftIcon.getWidth();
		int middle = (screenWidth - iconWidth) / 2;
		x = mLayoutParams.x;

		// Example: screen 1080, icon 154 gives middle 463, so x 600 snaps to 926 and x 200 snaps
		// to 0.
		if (x >= middle) {
			x = screenWidth - iconWidth;
		} else {
			x = 0;
		}
		if (mSwitchedOn && updateView) {
			mLayoutParams.x = x;
			mWindowManager.updateViewLayout(mLayout, mLayoutParams);
		}

		DeskBoosterSettings.setIconX(mContext, x);
		DeskBoosterSettings.setIconY(mContext, mLayoutParams.y);
	}

	/**
	 * Does nothing while attached or while an optimization runs.
	 */
	public void show() {

		if (!mSwitchedOn && !mOptimizeView.optimizeStarted()) {
			int x = DeskBoosterSettings.iconX(mContext);
			int y = DeskBoosterSettings.iconY(mContext);

			// Without a saved position the icon starts at the right edge, 130 dp from the top;
			// storeViewPosition below pulls x inside the screen.
			if (x == -1 || y == -1) {
				x = mContext.getResources().getDisplayMetrics().widthPixels;
				y = (int) (130 * mContext.getResources().getDisplayMetrics().density);
			}
			mLayoutParams.x = x;
			mLayoutParams.y = y;
			updateIconVisibility(false);

			storeViewPosition(true);
			mWindowManager.addView(mLayout, mLayoutParams);
			mSwitchedOn = true;

			// A timed talk deferred while hidden starts its close timer once the icon is visible.
			if (mPendingTalk && mAutoClose) {
				mHandler.removeCallbacks(mShutUpRunnable);
				mHandler.postDelayed(mShutUpRunnable, mPendingTalkTime);
			}
		}
	}
	
	public boolean isShown() {
		return mSwitchedOn;
	}

	/**
	 * mGoBackHandler doubles as the "animation running" flag, so only one run-back loop is ever
	 * posted.
	 */
	public void getAssBack() {

		// If the icon is hidden it is attached first, so the animation starts from the last layout
		// position.
		if (!mSwitchedOn) {
			updateIconVisibility(false);
			mWindowManager.addView(mLayout, mLayoutParams);
			mSwitchedOn = true;
			if(mGoBackHandler == null) {
				mGoBackHandler = new Handler();
				mGoBackHandler.post(mGoBackRunnable);
			}
		} 
		else {
			// run animation
			if(mGoBackHandler == null) {
				mGoBackHandler = new Handler();
				mGoBackHandler.post(mGoBackRunnable);
			}
		}
	}
	
	private static final float mGoBackStep = 8F;
	
	/**
	 * Moves the icon one step toward the saved position per message and reposts itself until it
	 * arrives, cycling the run frames.
	 */
	Runnable mGoBackRunnable = new Runnable() {
		
		int mAnimIndex = 0;
		
		@Override
		public void run() {
			int desX = DeskBoosterSettings.iconX(mContext);
			int desY = DeskBoosterSettings.iconY(mContext);
		
			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			// The facing side comes from the destination, not the current position.
			int middle = (int) (screenWidth - mIconWidth) / 2;
			if (desX >= middle) {
				mLeftIcon.setVisibility(View.INVISIBLE);
				mRightIcon.setVisibility(View.VISIBLE);
			} else {
				mLeftIcon.setVisibility(View.VISIBLE);
				mRightIcon.setVisibility(View.INVISIBLE);
			}
		
			boolean finish = true;
		
			int disX = Math.abs(desX - mLayoutParams.x);
			int disY = Math.abs(desY - mLayoutParams.y);
		
			// The base step is 8 dp; the shorter axis is scaled so both axes arrive together.
			int stepX = (int)(mGoBackStep * mDensity);
			int stepY = stepX;
			
			// Example: disX 300, disY 100 at density 2 gives stepX 16 and stepY 100*16/300 = 5.
			if(disX != 0 && disY != 0) {
				if(disX > disY) {
					stepY = disY * stepX / disX;
				}
				else {
					stepX = disX * stepY / disY;
				}
			}
			if(desX > mLayoutParams.x) {
				finish = false;
				mLayoutParams.x += stepX;
				// Clamping stops an overshoot, so the icon lands exactly on the destination.
				if(mLayoutParams.x > desX)
					mLayoutParams.x = desX;
			}
			else if(desX < mLayoutParams.x) {
				finish = false;
				mLayoutParams.x -= stepX;
				if(mLayoutParams.x < desX)
					mLayoutParams.x = desX;
			}
			if(desY > mLayoutParams.y) {
				finish = false;
				mLayoutParams.y += stepY;
				if(mLayoutParams.y > desY)
					mLayoutParams.y = desY;
			}
			else if(desY < mLayoutParams.y) {
				finish = false;
				mLayoutParams.y -= stepY;
				if(mLayoutParams.y < desY)
					mLayoutParams.y = desY;
			}
			
			mAnimIndex++;
			mRightIcon.setBackgroundResource(R.drawable.ass_run_right);
			// Levels 0 to 3 pick the running frame in the level-list drawable.
			mRightIcon.getBackground().setLevel(mAnimIndex % 4);
			mLeftIcon.setBackgroundResource(R.drawable.ass_run_left);
			mLeftIcon.getBackground().setLevel(mAnimIndex % 4);
			
			if (mSwitchedOn) {
				mWindowManager.updateViewLayout(mLayout, mLayoutParams);
			}
			
			// mGoBackHandler is cleared before updateTalkView so a later setText shows its bubble
			// at once. A timed talk deferred during the run is shown now.
			if(finish) {
				mGoBackHandler = null;
				if(mPendingTalk && mAutoClose) {
					updateTalkView();
					mHandler.removeCallbacks(mShutUpRunnable);
					mHandler.postDelayed(mShutUpRunnable, mPendingTalkTime);
					mPendingTalk = false;
					mAutoClose = false;
				}
				mRightIcon.setBackgroundResource(R.drawable.robot_right);
				mLeftIcon.setBackgroundResource(R.drawable.robot_left);
			}
			else {
				mGoBackHandler.post(mGoBackRunnable);
			}
		}
	};

	/**
	 * Sets the text on both bubbles; they become visible only when no run-back is posted,
	 * otherwise the end of the run-back shows them.
	 */
	private void setText(CharSequence text) {
		mShowingText = true;
		mTalkRight.setText(text);
		mTalkLeft.setText(text);

		mTalkRight.setBackgroundResource(R.drawable.talk_right);
		mTalkLeft.setBackgroundResource(R.drawable.talk_left);
		
		if(mGoBackHandler == null)
			updateTalkView();
	}
	
	/**
	 * Shows the bubble on the side away from the screen edge; only the left bubble animates.
	 */
	private void updateTalkView() {
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int middle = (int) (screenWidth - mIconWidth) / 2;
		int x = mLayoutParams.x;
		if (x >= middle) {
			mTalkRight.setVisibility(View.VISIBLE);
			mTalkLeft.setVisibility(View.GONE);
		} else {
			mTalkRight.setVisibility(View.GONE);
			mTalkLeft.setVisibility(View.VISIBLE);
			// Scales from zero to full size around its bottom-left corner over 300 ms.
			ScaleAnimation anim = new ScaleAnimation(0F, 1F, 0F, 1F, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 1F);
			anim.setDuration(300);
			mTalkLeft.startAnimation(anim);
		}
	}

	/**
	 * A talk with no timer; while hidden it waits and is not closed automatically.
	 */
	public void assistantTalk(CharSequence text) {
		setText(text);
		if (!mSwitchedOn) {
			mPendingTalk = true;
			mAutoClose = false;
		}
	}
	
	public void setAssEvent(int assEvent) {
		mAssEvent = assEvent;
	}

	/**
	 * While the icon is running back or hidden, the talk and its timer are deferred until the run
	 * ends or show() is called.
	 */
	public void assistantTalk(CharSequence text, long time) {
		setText(text);
		if (mGoBackHandler == null) {
			if (mSwitchedOn) {
				mHandler.removeCallbacks(mShutUpRunnable);
				mHandler.postDelayed(mShutUpRunnable, time);
			} else {
				mPendingTalk = true;
				mPendingTalkTime = time;
				mAutoClose = true;
			}
		} else {
			mPendingTalk = true;
			mPendingTalkTime = time;
			mAutoClose = true;
		}
	}
	
	public void resetAssEvent() {
		mAssEvent = ASS_EVENT_NONE;
	}

	/**
	 * Hides both bubbles at once without waiting for a timer.
	 */
	public void closeText() {
		mShowingText = false;
		mTalkRight.setVisibility(View.GONE);
		mTalkLeft.setVisibility(View.GONE);
	}

	/**
	 * Detaches the icon; after a drag that did not end on the target it first saves the snapped
	 * position and removes the unused target.
	 */
	public void close() {
		
		if (mSwitchedOn) {
			_MyLog.d("close desk icon");
			mPressed = false;
			if (mMoved && !mIntersected) {
				_MyLog.d("moved");
				mMoved = false;
				storeViewPosition(false);
				updateIconVisibility(false);
				if (mOptimizeShown) {
					_MyLog.d("optimize shown");
					if (!mOptimizeView.optimizeStarted()) {
						_MyLog.d("close optimize icon");
						closeOptimizeIcon();
					}
				}
			} else {
				_MyLog.d("moved:" + mMoved + ", intersected:" + mIntersected );
			}
			mWindowManager.removeView(mLayout);
			mSwitchedOn = false;
		}
	}

	long mLastOptimizeTime = 0;

	/**
	 * Skipped while either bubble is visible, so a talking icon never shows the target.
	 */
	public void showOptimizeView() {
		if(!mOptimizeShown && mTalkLeft.getVisibility() != View.VISIBLE && mTalkRight.getVisibility() != View.VISIBLE) {
			mTopAss.setVisibility(View.INVISIBLE);
			mHintPart.setVisibility(View.VISIBLE);
			_MyLog.d("show optimize");
			mWindowManager.addView(mOptimizeLayout, mOptimizeLayoutParams);
			ArrayList<Application> need2Kill = SystemUtils.getOneKeyKillApps(mContext);
			long now = System.currentTimeMillis();
			// The target shows running apps only when some can be killed and the last successful
			// optimize is older than 30 seconds or the clock moved backwards.
			if (need2Kill.size() > 0 && (now - mLastOptimizeTime < 0 || now - mLastOptimizeTime > 30000)) {
				mOptimizeView.setNoRunningApps(false);
			} else {
				mOptimizeView.setNoRunningApps(true);
			}
			mOptimizeView.startAnimation();
			mOptimizeShown = true;
		}
	}

	/**
	 * Detaches the target; if an optimization had started, show() is called to bring the icon
	 * back.
	 */
	public void closeOptimizeIcon() {
		if (mOptimizeShown) {
			_MyLog.d("remove optimize");
			mWindowManager.removeView(mOptimizeLayout);
			mOptimizeView.stopAnimation();
			mOptimizeShown = false;
			if (mOptimizeView.optimizeStarted()) {
				show();
			}
		}
	}

	long mAvailMem1 = 0;
	long mAvailMem2 = 0;
	int mKilledCount = 0;
	
	/**
	 * Stage 2 switches to the happy face; stage 1 does nothing and stages other than 1 to 3 finish
	 * at once.
	 */
	@Override
	public void optimizeStageChanged(int stage) {
		switch(stage) {
		case 1:
			break;
		case 2:
			mTopAss.setBackgroundResource(R.drawable.ass_happy);
			break;
		case 3:
			// Stage 3 cancels a kill still in progress and reports partial results; a finished
			// kill is reported by cancelIfNeeded itself.
			cancelIfNeeded();
			if (mTaskKiller != null) {
				finisheOptimize();
			}
			break;
		default:
			finisheOptimize();
			break;
		}
	}
	
	private void cancelIfNeeded() {
		if (mTaskKiller != null) {
			// kill is not finished
			_MyLog.d("start cancel killing");
			mTaskKiller.cancelKilling();
			_MyLog.d("end cancel killing");
		}
		else {
			finisheOptimize();
		}
	}

	/**
	 * Builds the result message only while the target is shown, using the task's partial numbers
	 * while it is still running.
	 */
	private void finisheOptimize() {
		_MyLog.d("Finish Optimize");
		
		if(mOptimizeShown) {
			CharSequence resultText;
			int freed = 0;
			boolean green = false;
			if (mTaskKiller == null) {
				// kill finished
				_MyLog.d("get result after killing");
				mAvailMem2 = SystemUtils.getAvailMem(mContext);
				// The memory difference is cast to int and then divided by 1024*1024; with kills,
				// at least 1 is shown even when nothing measurable was freed.
				freed = ((int) (mAvailMem2 - mAvailMem1)) / (1024 * 1024);
				if (mKilledCount > 0) {
					if(freed <= 0) freed = 1;
					mLastOptimizeTime = System.currentTimeMillis();
					resultText = getColorText(mKilledCount, freed);
					green = true;
				} else {
					resultText = mContext.getResources().getString(R.string.just_optimized);
				}
			} else {
				// do not finish
				_MyLog.d("get result during killing");
				mAvailMem2 = mTaskKiller.getAvaiMem(mContext);
				if (mKilledCount > 0) {
					// The partial kill count is used only when the run started with apps to kill.
					mKilledCount = mTaskKiller.getKilledCount();
				}
				freed = ((int) (mAvailMem2 - mAvailMem1)) / (1024 * 1024);
				if (mKilledCount > 0) {
					if(freed <= 0) freed = 1;
					mLastOptimizeTime = System.currentTimeMillis();
					resultText = getColorText(mKilledCount, freed);
					green = true;
				} else {
					resultText = mContext.getResources().getString(R.string.just_optimized);
				}
			}
	
			_MyLog.d("call ass talk ");
			
			// The success sound and vibration play only for a green result with kills.
			if(green) {
				DeskBoosterService.sendCommand(mContext, DeskBoosterService.COMMAND_PLAY_OPTIMIZE_SOUND);
				
				mVibrator.vibrate(15);
			}
			assistantTalkMid(resultText, 4000);
		}
	}

	/**
	 * Shows the middle text and restarts its timer, so a second call extends the display instead
	 * of stacking two finishes.
	 */
	void assistantTalkMid(CharSequence text, long time) {
		mTalkMid.setVisibility(View.VISIBLE);
		mTalkMid.setText(text);
		mHandler.removeCallbacks(mTalkMidFinish);
		mHandler.postDelayed(mTalkMidFinish, time);
	}

	/**
	 * Formats the result text and colors the count and freed amount, assuming the count
	 * placeholder comes before the freed one.
	 */
	CharSequence getColorText(int count, int freed) {
		String fmt = mContext.getResources().getString(R.string.one_kill_result);
		String str = mContext.getResources().getString(R.string.one_kill_result, "" + count, "" + freed);

		String countText = "" + count;
		String freedText = "" + freed;
		SpannableStringBuilder spanText = new SpannableStringBuilder(str);
		// span positions are taken from the placeholders in the format string
		int start = fmt.indexOf("%1$s");
		int end = start + countText.length();
		// The 4-character count placeholder becomes countText, so later offsets shift by its
		// length minus 4: a count of "12" moves the freed start 2 left.
		int freedStart = fmt.indexOf("%2$s") + countText.length() - 4;
		int freedEnd = freedStart + freedText.length();
		int color = mContext.getResources().getColor(R.color.optimize_finish_green_text);
		spanText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(color), freedStart, freedEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanText;
	}

	@Override
	public Handler getHandler() {
		return mOptimizeViewHandler;
	}

	@Override
	public void TaskKilled(Application task) {
	}

	/**
	 * Marks the kill task as done; the result is shown here only once the view is already past
	 * stage 3, otherwise stage 3 or a later stage shows it.
	 */
	@Override
	public void KillFinished() {
		_MyLog.d("Kill finished");
		mTaskKiller = null;
		if(mOptimizeView.getStage() >= 4) {
			finisheOptimize();
		}
	}
	
	@Override
	public void vibrateFeedback() {
		// Skipped while hovering over the target before optimizing, where updateViewPosition
		// already vibrates.
		if(!mIntersected || mOptimizeView.optimizeStarted())
			mVibrator.vibrate(20);
	}

}
