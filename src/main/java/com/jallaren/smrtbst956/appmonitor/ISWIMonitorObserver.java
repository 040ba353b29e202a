/*
 * Callback interface that receives a package name when an app is installed, removed or replaced.
 */
package com.jallaren.smrtbst956.appmonitor;

interface ISWIMonitorObserver {
	void NqAvSWIMonitorInstalled(String packageName);

	void NqAvSWIMonitorRemoved(String packageName);

	void NqAvSWIMonitorReplaced(String packageName);
}
