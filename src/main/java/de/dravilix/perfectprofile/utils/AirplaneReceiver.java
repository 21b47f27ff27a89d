package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleAirplane;
import de.dravilix.perfectprofile.global.rules.state.AirplaneState;

/**
 * <p>
 * Monitors the airplane state via broadcasts
 * </p>
 * 
 */
public class AirplaneReceiver extends BroadcastReceiver {
	
	// --- class constants ----------------------------------------------------
	
	/** The class name for logging. */
	private final static String TAG = AirplaneReceiver.class.getSimpleName();
	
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
		AirplaneState newState = new AirplaneState(); // -> default data: active = false, enabled = false
		// log event
		globalData.logRuleEvent(TAG, globalData.getString(R.string.receiver_airplane), 100010);
		// read out the new state
		if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
        	// Only the airplane-mode action sets active. Other actions fall through to the wake
        	// lock release.
        	newState.active = true;
        	// The state extra is true while airplane mode is on, and defaults to false if missing.
        	newState.enabled  = intent.getBooleanExtra("state", false);
        }
        if (newState.active && newState.differsFrom(globalData.monitor.airplane)) {
        	// save new state to monitor
        	globalData.monitor.airplane = newState;
        	// apply
        	if (globalData.triggerRules(context, RuleAirplane.typeId, newState))
        		return; // success
        }
        // release wake lock by hand, since no rule processing took it over.
       	globalData.releaseWakeLock();
	}

}
