package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleCollection;

public class DelayReceiver extends BroadcastReceiver {

	// --- class constants ----------------------------------------------------

	/** The class name for logging. */
	private final static String TAG = DelayReceiver.class.getSimpleName();

	public static String ACTION_DELAY_RULE = "ACTION_DELAY_RULE";
	public static String ACTION_RULE_MODE = "ACTION_RULE_MODE";
	public static String ACTION_RULE_COLL_ID = "ACTION_RULE_COLL_ID";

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
		boolean wakeLockUsed = false;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Both extras default to 0 when missing, so collection 0 with mode 0 is assumed.
			int mode = extras.getInt(ACTION_RULE_MODE);
			int collId = extras.getInt(ACTION_RULE_COLL_ID);
			RuleCollection collection = extendedData.getRuleById(collId);
			if (collection != null) {
				if (mode == 0) {
					extendedData.logRuleEvent(DelayReceiver.TAG, String.format(extendedData.getString(R.string.receiver_delay_1), collId), -1);
					// Both modes evaluate the same way and differ only in the log text.
					wakeLockUsed = collection.evaluate(context, null, -1, true, false);
				} else {
					extendedData.logRuleEvent(DelayReceiver.TAG, String.format(extendedData.getString(R.string.receiver_delay_2), collId), -1);
					wakeLockUsed = collection.evaluate(context, null, -1, true, false);
				}
			}
		}
		if (!wakeLockUsed) {
			// release wake lock by hand, since no rule processing took it over.
			extendedData.releaseWakeLock();
		}
	}

}
