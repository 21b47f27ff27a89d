package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleDock;
import de.dravilix.perfectprofile.global.rules.state.DockState;

/**
 * <p>
 * Monitors the docking state of the device.
 * </p>
 * 
 */
public class DockReceiver extends BroadcastReceiver {
	
	// --- class constants ----------------------------------------------------
	
	/** The class name for logging. */
	private final static String TAG = DockReceiver.class.getSimpleName();
	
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
		DockState newState = new DockState();
		// log event
		globalData.logRuleEvent(TAG, globalData.getString(R.string.receiver_dock), 100006);
		// read out the new state
		newState.index = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
		// A missing dock extra (-1) leaves the stored state unchanged.
		if (newState.index != -1) {
			newState.active = true;
	        if (newState.differsFrom(globalData.monitor.dock)) {
	        	// save new state to monitor
	        	globalData.monitor.dock = newState;
	        	// apply
	        	if (globalData.triggerRules(context, RuleDock.TYPE_ID, newState))
	        		return; // success
	        }
		}
        // release wake lock by hand, since no rule processing took it over.
       	globalData.releaseWakeLock();
	}

}
