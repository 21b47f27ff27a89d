/*
 * Logs each wake broadcast and forwards it to ServicePerfectProfil through the support library's
 * wakeful service start, which holds a wake lock for the service launch.
 */
package de.dravilix.perfectprofile.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.services.ServicePerfectProfil;

public class WakeReceiver extends WakefulBroadcastReceiver {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = WakeReceiver.class.getSimpleName();

	public static String wakeAction = "ACTION_WAKE_SERVICE";

	public WakeReceiver() {
		super();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalData globalData = (GlobalData) context.getApplicationContext();
		globalData.logRuleEvent(tag, globalData.getString(R.string.receiver_wake), -1);

		// The incoming intent is retargeted in place, so its action and extras reach the service
		// unchanged.
		Intent serviceIntent = intent.setClass(context, ServicePerfectProfil.class);
		startWakefulService(context, serviceIntent);
	}

}
