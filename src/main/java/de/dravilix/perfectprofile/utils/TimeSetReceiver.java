/*
 * On a clock change, re-evaluates rules and reschedules alarms, keeping the wake lock only when
 * triggerRules returns true.
 */
package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;

public class TimeSetReceiver extends BroadcastReceiver {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = TimeSetReceiver.class.getSimpleName();
	
	
	public TimeSetReceiver() {
		super();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		boolean retainWakeLock = false;

        GlobalData globalData = (GlobalData) context.getApplicationContext();
		globalData.acquireWakeLock();

        if ((intent.getAction().equals(Intent.ACTION_TIME_CHANGED))) {
			globalData.logRuleEvent(tag, globalData.getString(
                              R.string.receiver_timeset), -1);
			// Passes -1 and no state instead of a rule type and a state object. Alarms are
			// rescheduled only after the rules have run.
			retainWakeLock = globalData.triggerRules(context, -1, null);
			globalData.rescheduleAlarms();
		}

		if (retainWakeLock != true) {
            globalData.releaseWakeLock();
        }
	}

}
