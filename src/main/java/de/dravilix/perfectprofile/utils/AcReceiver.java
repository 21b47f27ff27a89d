package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleAcAdapter;
import de.dravilix.perfectprofile.global.rules.state.AcAdapterState;

/**
 * <p>
 * Monitors the AC state of the device (AC/plugged vs. battery).
 * </p>
 * 
 */
public class AcReceiver extends BroadcastReceiver {
	
	// --- class constants ----------------------------------------------------
	
	/** The class name for logging. */
	private final static String TAG = AcReceiver.class.getSimpleName();
	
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
		AcAdapterState newState = new AcAdapterState();
		// log event
		globalData.logRuleEvent(TAG, globalData.getString(R.string.receiver_ac), 100008);
		// read out the new state
		if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
        	// Plugging in power marks the state as known (active) and sets the plugged flag.
        	newState.active = true;
        	newState.plugged = true;
        } else
        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
        	// Unplugging is also a known state, so active stays true and only the plugged flag
        	// clears.
        	newState.active = true;
        	newState.plugged = false;
        }
        // Any other action leaves active false, so nothing is stored and the wake lock is released
        // below. An unchanged state is skipped too, so repeated broadcasts do not re-run rules.
        if (newState.active && newState.differsFrom(globalData.monitor.acAdapter)) {
        	// save new state to monitor
        	globalData.monitor.acAdapter = newState;
        	// apply
        	if (globalData.triggerRules(context, RuleAcAdapter.typeId, newState))
        		return; // success
        }
        // release wake lock by hand, since no rule processing took it over.
       	globalData.releaseWakeLock();
	}

}
