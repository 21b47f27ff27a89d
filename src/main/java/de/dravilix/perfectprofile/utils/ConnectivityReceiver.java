package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleMobileData;
import de.dravilix.perfectprofile.global.rules.state.MobileDataState;

public class ConnectivityReceiver extends BroadcastReceiver {

	// --- class constants ----------------------------------------------------

	/** The class name for logging. */
	private final static String TAG = ConnectivityReceiver.class.getSimpleName();

	// --- members ------------------------------------------------------------
	// none

	/**
	 * <p>This Method is called when the BroadcastReceiver is receving an Intent
	 * broadcast.</p>
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// get the global data 
		GlobalData extendedData = (GlobalData) context.getApplicationContext();
		// each RuleCheck should do it like that: acquireWakeLock() -> (triggerRules() || releaseWakeLock())
		extendedData.acquireWakeLock();
		// Create rule state object
		boolean wakeLockUsed = false;
		MobileDataState newState = new MobileDataState();
		// log event
		extendedData.logRuleEvent(ConnectivityReceiver.TAG, extendedData.getString(R.string.receiver_connectivity), 100012);
		// get ConnectivityManager
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager there is no state, and the wake lock is released.
		if (cm != null) {
			// Nur behandeln wenn ein ConnectivityManager verfügbar ist
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// Only the mobile network is used; the active network is read but ignored.
			NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetwork != null) {
				newState.active = true;
				newState.enabled = mobileNetwork.isConnected();
			}
			if (newState.active && newState.differsFrom(extendedData.monitor.mobileData)) {
				// save new state to monitor
				extendedData.monitor.mobileData = newState;
				// apply
				if (extendedData.triggerRules(context, RuleMobileData.TYPE_ID, newState))
					wakeLockUsed = true;
			}

		}
		if (!wakeLockUsed) {
			// release wake lock by hand, since no rule processing took it over.
			extendedData.releaseWakeLock();
		}
	}

}
