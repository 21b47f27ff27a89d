package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleCalendar;
import de.dravilix.perfectprofile.global.rules.state.CalendarState;
import de.dravilix.perfectprofile.utils.elements.NamedTimeRange;

public class CalenderEntryEndsReceiver extends BroadcastReceiver {
	/** The class name for logging. */
	private final static String TAG = CalenderEntryEndsReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// get the global data 
		GlobalData extendedData = (GlobalData) context.getApplicationContext();
		// each RuleCheck should do it like that: acquireWakeLock() -> (triggerRules() || releaseWakeLock())
		extendedData.acquireWakeLock();
		boolean wakeLockUsed = false;
		
		String action = intent.getAction();
		// see if any Calendar entry ends.
		extendedData.logRuleEvent(TAG, extendedData.getString(R.string.receiver_calendar_ends), 100017);
		// Only this custom action is handled. Any other action just releases the wake lock.
		if (action.equals("ACTION_ENTRY_ENDS_ALARM")) {
			// --- Set the new values to monitor state
			CalendarState newState = new CalendarState();
			// check for new event
			NamedTimeRange event = CalendarReceiver.findEvent(context, System.currentTimeMillis(), false);
			// No current event leaves the state inactive, which clears the stored calendar state
			// if it differs.
			if (event != null){
				newState.active = true;
				newState.text = event.name;
				newState.startTime = event.startTime;
				newState.endTime = event.endTime;
			}
			// Check for a change
			if (newState.differsFrom(extendedData.monitor.calendarState)) {
				extendedData.monitor.calendarState = newState;
				if (extendedData.triggerRules(context, RuleCalendar.typeId, newState)) wakeLockUsed = true;
			}
		}
		if(!wakeLockUsed){
			// release wake lock by hand, since no rule processing took it over.
			extendedData.releaseWakeLock();
		}
	}
}
