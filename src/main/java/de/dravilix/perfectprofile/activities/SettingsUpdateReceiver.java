/*
 * Refreshes the settings screen's admin state when it receives a broadcast whose action is
 * UPDATE_VIEW. Broadcasts with any other action are ignored.
 */
package de.dravilix.perfectprofile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 Receives broadcasts which update the settings view
 */
class SettingsUpdateReceiver extends BroadcastReceiver {
	final ActivitySettings activity;
	SettingsUpdateReceiver(ActivitySettings activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("UPDATE_VIEW")) {
			activity.updateAdminState();
		}
	}
}
