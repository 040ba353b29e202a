package com.jallaren.smrtbst956.data;

/**
 * App level bits: 1 user app, 2 system app, 4 background app. A query matches when it shares a
 * bit with the level, so appLevel 3 asks for user and system apps.
 */
public class AppFilter {
	private int mAppLevel = 0;

	public void setAppLevel(int appLevel) {
		mAppLevel = appLevel;
	}

	public int getAppLevel() {
		return mAppLevel;
	}

	public boolean match(AppQueryCondition condition) {
		return (mAppLevel & condition.appLevel) != 0;
	}
}
