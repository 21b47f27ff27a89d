package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleBattery;
import de.dravilix.perfectprofile.global.rules.state.BatteryState;

/**
 * Tracks the battery level as a percentage and triggers battery rules when it changes.
 */
public class BatteryReceiver extends BroadcastReceiver {

	// --- class constants ----------------------------------------------------

	/** The class name for logging. */
	private final static String TAG = BatteryReceiver.class.getSimpleName();

	// --- members ------------------------------------------------------------

	private static boolean stateFlagOne = false;
	private static boolean stateFlagTwo = false;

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
		BatteryState newState = new BatteryState();
		boolean wakeLockUsed = false;
		// These stay -1 for other actions. The log line below then divides -100 by -1.
		int level = -1;
		int scale = -1;
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			// A scale of 0 passes this check. The double division then gives Infinity, which the
			// cast clamps to Integer.MAX_VALUE.
			if ((level > -1) && (scale > -1)) {
				newState.active = true;
				// For example, level 45 with scale 50 gives 90.
				newState.level = (int) ((double) level * 100 / scale);
			}
		}

		if (newState.active && newState.differsFrom(globalData.monitor.battery)) {
			globalData.monitor.battery = newState;
			if (globalData.triggerRules(context, RuleBattery.typeId, newState))
				wakeLockUsed = true;
		}
		// log event
		globalData.logRuleEvent(BatteryReceiver.TAG,
				String.format(globalData.getString(R.string.receiver_battery), (level * 100 / scale)),
				100004);
		if (!wakeLockUsed) {
			// release wake lock by hand, since no rule processing took it over.
			globalData.releaseWakeLock();
		}
	}

}
