package com.jallaren.smrtbst956.slidepanel;

import android.view.View;

/**
 * Receives the newly current view together with its panel index.
 */
public interface OnViewSwitchListener {
	/**
	 * Called when the scroller switches to a new position.
	 * @param view single view in the panel, used to update view content 
	 * @param panelPosition panel view index
	 */
	void onSwitched(View view, int panelPosition);
}
