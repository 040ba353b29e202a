/*
 * Receives the new and previous screen index when the panel slides.
 */
package com.jallaren.smrtbst956.slidepanel;

public interface SlidePanelObserver {
   public void onSlideScreen(int pos, int lastPosition);
}
