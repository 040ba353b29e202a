/*
 * Lets an indicator read a paged view's scroll, position, width and count, and switch screens.
 */
package com.jallaren.smrtbst956.slidepanel;

public interface IndicatorProvider {
	
	public void setScreen(int index);
	
	public int provideCurrentScroll();
	
	public int provideCurrentPosition();
	
	public int provideWidth();
	
	public int provideCount();
	
	public void setFlowIndicator(ScroollbarIndicator flowIndicator);
}
