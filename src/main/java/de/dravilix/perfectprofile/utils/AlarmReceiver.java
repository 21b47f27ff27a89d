package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleCollection;
import de.dravilix.perfectprofile.global.rules.RuleTime;
import de.dravilix.perfectprofile.global.rules.state.TimeRuleElement;

import java.util.ArrayList;

/**
 * Handles time-rule alarms: starts or ends time slots for each listed rule element, then schedules
 * the next alarms.
 */
public class AlarmReceiver extends BroadcastReceiver {

	// --- class constants ----------------------------------------------------

	/** The class name for logging. */
	private final static String TAG = AlarmReceiver.class.getSimpleName();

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

		// This becomes true once any rule processing has taken ownership of the wake lock, so it
		// is not released here.
		boolean wakeLockUsed = false;
		String action = intent.getAction();

		// log event
		extendedData.logRuleEvent(AlarmReceiver.TAG, extendedData.getString(R.string.receiver_alarm), 100001);

		// check rules
		if (action.equals("ACTION_TIMERULE_ALARM")) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				ArrayList<TimeRuleElement> ruleElements = (ArrayList<TimeRuleElement>) extras
						.getSerializable("RULE_ELEMENTS");
				// A null or empty element list skips all processing and scheduling.
				if ((ruleElements != null) && (ruleElements.size() > 0)) {
					boolean removeInactive = false;
					for (int i = 0; i < ruleElements.size(); i++) {
						TimeRuleElement element = ruleElements.get(i);
						int elementIndex = element.elementIndex;
						int collId = element.position;
						int ruleId = element.index;
						int mode = element.state;
						RuleTime rule = (RuleTime) extendedData.getRule(collId, ruleId);
						RuleCollection collection = extendedData.getRuleById(collId);
						if (collection != null) {
							// Mode 0 marks a time slot start; any other mode marks its end.
							if (mode == 0) {
								// --- Timeslot starts
								if (!extendedData.hasConflictingRule(collection)) {
									// --- We have no conflict -> Try to
									// activate
									boolean isActivatable = true;
									for (int j = 0; j < collection.rules.size(); j++) {
										Rule r = (Rule) collection.rules.get(j);
										// The time rule itself is skipped. Every other rule in the
										// collection must evaluate active.
										if ((r.index != ruleId) && !r.evaluate(context, null).active) {
											// rule not active -> fail
											isActivatable = false;
											break;
										}
									}
									if (isActivatable) {
										if (collection.applyProfile(context, true, (rule.mode == 0))) {
											wakeLockUsed = true;
										}
									}
								} else {
									// With a conflict, mode 1 rules only mark the collection as
									// fired without applying it.
									if (rule.mode == 1) {
										// --- There is a conflict
										collection.setFired(true);
									}
								}
							} else {
								// --- Timeslot ends on rule
								if (collection.isActive()) {
									if (collection.applyProfile(context, false, false)) {
										wakeLockUsed = true;
									}
								}
								// Any slot end triggers one full rule re-evaluation after the
								// loop.
								removeInactive = true;
							}
						}
					}
					if (removeInactive) {
						// --- Timerule ends.
						if (extendedData.settings.checkRuleAsap
								&& extendedData.applyRules(context, -1, null, false)) {
							wakeLockUsed = true;
						}
					}
					context.sendBroadcast((new Intent("RULES_UPDATE")));
					// This schedules the next alarms for the same elements so the slots repeat.
					extendedData.scheduleTimeRules(ruleElements);
				}
			}
		}
		if (!wakeLockUsed) {
			// release wake lock by hand, since no rule processing took it over.
			extendedData.releaseWakeLock();
		}
	}

}
