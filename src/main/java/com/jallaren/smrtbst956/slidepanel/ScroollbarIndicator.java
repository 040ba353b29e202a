/*
 * An indicator that receives switch and scroll callbacks and is bound to a provider.
 */
package com.jallaren.smrtbst956.slidepanel;

public interface ScroollbarIndicator extends OnViewSwitchListener, OnViewScrollListener {
	public void setIndicatorProvider(IndicatorProvider provider);
}
