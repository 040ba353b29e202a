/*
 * Hosts the two-screen main panel: a SlidePanelScrollbar whose screen 0 is the battery saver and
 * screen 1 is the booster, each driven by an ActivityControlBase held in mMainPanelList in that
 * same order. The Activity forwards its lifecycle, focus and result callbacks to those
 * controllers. The scrollbar reports screen changes through onSlideScreen, which tells the
 * controllers which screen came in and which went out and swaps the indicator and the action
 * button. On first run it opens the wizard and finishes without building any of this. It also
 * gives the panels shared UI helpers (a loading animation, plain and coloured toasts, brightness
 * stepping), and on each resume it runs a background task that contacts the server when
 * registration or a scheduled reconnect is due.
 */
package com.jallaren.smrtbst956.slidepanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jallaren.smrtbst956.BatterySaverPanel;
import com.jallaren.smrtbst956.BoostPanel;
import com.jallaren.smrtbst956.DeskBoosterApplication;
import com.jallaren.smrtbst956.DeskBoosterService;
import com.jallaren.smrtbst956.DeskBoosterSettings;
import com.jallaren.smrtbst956.DeskIcon;
import com.jallaren.smrtbst956.GAService;
import com.jallaren.smrtbst956.R;
import com.jallaren.smrtbst956.SwitchController;
import com.jallaren.smrtbst956.WizardActivity;
import com.jallaren.smrtbst956.data.SystemUtils;
import com.jallaren.smrtbst956.server.RegisterRequest;
import com.jallaren.smrtbst956.server.RegisterResponse;
import com.jallaren.smrtbst956.server.ServerUtils;
import com.jallaren.smrtbst956.utils.ShrinkInterpolator;
import com.jallaren.smrtbst956.utils._MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SlidePanel extends Activity implements SlidePanelObserver {
	public static final String TAG = "booster connect";
	/**
	 * Screen indices, which are also indices into mMainPanelList: VIEW1 is the booster screen.
	 */
	public static final int VIEW0 = 0;
	public static final int VIEW1 = 1;
	public static final int VIEWCOUNT = 2;

	/**
	 * The flag of limiting the scrolling panel to refrain from quick switch
	 */
	public static boolean mLockScroll = false;
	/**
	 * Set only on the normal onCreate path and cleared in onDestroy.
	 */
	public static SlidePanel mSelf;
	/**
	 * Order matters: position i must match scrollbar screen i, because onWindowFocusChanged and
	 * onSlideScreen index this list by screen position.
	 */
	public ArrayList<ActivityControlBase> mMainPanelList;
	SlidePanelScrollbar mSlidePanelScrollbar = null;
	ImageView mIndicator;
	View mLoadingView;
	View mLoadingImg;
	TextView mLoadingText;
	TextView mToastView;
	TextView mColorToastView;
	/**
	 * Kept so onDestroy can recycle the decoded tile bitmap behind the title background.
	 */
	Bitmap mTile = null;
	/**
	 * Distance in pixels that the loading image bounces, computed from 16 dp.
	 */
	int mDeltaY;
	View mBoosterBtn;
	View mBatteryBtn;

	/**
	 * The intent carries no ui_index extra, so the activity opens on screen VIEW0.
	 */
	public static Intent getLaunchIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SlidePanel.class);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The analytics session begins on both paths and is ended in onDestroy, which still runs
		// after finish().
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// On first run, only the wizard is launched; none of the views, panels or fields below are
		// set up, which is why onDestroy and onWindowFocusChanged check for null.
		if (DeskBoosterSettings.isFirstRun(this)) {
			FlurryAgent.onEvent("FirstEnterMain");
			startActivity(new Intent(this, WizardActivity.class));
			finish();
			DeskIcon.mLaunching = false;
		} else {
			Intent intent = new Intent(this, DeskBoosterService.class);
			startService(intent);
			if (DeskBoosterSettings.isFirstLaunch(this)) {
				Intent gaIntent = new Intent(this, GAService.class);
				startService(gaIntent);
			}

			// The daemon is installed only when firstEnterMain reports true.
			if (DeskBoosterSettings.firstEnterMain(this)) {
				DeskBoosterApplication app = (DeskBoosterApplication) getApplication();
				app.installDaemon();
			}
			mSelf = SlidePanel.this;
			Intent startIntent = getIntent();
			// The initial screen comes from the ui_index extra, and defaults to VIEW0 when the
			// extra is absent.
			int currentScreenIndex = startIntent.getIntExtra("ui_index", VIEW0);

			getWindow().setFormat(PixelFormat.RGBA_8888);
			mMainPanelList = new ArrayList<ActivityControlBase>();

			// Android requires window features to be requested before setContentView, so these two
			// lines must stay in this order.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.main_panel);

			mSlidePanelScrollbar = (SlidePanelScrollbar) this.findViewById(R.id.slidepanel_scroll_bar);
			SlidePanelScrollbar.setSlideSwitch(true);
			mSlidePanelScrollbar.setSlidePanelScreenObserver(this);
			final SlidePanelAdapter slidePanelAdapter = new SlidePanelAdapter(this);
			mSlidePanelScrollbar.setAdapter(slidePanelAdapter);

			View titlePanel = findViewById(R.id.title_panel);
			mTile = BitmapFactory.decodeResource(getResources(), R.drawable.tile);
			BitmapDrawable bd = new BitmapDrawable(getResources(), mTile);
			// Repeats the tile on both axes so that it fills the title panel at any size.
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			titlePanel.setBackgroundDrawable(bd);

			BatterySaverPanel batterySaverPanel = new BatterySaverPanel(this, mSlidePanelScrollbar);
			BoostPanel boostPanel = new BoostPanel(this, mSlidePanelScrollbar);

			// The battery saver is added first and the booster second, so they land at VIEW0 and
			// VIEW1.
			mMainPanelList.add(batterySaverPanel);
			mMainPanelList.add(boostPanel);

			mIndicator = (ImageView) findViewById(R.id.indicator);
			mBoosterBtn = findViewById(R.id.btn_boost_now);
			mBatteryBtn = findViewById(R.id.save_power_btn);

			final View avLogo = findViewById(R.id.av_logo);
			avLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.onEvent("PressDownloadAVFromMain");
					// Grows the logo from 60% to 100% about its own centre over 500 ms.
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setInterpolator(new ShrinkInterpolator());
					scaleAnimation.setDuration(500);
					scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// A null package name means no antivirus app was found, so the
							// download flow runs; otherwise the found package is launched.
							String pkgName = SystemUtils.isAntivirusInstalled(SlidePanel.this);
							if (pkgName == null) {
								SystemUtils.downloadAV(SlidePanel.this);
							} else {
								SystemUtils.startMobileSecurity(SlidePanel.this, pkgName);
							}
						}
					});
					avLogo.startAnimation(scaleAnimation);
				}
			});

			// Only VIEW1 moves the scrollbar. Any other value, including a missing extra, keeps
			// the starting screen and shows the battery button.
			if (currentScreenIndex == VIEW1) {
				FlurryAgent.onEvent("EnterMainBooster");
				mBoosterBtn.setVisibility(View.VISIBLE);
				mBatteryBtn.setVisibility(View.INVISIBLE);
				mSlidePanelScrollbar.setScreen(currentScreenIndex);
			} else {
				FlurryAgent.onEvent("EnterMainBattery");
				mBoosterBtn.setVisibility(View.INVISIBLE);
				mBatteryBtn.setVisibility(View.VISIBLE);
			}

			// Tapping the empty area above the panel closes the activity.
			findViewById(R.id.empty_top).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Runs after the panels are added and the layout is inflated, but before the loading
			// and toast views are looked up. During panel onCreate, showAnimation therefore does
			// nothing because of its null check.
			onCreateViews(savedInstanceState);

			mLoadingView = findViewById(R.id.custom_loading_text);
			mLoadingImg = findViewById(R.id.loading_img);
			mLoadingText = (TextView) findViewById(R.id.loading_text);

			// With a display density of 2.0 this gives 32 px.
			mDeltaY = (int) (16 * getResources().getDisplayMetrics().density);

			mToastView = (TextView) findViewById(R.id.custom_toast_text);
			mColorToastView = (TextView) findViewById(R.id.custom_color_toast_text);

			DeskIcon.mLaunching = false;
			sendBroadcast(new Intent(DeskBoosterApplication.ACTION_RESET));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Passes the saved state to each panel's onCreate, in list order.
	 */
	private void onCreateViews(Bundle savedInstanceState) {
		for (int i = 0; i < mMainPanelList.size(); i++) {
			mMainPanelList.get(i).onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		FlurryAgent.onEndSession(this);
		mSelf = null;
		// The list is null when onCreate took the first-run path. The panels are destroyed before
		// the list is dropped.
		if (mMainPanelList != null) {
			for (int i = 0; i < mMainPanelList.size(); i++) {
				mMainPanelList.get(i).onDestroy();
			}
			mMainPanelList.clear();
			mMainPanelList = null;
		}
		if (mTile != null) {
			mTile.recycle();
			mTile = null;
		}
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to each panel, in list order.
		for (int i = 0; i < mMainPanelList.size(); i++) {
			mMainPanelList.get(i).onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int i = 0; i < mMainPanelList.size(); i++) {
			mMainPanelList.get(i).onResume();
		}
		// mTask acts as the guard: a new registration check starts only when no task is pending.
		// The task clears mTask when it cancels itself or finishes its work.
		if (mTask == null) {
			mTask = new Reg2Task();
			mTask.execute();
		}
	}

	/**
	 * Indices outside 0..VIEWCOUNT-1 are ignored. For example, 2 is dropped, while 1 moves to the
	 * booster screen.
	 */
	public void SlideScreen(int realIndex) {
		if (mSlidePanelScrollbar != null && realIndex < VIEWCOUNT && realIndex >= 0) {
			mSlidePanelScrollbar.setScreen(realIndex);

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (mMainPanelList == null || mSlidePanelScrollbar == null)
			return;
		// Only the panel on the current screen gets the focus change. It is found by using the
		// scrollbar position as an index into mMainPanelList.
		mMainPanelList.get(mSlidePanelScrollbar.getCurrentScreenPosition()).onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onSlideScreen(int pos, int lastPosition) {

		// A slide that ends on the same screen changes nothing.
		if (pos != lastPosition) {

			if ((mMainPanelList != null) && (!mMainPanelList.isEmpty())) {
				// The new screen's panel is told it is shown before the old one is told it is
				// hidden.
				mMainPanelList.get(pos).onInShowWindow();
				mMainPanelList.get(lastPosition).onOutShowWindow();
			}
			// With two screens, pos is 0 or 1: 0 shows the battery button and 1 shows the boost
			// button, as onCreate does for the initial screen.
			int index = pos % 2;
			if (mIndicator != null) {
				// The indicator's background drawable is level-based, so level 0 or 1 selects
				// which screen appears active.
				mIndicator.getBackground().setLevel(index);
			}
			if (mBoosterBtn != null && mBatteryBtn != null) {
				if (index == 0) {
					mBoosterBtn.setVisibility(View.INVISIBLE);
					mBatteryBtn.setVisibility(View.VISIBLE);
				} else {
					mBoosterBtn.setVisibility(View.VISIBLE);
					mBatteryBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every panel receives every result, whatever the requestCode.
		for (int i = 0; i < mMainPanelList.size(); i++) {
			mMainPanelList.get(i).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A null str keeps the text already shown. The view and image are checked for null because
	 * they are looked up late in onCreate.
	 */
	public void showAnimation(String str) {
		if (mLoadingView != null && mLoadingImg != null) {
			if (str != null) {
				mLoadingText.setText(str);
			}
			mLoadingView.setVisibility(View.VISIBLE);
			// Moves the image mDeltaY pixels down and back every 500 ms. A repeat count of -1
			// loops it until stopAnimation clears it.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mDeltaY);
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(500);
			translateAnimation.setRepeatMode(Animation.REVERSE);
			translateAnimation.setRepeatCount(-1);
			mLoadingImg.startAnimation(translateAnimation);
		}

	}

	public void showAnimation(int strId) {
		showAnimation(getResources().getString(strId));
	}

	public void stopAnimation() {
		if (mLoadingView != null && mLoadingImg != null) {
			mLoadingImg.clearAnimation();
			mLoadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides any coloured toast so the two do not overlap. This toast has no timer and stays until
	 * a pending hide runnable runs or another call changes it.
	 */
	public void showToast(String str) {
		if (mColorToastView != null) {
			mColorToastView.setVisibility(View.INVISIBLE);
		}
		mToastView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_toast_background));
		mToastView.setText(str);
		mToastView.setVisibility(View.VISIBLE);
	}

	public void showToast(int strId) {
		showToast(getResources().getString(strId));
	}

	public void hideColorToast() {
		mColorToastView.setVisibility(View.INVISIBLE);
	}

	public boolean showingColorToast() {
		return (mColorToastView.getVisibility() == View.VISIBLE);
	}

	public static final long NORMAL_TOAST_DELAY = 2500;

	/**
	 * Hides both toast views, so an auto-close timer also removes a coloured toast that is showing
	 * at that moment.
	 */
	private class ToastHideRunnable implements Runnable {

		@Override
		public void run() {
			if (mToastView != null) {
				mToastView.setVisibility(View.INVISIBLE);
			}
			if (mColorToastView != null) {
				mColorToastView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the hide runnable runs on
	 * the UI thread.
	 */
	private Handler mToastHandler = new Handler();
	ToastHideRunnable mToastHideRunnable = new ToastHideRunnable();

	public void showToastAutoClose(String str) {
		mToastView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_toast_background));
		mToastView.setText(str);
		mToastView.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the timer. For example, calls at 0 ms and 2000
		// ms hide the toast at 4500 ms, not at 2500 ms.
		mToastHandler.removeCallbacks(mToastHideRunnable);
		mToastHandler.postDelayed(mToastHideRunnable, NORMAL_TOAST_DELAY);
	}

	public void showToastAutoClose(int str) {
		showToastAutoClose(getResources().getString(str));
	}

	/**
	 * Same as the two-argument form above, but with a caller-given delay in milliseconds.
	 */
	public void showToastAutoClose(String str, long delay) {
		mToastView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_toast_background));
		mToastView.setText(str);
		mToastView.setVisibility(View.VISIBLE);
		mToastHandler.removeCallbacks(mToastHideRunnable);
		mToastHandler.postDelayed(mToastHideRunnable, delay);
	}

	public void showGreenToastAutoClose(int str) {
		showGreenToastAutoClose(getResources().getString(str));
	}

	/**
	 * Uses the plain toast view with a green background, unlike showGreenToast, which uses the
	 * coloured toast view.
	 */
	public void showGreenToastAutoClose(String str) {
		mToastView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_green_toast_background));
		mToastView.setText(str);
		mToastView.setVisibility(View.VISIBLE);
		mToastHandler.removeCallbacks(mToastHideRunnable);
		mToastHandler.postDelayed(mToastHideRunnable, NORMAL_TOAST_DELAY);
	}

	public void showToastAutoClose(int str, long delay) {
		showToastAutoClose(getResources().getString(str), delay);
	}

	/**
	 * The coloured toast has no timer of its own. It stays until hideColorToast, showToast or a
	 * pending auto-close hide runs.
	 */
	public void showRedToast(String str) {
		mColorToastView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_red_toast_background));
		mColorToastView.setText(str);
		mColorToastView.setVisibility(View.VISIBLE);
	}

	public void showGreenToast(String str) {
		mColorToastView.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_green_toast_background));
		mColorToastView.setText(str);
		mColorToastView.setVisibility(View.VISIBLE);
	}

	/**
	 * Steps the screen brightness to its next level.
	 * 
	 * @return 0,1,2,3 for the lowest, 25%, 50% and 100% levels; 4 for quick
	 *         save or auto brightness
	 */
	public int toggleBrightness(boolean quickSave, SwitchController mSwitchController) {
		// If reading the current lightness throws, level stays 255.
		int level = 255;
		int toastResult = 4;
		try {
			level = mSwitchController.getScreenLightness();
		} catch (Exception e) {
			_MyLog.d("exception: " + e);
		}
		_MyLog.d("original lightness:" + level);
		int percent = mSwitchController.convertToPercentLightness(level);
		_MyLog.d("original percent:" + percent);
		// Quick save always enables auto brightness at 50% and returns 4.
		if (quickSave) {
			mSwitchController.setAutoLightness(true);
			mSwitchController.setScreenLightness(50);
			setBrightness(mSwitchController.convertToRealLightness(50));
		} else {
			// When auto brightness is on, the next step is manual at the lowest level, with result
			// 0.
			if (mSwitchController.isAutoLightness()) {
				int newLevel = mSwitchController.convertToRealLightness(0); // lowest
				toastResult = 0;

				mSwitchController.setAutoLightness(false);
				setBrightness(newLevel);
				mSwitchController.setScreenLightness(0); // should set after
															// manual

				_MyLog.d("toggle result lowest");

			} else if (percent < 23) {
				// With auto off, the step follows percent: below 23 gives 25%, below 48 gives 50%,
				// below 98 gives 100%, and anything higher goes back to auto. For example, percent
				// 30 sets 50% and returns 2.
				_MyLog.d("toggle result 25");
				toastResult = 1;

				int newLevel = mSwitchController.convertToRealLightness(25); // 25%
				mSwitchController.setScreenLightness(25); // should set
															// before
															// manual

				setBrightness(newLevel);

			} else if (percent < 48) {
				_MyLog.d("toggle result 50");
				toastResult = 2;

				int newLevel = mSwitchController.convertToRealLightness(50); // 50%
				mSwitchController.setScreenLightness(50); // should set
															// before
															// manual

				setBrightness(newLevel);

			} else if (percent < 98) {
				_MyLog.d("toggle result 100");
				toastResult = 3;

				int newLevel = mSwitchController.convertToRealLightness(100); // 100%
				mSwitchController.setScreenLightness(100);

				setBrightness(newLevel);

			} else if (level == 255) {
				_MyLog.d("toggle result auto");
				mSwitchController.setAutoLightness(true);

				// auto just set to 50%
				int newLevel = mSwitchController.convertToRealLightness(50);
				mSwitchController.setScreenLightness(50);

				setBrightness(newLevel);

			} else {
				_MyLog.d("toggle result other set to auto");
				mSwitchController.setAutoLightness(true);

				// auto just set to 50%
				int newLevel = mSwitchController.convertToRealLightness(50);
				mSwitchController.setScreenLightness(50);

				setBrightness(newLevel);
			}
		}
		return toastResult;
	}

	/**
	 * Changes only this window's brightness, by mapping 0..255 to 0..1. For example, 128 becomes
	 * about 0.502.
	 */
	private void setBrightness(int brightness) {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(attr);
	}

	/**
	 * Pending registration task, or null when a new one may be started in onResume.
	 */
	Reg2Task mTask = null;

	/**
	 * Its check runs on the UI thread in onPreExecute, and the request is sent off the UI thread
	 * in doInBackground.
	 */
	class Reg2Task extends AsyncTask<Void, Integer, Void> {

		public static final int REG2_DONE = 1;
		public static final int CHECK_UPDATE_AVALIABLE = 4;
		public static final int CHECK_UPDATE_ERRO = -4;

		/**
		 * Current time and stored next-connect time, in milliseconds, captured in onPreExecute and
		 * used by needConnect and startReg2.
		 */
		long mNow = 0;
		long mNct = 0;

		@Override
		protected void onPreExecute() {
			_MyLog.d("booster connect", "check if need connect:");
			mNow = System.currentTimeMillis();
			mNct = DeskBoosterSettings.getNextConnectTime(getApplicationContext());

			Date date = new Date(mNct);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
			String strDate = sdf.format(date);
			_MyLog.d("booster connect", "next connection time:" + strDate);
			date = new Date(mNow);
			strDate = sdf.format(date);
			_MyLog.d("booster connect", "current time:" + strDate);

			// Cancelling here skips doInBackground, so mTask is cleared here for the next onResume.
			if (!needConnect()) {

				cancel(true);
				mTask = null;
				_MyLog.d("booster connect", "need connect? no");
			} else {
				_MyLog.d("booster connect", "need connect? yes");
			}

		}

		/**
		 * A connection is due when no account number is stored (empty after trimming) or when the
		 * stored time is less than one second away or already past. For example, with now 10,000
		 * and next 10,500, 11,000 > 10,500 is true.
		 */
		private boolean needConnect() {

			String uid = DeskBoosterSettings.getAccountNo(SlidePanel.this);
			boolean isRegister = (TextUtils.isEmpty(uid.trim()));
			return (((mNow + 1000) > mNct) || isRegister);
		}

		@Override
		protected Void doInBackground(Void... params) {

			startReg2();

			mTask = null;// set to null so it will trigger next time
			return null;
		}

		/**
		 * Returns true only when the server answered.
		 */
		private boolean startReg2() {
			Context context = getApplicationContext();
			boolean ret = false;
			boolean isRegister = false;
			String uid = DeskBoosterSettings.getAccountNo(context);

			RegisterRequest rq = new RegisterRequest(context);

			isRegister = (TextUtils.isEmpty(uid.trim()));
			// Network call. A null response is treated as failure.
			RegisterResponse resp = ServerUtils.sendRequest(rq);

			// On failure, the next attempt is scheduled 30 minutes after mNow.
			if (resp == null) {
				DeskBoosterSettings.setNextConnectTime(context, mNow + getFailedDelay());
			} else {
				// An account number from the server is stored only when none was stored before.
				if (isRegister) {
					DeskBoosterSettings.setAccountNo(context, resp.Uid);
				}
				DeskBoosterSettings.setLastConnectTime(context, mNow);
				// On success, the server's response decides when the next connection is due.
				DeskBoosterSettings.setNextConnectTime(context, resp.getNextConnectTime(false));
				ret = true;
			}

			return ret;
		}

		/**
		 * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
		 */
		private long getFailedDelay() {

			return 30 * 60 * 1000;
		}

	}
}
