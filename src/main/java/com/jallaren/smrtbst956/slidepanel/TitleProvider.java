/*
 * Supplies a title string for a given page index.
 */
package com.jallaren.smrtbst956.slidepanel;

public interface TitleProvider {
	public String getTitle(int page);
}
