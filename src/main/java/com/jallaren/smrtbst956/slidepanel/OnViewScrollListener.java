package com.jallaren.smrtbst956.slidepanel;

/**
 * Fires when scrolling ends, not when the current position changes.
 */
public interface OnViewScrollListener {
	/**
	 * Called after the scroller finishes moving 
	 */
	void onScrolled();
}
