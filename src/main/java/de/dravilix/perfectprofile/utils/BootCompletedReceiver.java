package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleBootCompleted;
import de.dravilix.perfectprofile.global.rules.state.BootCompletedState;

/**
 * <p>
 * Monitors the boot completion.
 * </p>
 * 
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	
	// --- class constants ----------------------------------------------------
	
	/** The class name for logging. */
	private final static String TAG = BootCompletedReceiver.class.getSimpleName();
	
	// --- members ------------------------------------------------------------
	// none
	
	/**
	 * <p>This Method is called when the BroadcastReceiver is receving an Intent
	 * broadcast.</p>
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// get the global data
		GlobalData globalData = (GlobalData) context.getApplicationContext();
		// each RuleCheck should do it like that: acquireWakeLock() -> (triggerRules() || releaseWakeLock())
		globalData.acquireWakeLock();
		// Create rule state object
		BootCompletedState state = new BootCompletedState();
		// Boot rules always fire, with no check against a stored state.
		state.enabled = true;
        // Rules run before alarms are rescheduled, and the wake lock is released only if no rule
        // took it.
        boolean wakeLockUsed = globalData.triggerRules(context, RuleBootCompleted.typeId, state);
        // log event
		globalData.logRuleEvent(TAG, globalData.getString(R.string.receiver_reboot), 100013);
		// Reactivate Time rules
		globalData.rescheduleAlarms();
        // release it if rule processing was not used
		if (!wakeLockUsed) {
       		globalData.releaseWakeLock();
		}
	}

}
