package com.jallaren.smrtbst956;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Relays the system's Wi-Fi state, connectivity and Bluetooth state broadcasts to the app's own
 * actions, which SwitchController listens for to settle a pending toggle.
 */
public class CommonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String local = null;
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			local = SwitchController.ACTION_WIFI_CHANGE_LOCAL;
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			local = SwitchController.ACTION_NET_CHANGE_LOCAL;
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			local = SwitchController.ACTION_BLUETOOTH_CHANGE_LOCAL;
		}
		if (local != null) {
			context.sendBroadcast(new Intent(local));
		}
	}
}
