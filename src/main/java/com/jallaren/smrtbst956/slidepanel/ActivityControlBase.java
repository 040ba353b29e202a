/*
 * Base class for a controller that runs one screen of a panel inside a host Activity. Each hook
 * mirrors an Activity or panel callback and does nothing by default, returning false or null where
 * a result is needed, so a subclass overrides only the callbacks it needs. SlidePanel calls the
 * lifecycle, focus and result hooks on every controller, and calls onInShowWindow and
 * onOutShowWindow when a screen is shown or hidden.
 */
package com.jallaren.smrtbst956.slidepanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public abstract class ActivityControlBase {
	protected SlidePanelScrollbar mSlidePanelScrollbar;
	protected Activity mParentActivity;
	
	
	public static final int HINT_ANIMATION_DELAY = 7;
	private boolean hintClicked = false;	
	
	protected void onDestroy() {
	}
	
	protected void onResume() {
	}
	
	protected void onPause() {
	}
	
	protected boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
	}
	
	protected void onWindowFocusChanged(boolean hasFocus) {
		
	}
	
	protected boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	protected void onInShowWindow() {
	}
	
	protected void onOutShowWindow() {
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public ActivityControlBase(Activity activity, SlidePanelScrollbar slidePanel) {
		this.mParentActivity = activity;
		this.mSlidePanelScrollbar = slidePanel;
	}
	
	/**
	 * This constructor leaves mSlidePanelScrollbar null, so a subclass built this way must not
	 * rely on the scrollbar.
	 */
	public ActivityControlBase(Activity activity) {
		this.mParentActivity = activity;
	}
}
