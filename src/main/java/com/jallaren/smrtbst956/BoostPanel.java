/*
 * Drives the boost screen inside a slide panel: it lists running apps from DeskBoosterService
 * through a TaskListAdapter, lets the user check them one by one or all at once, and kills the
 * checked ones through a TriggermanTask. onCreate must run first, because it looks up the views,
 * registers the app-change receiver and builds the adapter that the click handlers, checkAll and
 * the kill callbacks all use. A kill run sets mKilling, which blocks further kills and memory-text
 * refreshes until KillFinished clears it. KillFinished then compares free memory before and after,
 * reports the gain and animates the progress bar down on a background thread, which onDestroy
 * stops by raising mExitFlag under the panel's lock.
 */
package com.jallaren.smrtbst956;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jallaren.smrtbst956.data.AppQueryCondition;
import com.jallaren.smrtbst956.data.Application;
import com.jallaren.smrtbst956.data.SystemUtils;
import com.jallaren.smrtbst956.data.TaskKillCallback;
import com.jallaren.smrtbst956.data.TriggermanTask;
import com.jallaren.smrtbst956.slidepanel.ActivityControlBase;
import com.jallaren.smrtbst956.slidepanel.SlidePanel;
import com.jallaren.smrtbst956.slidepanel.SlidePanelScrollbar;
import com.jallaren.smrtbst956.utils._MyLog;

import java.util.ArrayList;

