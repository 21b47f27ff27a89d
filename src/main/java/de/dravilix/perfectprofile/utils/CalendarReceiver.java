package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleCalendar;
import de.dravilix.perfectprofile.global.rules.state.CalendarState;
import de.dravilix.perfectprofile.utils.elements.NamedTimeRange;

import java.util.Date;

/**
 *
 * This is the calendar receiver. It is being called on calendar
 * event reminders.
 *
 */
public class CalendarReceiver extends BroadcastReceiver{

	// --- class constants ----------------------------------------------------

	/** The class name for logging. */
	private final static String TAG = CalendarReceiver.class.getSimpleName();

	// --- members ------------------------------------------------------------

	/**
	 * Finds the first calendar event with an alarm that either starts within
	 * 30 seconds of the given time (onlyAlarms) or spans the given time.
	 */
	public static NamedTimeRange findEvent(Context context, long checkTime, boolean onlyAlarms){
		// This stays null when no event matches.
		NamedTimeRange event = null;
		// Columns we want to extract from the calendar
		String[] columns = new String[]{
				CalendarContract.Events.CALENDAR_ID,
				CalendarContract.Events.TITLE,
				CalendarContract.Events.DESCRIPTION,
				CalendarContract.Events.HAS_ALARM,
				CalendarContract.Instances.BEGIN,
				CalendarContract.Instances.END
				};
		// Construct the query: each occurrence of an event, a recurring one too, that overlaps
		// the 30 seconds around the given time
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(builder, checkTime - 30*1000);
		ContentUris.appendId(builder, checkTime + 30*1000);
		// Submit the query
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(builder.build(), columns, null, null, null);
		if(cur.moveToFirst()){
			// now extract all data from query
			int calendarIdIndex = cur.getColumnIndex(columns[0]);
			int titleIndex = cur.getColumnIndex(columns[1]);
			int descriptionIndex = cur.getColumnIndex(columns[2]);
			int hasAlarmIndex = cur.getColumnIndex(columns[3]);
			int beginIndex = cur.getColumnIndex(columns[4]);
			int endIndex = cur.getColumnIndex(columns[5]);

			do{
				String calID = cur.getString(calendarIdIndex);
				String title = cur.getString(titleIndex);
				String description = cur.getString(descriptionIndex);
				int hasAlarm = cur.getInt(hasAlarmIndex);
				long dtstart = cur.getLong(beginIndex);
				long dtend = cur.getLong(endIndex);
				// Only check for triggered alarms
				if(hasAlarm > 0){
					if(onlyAlarms){
						// Check only for single time stamps
						long difference = (checkTime - dtstart);
						// For example, a check at 10:00:20 and a start at 10:00:00 give 20000 ms,
						// which is within the window.
						if (difference < 0) difference *= -1; // abs
						// The limit is strict, so a gap of exactly 30000 ms is not a match.
						if (difference < 30*1000){ // lower 30 seconds
							event = new NamedTimeRange();
							event.name = title;
							event.startTime = dtstart;
							event.endTime = dtend;
							// The first match in cursor order wins, and later events are not
							// considered.
							break;
							}
					} else{
						// Check all time stamps within the time windows
						if (checkTime > dtstart && checkTime < dtend){
							event = new NamedTimeRange();
							event.name = title;
							event.startTime = dtstart;
							event.endTime = dtend;
							break;
						}
					}
				}
			} while(cur.moveToNext());
		}
		// The cursor is closed on every path that reaches here, whether or not anything matched.
		cur.close();
		return event;
	}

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
		// Create rule state object
		boolean wakeLockUsed = false;
		CalendarState newState = new CalendarState();
		// Check for pending alarms
		String eventName = "";
		if (CalendarContract.ACTION_EVENT_REMINDER.equals(intent.getAction())) {
			// Calendar rules are only looked up when at least one rule of this type is active.
			if (extendedData.getRulesByType(GlobalData.ruleTypeNames[RuleCalendar.typeId], true).size() > 0){
				Bundle extras = intent.getExtras(); 
				if (extras != null){
					// Check if time is != 0
					long alarmTime = extras.getLong("alarmTime", 0);
					Uri uri = intent.getData();
					if (alarmTime > 0){
						Date d = new Date(alarmTime);
						eventName = d.toString();
						// Find an alarmed event
						NamedTimeRange event = findEvent(context, alarmTime, true);
						if (event != null){
							newState.active = true;
							newState.text = event.name;
							newState.startTime = event.startTime;
							newState.endTime = event.endTime;
							}
					}
				}
				// if no pending alarm event was found
				if (!newState.active){
					// See if current time is within an event's time window
					NamedTimeRange event = findEvent(context, System.currentTimeMillis(), false);
					if (event != null){
						newState.active = true;
						newState.text = event.name;
						newState.startTime = event.startTime;
						newState.endTime = event.endTime;
					}
				}
			}  // There are Calendar rules in place
		}
		// Unlike other receivers, an inactive state is stored too, so a vanished event clears the
		// stored calendar state.
		if (newState.differsFrom(extendedData.monitor.calendarState)) {
			extendedData.monitor.calendarState = newState;
			if (extendedData.triggerRules(context, RuleCalendar.typeId, newState)) wakeLockUsed = true;
		}
		// log event
		extendedData.logRuleEvent(TAG, extendedData.getString(R.string.receiver_calendar) + ": " + eventName, 100017);
		if(!wakeLockUsed){
			// release wake lock by hand, since no rule processing took it over.
			extendedData.releaseWakeLock();
		}
	}
}
