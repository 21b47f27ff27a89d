package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleHeadset;
import de.dravilix.perfectprofile.global.rules.state.HeadsetState;

public class HeadsetReceiver extends BroadcastReceiver {
	
	// --- class constants ----------------------------------------------------
	
	/** The class name for logging. */
	private final static String TAG = HeadsetReceiver.class.getSimpleName();
	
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
		HeadsetState newState = new HeadsetState(); // -> default data: active = false, connected = false
		// log event
		globalData.logRuleEvent(TAG, globalData.getString(R.string.receiver_headset), 100009);
		// read out the new state
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
        	newState.active = true;
        	// A state of 1 means plugged. Any other value, including a missing extra, means
        	// unplugged.
        	int intentExtra = intent.getIntExtra("state", 0);
        	if (intentExtra == 1) {
        		newState.connected = true;
        	}
        	else {
        		newState.connected = false;       		
        	}        		
        }
        // Only the headset plug action sets active, so other actions are ignored.
        if (newState.active && newState.differsFrom(globalData.monitor.headset)) {
        	// save new state to monitor
        	globalData.monitor.headset = newState;
        	// apply
        	if (globalData.triggerRules(context, RuleHeadset.TYPE_ID, newState))
        		return; // success
        }
        // release wake lock by hand, since no rule processing took it over.
       	globalData.releaseWakeLock();
	}

}