public class BoostPanel extends ActivityControlBase implements View.OnClickListener, AdapterView.OnItemClickListener,
	TaskKillCallback, TaskListAdapter.TaskListStateCallback {
	/**
	 * Static, so every BoostPanel instance shares it; initResource rebinds it each time onCreate
	 * runs.
	 */
	private static ListView mListView;
	private TaskListAdapter mAdapter;
	
	private ArrayList<Application> mData;
	
	private IntentFilter mFilter;
	/**
	 * Passed both to getRunningApps and to the adapter, so the fetched list and the adapter use
	 * the same query.
	 */
	private AppQueryCondition mQueryCondition;
	TextView memory_info;
	ProgressBar progressBar;
	
	Handler mHandler = new Handler();
	/**
	 * Milliseconds each one-percent step of the progress-bar animation lasts.
	 */
	private static final long PROGRESS_ANIM_INTERVAL = 30;
	public static BoostPanel mSelf = null;
	
	/**
	 * Time of the last kill run that actually started; onKillSelected compares against it to show
	 * the just-optimized toast.
	 */
	long mLastOptimizeTime = 0;
	/**
	 * Number of apps handed to the kill run, reported in the result toast.
	 */
	int mKilledCount = 0;
    /**
     * Free memory sampled just before a kill run; KillFinished subtracts it from the new value to
     * get the gain.
     */
    long mAvailMem1 = 0;
    /**
     * True while a TriggermanTask runs; it makes onKillSelected return at once and
     * updateMemoryInfo do nothing.
     */
    boolean mKilling = false;
    /**
     * Read by UpdateMemThread under the panel's lock before each animation step.
     */
    boolean mExitFlag = false;
    
    /**
     * Last percentage shown on the progress bar; UpdateMemThread starts its downward animation
     * from here.
     */
    int mProgress = 0;
    int mLastTimeLeft = 0;
    CheckBox selectAll;
    private boolean mSelectAllStatus = false;	// true:have checked  false:have unchecked
    
    /**
     * On ACTION_APP_CHANGED, refreshes the memory text without animation, reloads the adapter's
     * data and recomputes the select-all box from the new rows.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals(DeskBoosterService.ACTION_APP_CHANGED)) {
				updateMemoryInfo(false);
				if (mAdapter != null) {
					mAdapter.updateAllData();
				}
				checkAll(context);
			}
		}
    };
    
	/**
	 * Splits seconds into hours and minutes: 7500 gives 7500 / 3600 = 2 hours and (7500 % 3600) /
	 * 60 = 5 minutes, joined with the localized unit strings.
	 */
	String formatIntoHHMMSS(int secsIn) 
	{ 
		int days = secsIn / 86400, 
		hours = secsIn / 3600, 
		minutes = (secsIn % 3600) / 60; 		
		String res = "" + hours + mParentActivity.getString(R.string.bm_ihours) + "" + minutes + mParentActivity.getString(R.string.bm_iminutes); 
		return res; 
	} 
	
	public BoostPanel(Activity parent, SlidePanelScrollbar slidePanelScrollbar) {
		super (parent, slidePanelScrollbar);
		mSlidePanelScrollbar = slidePanelScrollbar;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	_MyLog.d("Booster create begin");
    	mExitFlag = false;
        // Seeds the animation start point so the first animated refresh begins at the current
        // usage.
        mProgress = DeskBoosterService.getMemoryPercent();
        initResource();
        initFilter();
        // Paired with the unregisterReceiver call in onDestroy.
        mParentActivity.registerReceiver(mReceiver, mFilter);
        // Must come before initListView, which passes mQueryCondition to getRunningApps and to the
        // adapter.
        initQueryCondition();
        mSelf = null;
        initListView();
        // Runs after the list has its adapter, so the select-all box reflects the loaded rows.
        checkAll(mParentActivity);
        updateMemoryInfo(false);
        _MyLog.d("Booster create end");
    }
	
	private void initResource() {
		mListView = (ListView)mParentActivity.findViewById(R.id.boost_result_list);
		mParentActivity.findViewById(R.id.btn_boost_now).setOnClickListener(this);
        progressBar = (ProgressBar)mParentActivity.findViewById(R.id.memory_progress);
        memory_info =(TextView)mParentActivity.findViewById(R.id.memory_info);
        // Row taps go to onItemClick; the select-all row and its checkbox both reach
        // toggleSelectAll through onClick.
        mListView.setOnItemClickListener(this);
        findViewById(R.id.select_all_line).setOnClickListener(this);
        selectAll = (CheckBox) findViewById(R.id.select_all_checkbox);
        selectAll.setOnClickListener(this);
	}
	
	View findViewById(int id) {
		return mParentActivity.findViewById(id);
	}
	
	private void initQueryCondition() {
		mQueryCondition = new AppQueryCondition();
		mQueryCondition.appLevel = 3;
	}
	
	private void initFilter() {
		mFilter = new IntentFilter(DeskBoosterService.ACTION_APP_CHANGED);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_MyLog.d("Booster Resume begin");
		updateMemoryInfo(false);
		_MyLog.d("Booster Resume end");
	}
	
	/**
	 * The first call fetches the running apps and builds the adapter; later calls only ask the
	 * existing adapter to reload.
	 */
	private void initListView() {
		if (mAdapter == null) {
			mData = DeskBoosterService.getRunningApps(mParentActivity, mQueryCondition);
			mAdapter = new TaskListAdapter(mParentActivity, mData, mQueryCondition, this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.updateAllData();
		}
	}

	UpdateMemThread mUpdateMemThread = null;
	/**
	 * Background refresh used after a kill: formats the memory text and posts it to the UI thread,
	 * then steps the progress bar down one percent at a time from mProgress to the new value. Each
	 * step holds the panel's lock, so a flag raised by onDestroy is seen before the next step. It
	 * clears mUpdateMemThread at the end, which lets updateMemoryInfo(true) start another one.
	 */
	private class UpdateMemThread extends Thread {
		public void run(){
			_MyLog.d("UpdateMemThread run");
			final int usedPercent = DeskBoosterService.getMemoryPercent();
			synchronized (BoostPanel.this) {
				// Used and total memory are shown after dividing twice by 1024; for example
				// 2147483648 becomes 2048.
				final String usedText = String.format(
						mParentActivity.getString(R.string.mem_info_text), 
						"" + usedPercent + "%", 
						((SystemUtils.sTotalMemory - DeskBoosterService.getFreeMemory())/1024/1024), 
						(SystemUtils.sTotalMemory / 1024 / 1024));
				mParentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SpannableStringBuilder style = new SpannableStringBuilder(usedText);
						// Color and size apply to the characters after the first ':' up to the
						// first '('; the format string needs both characters in that order, or
						// setSpan gets an invalid range.
						int usedStart = usedText.indexOf(":");
						int usedEnd = usedText.indexOf("(");
						int usedColorId = mParentActivity.getResources().getColor(R.color.memory_low_color);
						// Below 80 percent the normal color is used, at 80 or above the low-memory
						// color.
						if (usedPercent < 80) {
							usedColorId = mParentActivity.getResources().getColor(R.color.memory_normal_color);
						}
						style.setSpan(new ForegroundColorSpan(usedColorId),
								usedStart + 1, usedEnd, 
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// set font size
						int biggerSize = (int)(memory_info.getTextSize() * 1.5f);
						// The styled part is 1.5 times the view's text size, for example 20 px
						// becomes 30 px.
						style.setSpan(new AbsoluteSizeSpan(biggerSize),
								usedStart+1, usedEnd,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						memory_info.setText(style);
					}
				});
			}			 
			// Animates only when usage dropped; otherwise the bar jumps straight to the new value.
			if(mProgress > usedPercent){
				long lastTime = System.currentTimeMillis();
				int i = mProgress;
				// For mProgress 75 and usedPercent 60 the loop shows 75, 74, down to 60, which is
				// 16 steps of about 30 ms.
				while(i >= usedPercent){
					synchronized (BoostPanel.this) {
						if(mExitFlag){
							break;
						}
						progressBar.setProgress(i);
						long now = System.currentTimeMillis();
						// Sleeps 30 ms minus the time since the last step; a negative result (step
						// took over 30 ms) or one above 30 (clock moved back) falls back to the
						// full 30.
						long sleepTime = PROGRESS_ANIM_INTERVAL - (now - lastTime);
						if (sleepTime < 0 || sleepTime > PROGRESS_ANIM_INTERVAL) {
							sleepTime = PROGRESS_ANIM_INTERVAL;
						}
						lastTime = now;
						try {
							// The sleep happens inside the lock, so onDestroy may wait up to one
							// step before it can set mExitFlag.
							Thread.sleep(sleepTime);
						} catch (Exception e) {}
						i--;
					}
				}
			}
			else{
				progressBar.setProgress(usedPercent);
			}
			mProgress = usedPercent;
			mUpdateMemThread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Taken under the same lock as the animation steps, so the running thread sees the flag at
		// its next step.
		synchronized (this) {
			mExitFlag = true;
			mUpdateMemThread = null;
		}
		mParentActivity.unregisterReceiver(mReceiver);
    	mSelf = null;
	}
	
	/**
	 * Does nothing during a kill run. With anim set it starts an UpdateMemThread unless one is
	 * already running; otherwise it formats the same text on the caller's thread and sets the bar
	 * at once.
	 */
	private void updateMemoryInfo(boolean anim) {
		
    	if(!mKilling){
    		if(anim){
    			if(mUpdateMemThread == null){
    				mUpdateMemThread = new UpdateMemThread();
    				mUpdateMemThread.start();
    			}
    		}
    		else{
    			int usedPercent = DeskBoosterService.getMemoryPercent();
    	        String usedText = String.format(
    	        		mParentActivity.getString(R.string.mem_info_text), 
    	        		"" + usedPercent + "%", 
    	        		((SystemUtils.sTotalMemory - DeskBoosterService.getFreeMemory())/1024/1024), 
    	        		(SystemUtils.sTotalMemory / 1024 / 1024));
    	        SpannableStringBuilder style = new SpannableStringBuilder(usedText);
    	        int usedStart = usedText.indexOf(":");
    	        int usedEnd = usedText.indexOf("(");
    	        int usedColorId = mParentActivity.getResources().getColor(R.color.memory_low_color);
    	        if (usedPercent < 80) {
    	        	usedColorId = mParentActivity.getResources().getColor(R.color.memory_normal_color);
    	        }
    	        style.setSpan(new ForegroundColorSpan(usedColorId),
    	        		usedStart + 1, usedEnd, 
    	        		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	        // set font size
    	        int biggerSize = (int)(memory_info.getTextSize() * 1.5f);
    	        style.setSpan(new AbsoluteSizeSpan(biggerSize),
    	        		usedStart+1, usedEnd,
    	        		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	        memory_info.setText(style);
    	        progressBar.setProgress(usedPercent);
    	        mProgress = usedPercent;
    		}
    	}
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.select_all_line:
			case R.id.select_all_checkbox:
				toggleSelectAll();				
				break;
			case R.id.btn_boost_now:
				// Logs a PressOptimize analytics event through Flurry before the kill starts.
				FlurryAgent.onEvent("PressOptimize");
				onKillSelected();
				break;
			default:
				break;
			}
		}
	}
	
	private void onKillSelected() {
		if (mKilling) {
			return;
		}
		
		ArrayList<Application> apps = mAdapter.getSelected();
		int count = mAdapter.getAppsCount();
		long now = System.currentTimeMillis();
		// Within 30 seconds after the last run, with the clock not moved back, and with no apps
		// listed, only a toast is shown. For example, a press 10 s after a run with an empty list
		// stops here, while one 31 s after falls through.
		if (((now - mLastOptimizeTime)<=30 * 1000 && now >= mLastOptimizeTime) && (count <= 0)) {
			if (SlidePanel.mSelf != null) {
				SlidePanel.mSelf.showToastAutoClose(R.string.just_optimized);
			}
			return;
		}
		
		// The whitelist and memory reading are refreshed first, so mAvailMem1 is sampled after the
		// refresh.
		mAdapter.updateWhiteList();
        DeskBoosterService.updateMemoryPercent(mParentActivity, false);
        mAvailMem1 = DeskBoosterService.getFreeMemory();
        if (null != apps) {
        	// Counted before startKillApps removes this app's own entry, so the reported count can
        	// include it.
        	mKilledCount = apps.size();
	        if (apps.size() > 0) {
	        	if (SlidePanel.mSelf != null) {
	        		SlidePanel.mSelf.showAnimation(R.string.ending_apps);
	        	}
				mKilling  = true;
				startKillApps(apps);
				// Updated only when a kill run starts, not when the select-an-app toast is shown.
				mLastOptimizeTime = now;
				// prevent user from swipe slide panel
				SlidePanel.mLockScroll = true;
				DeskBoosterSettings.setNeverOptimize(mParentActivity, false);
	        } else {
	        	if (SlidePanel.mSelf != null) {
	        		SlidePanel.mSelf.showToastAutoClose(R.string.select_app_tokill);
	        	}	        	
	        }
        }
	}
	
	/**
	 * Removes the entry whose package name matches this app, as returned by getMgSelf, then starts
	 * a TriggermanTask that reports back through TaskKilled and KillFinished.
	 */
	private void startKillApps(ArrayList<Application> apps) {
		Application self = SystemUtils.getMgSelf(mParentActivity);
		boolean hasSelf = false;
		for (Application app : apps) {
			if (app.packageName.equals(self.packageName)) {
				// Switches to the list's own element, so remove below drops that exact object
				// whatever Application's equals does.
				self = app;
				hasSelf = true;
				break;
			}
		}
		
		if (hasSelf) {
			apps.remove(self);
		}
		new TriggermanTask(mParentActivity, apps, this).execute();
	}
	
	String getString(int id) {
		return mParentActivity.getString(id);
	}

	/**
	 * The select-all box ends up checked only when every row other than this app's own is checked,
	 * locked or has a null label; the first row failing that stops the scan. An empty list leaves
	 * it checked.
	 */
	public void checkAll(Context context) {
		boolean allChecked = true;
		final ListView listView = mListView;
		int count = listView.getCount();
		for (int i = 0; i < count; i ++) {
			Application application = (Application)listView.getItemAtPosition(i);
			if (!application.packageName.equals(context.getPackageName())) {
				if (!application.isChecked && !application.isLocked) {
					if (application.labelName != null) {
						allChecked = false;
						break;
					}
				}
			}
		}
		
		if (allChecked) {
			selectAll.setChecked(true);
			mSelectAllStatus =true;
		} else {
			selectAll.setChecked(false);
			mSelectAllStatus =false;
		}
	}
	
	/**
	 * Flips the select-all state and writes it into every row's Application, locked ones included,
	 * while this app's own row is always set unchecked.
	 */
	private void toggleSelectAll() {
		mSelectAllStatus = !mSelectAllStatus;
		final ListView listView = mListView;
		Application application;
		int count = listView.getCount();
		for (int i = 0; i < count; i ++) {
			application = (Application)listView.getItemAtPosition(i);
			
			if (application.packageName.equals(mParentActivity.getPackageName())) {
				application.isChecked = false;
				continue;
			}
			application.isChecked = mSelectAllStatus;
		}

		// Only rows that exist as child views are updated here; the other rows keep the new value
		// in their Application objects.
		count = listView.getChildCount();

		for (int i=0; i < count; i++) {
			// Each child row must contain a view with id checkbox.
			CheckBox checkBox = (CheckBox)listView.getChildAt(i).findViewById(R.id.checkbox);
			checkBox.setChecked(mSelectAllStatus);
		}
		selectAll.setChecked(mSelectAllStatus);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Locked rows and this app's own row open WhiteListActivity instead of toggling; other
		// rows flip their check and recompute select-all.
		if (mAdapter != null) {
			Application app = mAdapter.getApplication(position);
			if (app.isLocked || app.packageName.equals(mParentActivity.getPackageName())){
				Intent intent = new Intent(mParentActivity, WhiteListActivity.class);
				mParentActivity.startActivity(intent);
			} else {
				mAdapter.checked(position, (!app.isChecked));
				checkAll(mParentActivity);
			}
		}
	}
	
	@Override
	public void TaskKilled(Application app) {
		mAdapter.remove(app, true);
	}

	@Override
	public void KillFinished() {
		mKilling = false;
		if (SlidePanel.mSelf != null) {
			SlidePanel.mSelf.stopAnimation();
		}
		DeskBoosterService.updateMemoryPercent(mParentActivity, false);
        long availMem2 = DeskBoosterService.getFreeMemory();
        // Both values are converted to MB before subtracting; 300 MB free before and 420 MB after
        // gives 120.
        long freeMem = availMem2 / 1024 / 1024 - mAvailMem1 / 1024 / 1024;
        int percent = DeskBoosterService.getMemoryPercent();
        
        // The success toast needs a positive gain and a usage no higher than the bar last showed;
        // otherwise the no-need-to-optimize toast is shown.
        if (freeMem > 0 && mProgress >= percent) {
	        updateMemoryInfo(true);
	        
	        String text = mParentActivity.getResources().getString(R.string.one_kill_result_oneline, mKilledCount, freeMem);
	        if (SlidePanel.mSelf != null) {
	        	SlidePanel.mSelf.showGreenToastAutoClose(text);
	        }
        }else{
        	if (SlidePanel.mSelf != null) {
	        	SlidePanel.mSelf.showToastAutoClose(R.string.talk_no_need_optimize, 3000);
	        }
        }
        SlidePanel.mLockScroll = false;
        int count = DeskBoosterSettings.operationCount(mParentActivity);
        // The stored count starts at 0 and rises by one per run, so the seventh run reads 6. If
        // promptReview then holds, the rate dialog is shown and the count resets to 0; if not, the
        // count keeps rising.
        if (count >= 6 && DeskBoosterSettings.promptReview(mParentActivity)) {
        	CommonDialogActivity.showDialog(mParentActivity, null, mParentActivity.getResources().getString(R.string.market_rate_prompt), CommonDialogActivity.TYPE_RATE);
        	count = 0;
        	DeskBoosterSettings.setOperationCount(mParentActivity, count);
        } else {
        	DeskBoosterSettings.setOperationCount(mParentActivity, ++count);
        }
	}

	@Override
	public void checkSelection() {
		checkAll(mParentActivity);
	}
}
