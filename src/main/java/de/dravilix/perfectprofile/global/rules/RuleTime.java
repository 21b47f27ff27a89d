package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.Time;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleTime;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.TimeRuleElement;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rule that fires at an exact time (mode 0) or over a time range (mode 1) on the selected week
 * days; weekDays[0] is Sunday.
 */
public class RuleTime extends Rule {
	
	@SuppressWarnings("unused")
	private static final String TAG = RuleTime.class.getSimpleName();
	
	//Rule type constants:
	public static String RULE_TYPE = "time";
	public static int RULE_ID = 0;
	
	//Rule properties:
	public int startHour = 8;
	public int startMinute = 0;
	public int stopHour = 12;
	public int stopMinute = 0;
	public boolean[] weekDays = { true, true, true, true, true, true, true };
	public int mode = 0;
	
	//Seconds until the rule has to go on (or off) next:
	public int secondsUntilStart = 0;
	public int secondsUntilStop = 0;
	/**
	 * Set by getNextTriggerTime to 1 when the stop time comes before the next start.
	 */
	public int stopIsNext = 0; //Boolean type (1=true, 0=false).
	
	
	public RuleTime() {
		// Default constructor
	}
	public RuleTime(RuleTime rule) {
		this.copyFrom(rule);
	}
	
	
	//Returns the number of days from the given day until the next active day in a "weekdays" list.
	private int findNearestDay(boolean[] weekdaysList, int currentDay) {
		// Stays 100 if no day is enabled, which pushes the trigger roughly 100 days away.
		int smallestDistance = 100;

		for (int i = 0; i < weekdaysList.length; i++) {
			//Day is active:
			if (weekdaysList[i] == true) {
				// Wraps across the week end: from Friday (5) to Monday (1) gives 1 - 5 + 7 = 3.
				int actualDistance = i - currentDay;
				if (actualDistance < 0)
					actualDistance += 7;
				
				if (actualDistance < smallestDistance) {
					smallestDistance = actualDistance;
				}
			}
		}
		
		return smallestDistance;
	}
	

	// Returns true if the passed day is a valid day.
	private boolean isDayEnabled(int day) {
		// day must lie in 0..6 or the array access throws.
		return this.weekDays[day] == true;
	}
	
	
	// Returns the seconds until the next trigger of this rule.
	public int getNextTriggerTime(Date currentTime, ArrayList ruleStates) {
		boolean thisRuleHasState = false;
		int currentState = -1;

		if (ruleStates != null)
			for (int i = 0; i < ruleStates.size(); i++) {
				TimeRuleElement element = (TimeRuleElement) ruleStates.get(i);

				if (this.position == element.position
						&& this.index == element.index) {
					thisRuleHasState = true;
					currentState = element.state;
					break;
				}
			}
		
		this.secondsUntilStart = -1;
		this.secondsUntilStop = -1;
		this.stopIsNext = 0;

		// Calculate the seconds until the next the rule starts
		int c_hours = currentTime.getHours();
		int c_minutes = currentTime.getMinutes();
		int c_day = currentTime.getDay();

		// Seconds since midnight; 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
		int currentTimeInSeconds = (c_hours * 3600) + (c_minutes * 60) + currentTime.getSeconds();
		int startingTimeInSeconds = (this.startHour * 3600) + (this.startMinute * 60);

		this.secondsUntilStart = startingTimeInSeconds - currentTimeInSeconds;
		this.stopIsNext = 0;

		if (this.secondsUntilStart > 0) { // The start time is still ahead today.
			// State 0 means the start already fired for today's occurrence, so the next start is
			// searched from tomorrow.
			if (thisRuleHasState && currentState == 0) {

				int nextDay = c_day + 1;
				if (nextDay > 6)
					nextDay = 0;

				// The +1 covers the step to the next day; with start at 08:00, now 07:00 on Monday
				// and only Wednesday enabled: 3600 + (1 + 1) * 86400.
				this.secondsUntilStart += (this.findNearestDay(this.weekDays,
						nextDay) + 1) * 24 * 3600;
			} else {
				this.secondsUntilStart += this.findNearestDay(this.weekDays,
						c_day) * 24 * 3600;
			}
		} else { // The start time has passed today, so search from the next day on
			// A start exactly at the current second counts as passed.
			int nextDay = c_day + 1;
			if (nextDay > 6)
				nextDay = 0;

			this.secondsUntilStart += (this.findNearestDay(this.weekDays,
					nextDay) + 1) * 24 * 3600;
		}

		int nextTime = this.secondsUntilStart;

		// Check if perhaps the stop time is the next trigger.
		if (this.mode == 1) {

			int stoppingTimeInSeconds = (this.stopHour * 3600) + (this.stopMinute * 60);

			boolean[] weekDays = new boolean[7];

			// A stop earlier than the start falls on the following day, so stop days are the
			// enabled start days shifted by one.
			if (stoppingTimeInSeconds < startingTimeInSeconds) {
				// The stop falls on the day after the start, so shift the week days one day forward.
				for (int i = 0; i < weekDays.length; i++) {
					int tempDay = i + 1;
					if (tempDay > 6)
						tempDay = 0;

					// Saturday (6) maps to Sunday (0).
					weekDays[tempDay] = this.weekDays[i];
				}
			} else {
				// Stopping day == starting day
				for (int i = 0; i < weekDays.length; i++) {
					weekDays[i] = this.weekDays[i];
				}
			}

			this.secondsUntilStop = stoppingTimeInSeconds - currentTimeInSeconds;
			if (this.secondsUntilStop > 0) {
				// State 1 means the stop for today has already been handled, so the stop search
				// begins tomorrow.
				if (!thisRuleHasState || currentState != 1) {

					this.secondsUntilStop += this.findNearestDay(weekDays,
							c_day) * 24 * 3600;
				} else {

					int nextDay = c_day + 1;
					if (nextDay > 6)
						nextDay = 0;

					this.secondsUntilStop += (this.findNearestDay(weekDays,
							nextDay) + 1) * 24 * 3600;
				}

			} else {

				int nextDay = c_day + 1;
				if (nextDay > 6)
					nextDay = 0;

				this.secondsUntilStop += (this.findNearestDay(weekDays,
						nextDay) + 1) * 24 * 3600;
			}

			// On a tie the start wins and stopIsNext stays 0.
			if (this.secondsUntilStop < this.secondsUntilStart) {
				nextTime = this.secondsUntilStop;
				this.stopIsNext = 1;
			}
		}

		return nextTime;
	}
	
	
	@Override
	public RuleResult evaluate(Context context, RuleState state) {
		RuleResult flags = new RuleResult();
		
		// Find out if rule matches in current situation or not
		switch (mode) {
		// The exact-time mode is only momentary; its firing is driven by getNextTriggerTime, not by a
		// match here.
		case 0: // Exact time
			flags.momentary = true;
			break;
			
		case 1: // Time range
			
			boolean ruleMatching = false;
			
			final int minutesPerDay = 24 * 60;
			
			// Get time
			Time currentTime = new Time();
			currentTime.setToNow();
			// Uses the deprecated android.text.format.Time in the device's current time zone.
			int currentDay = currentTime.weekDay; // 0 => Sunday, 1 => Monday, among others.
			int currentTimeInMinutes = (currentTime.hour * 60) + currentTime.minute;
			
			int startTimeInMinutes = (this.startHour * 60) + this.startMinute;
			int stopTimeInMinutes = (this.stopHour * 60) + this.stopMinute;
			
			// Equal start and stop fall to the overnight branch, so the rule then matches from the
			// start time on and wraps through the whole day.
			if (startTimeInMinutes < stopTimeInMinutes) {
				// Day change will not occur between start and stop, so checking for validity is easier

				// Current time has to be inside the bounds and the day has to be enabled
				if (currentTimeInMinutes >= startTimeInMinutes && currentTimeInMinutes < stopTimeInMinutes && isDayEnabled(currentDay))
					ruleMatching = true;
				
			} else {
				// Day change will occur between start and stop time
				
				// Case 1: Rule active until midnight
				if (currentTimeInMinutes >= startTimeInMinutes && currentTimeInMinutes <= minutesPerDay && isDayEnabled(currentDay))
					ruleMatching = true;
				
				// Case 2: Rule active after midnight
				if (ruleMatching == false)
					// The range started yesterday, so check the previous day
					if (currentTimeInMinutes < stopTimeInMinutes) {
						int dayBeforeCurrentDay = currentDay - 1;
						if (dayBeforeCurrentDay < 0) dayBeforeCurrentDay = 6; // Day change is at midnight
						
						if (isDayEnabled(dayBeforeCurrentDay))
							ruleMatching = true;
					}
			}
			
			// As in the other rules, changed marks only a change between matching and not matching.
			if (ruleMatching) {
				// Rule was not yet matching, so this is a change
				if (!wasMatched)
					flags.changed = true;
				flags.active = true;
				wasMatched = true;
			}
			else {	
				// Rule was matching, so this is a change
				if (wasMatched)
					flags.changed = true;	
				flags.active = false;
				wasMatched = false;
			}
			
			break;
		}
		
		return flags;
	}


	@Override
	public String getType() {
		return RULE_TYPE;
	}

	
	//Gives a formated string representation of the time (e.g 14:54).
	public String formatTime(int hour, int minute, boolean use24Format) {
		String output = "";
		String day = "";
		String min = Integer.toString(minute);
		if (minute < 10)
			min = "0" + min;

		if (use24Format) {
			output = Integer.toString(hour);
		} else {
			int hour12 = -1;
			if (hour == 0) {
				day = " AM";
				hour12 = 12;
			} else if (hour < 12) {
				day = " AM";
				hour12 = hour;
			} else if (hour == 12) {
				day = " PM";
				hour12 = 12;
			} else {
				day = " PM";
				hour12 = hour - 12;
			}

			output = Integer.toString(hour12);
		}

		return output + ":" + min + day;
	}
	
	@Override
	public String getDescription(Context context) {
		return context.getString(R.string.rule_time_description);
	}

	@Override
	public void openEditor(Activity activity, int requestCode, int ruleIndex) {
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, ActivityRuleTime.class);
		intent.putExtra(Rule.keyword, this);
		intent.putExtra("RULE_INDEX", ruleIndex); //The index of this rule inside a rule container.
		activity.startActivityForResult(intent, requestCode);			
	}

	@Override
	public void writeTo(Context context, String key, FileOutputStream stream) {
		try {
			key += " " + Rule.keyword + " " + getType() + " " + Integer.toString(this.index);
			
			stream.write((key + " " + context.getString(R.string.rule_name) + " \"" + GlobalData.stripQuotes(this.name) + "\"\n").getBytes());
			// Times are stored as minutes since midnight, so 08:30 is written as 510.
			stream.write((key + " " + context.getString(R.string.rule_start_time) + " \"" + Integer.toString(this.startHour * 60 + this.startMinute) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_stop_time) + " \"" + Integer.toString(this.stopHour * 60 + this.stopMinute) + "\"\n").getBytes());
			
			// Days are written Monday to Sunday, but Sunday is index 0 in weekDays.
			stream.write((key + " " + context.getString(R.string.rule_monday) + " \"" + Boolean.toString(this.weekDays[1]) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_tuesday) + " \"" + Boolean.toString(this.weekDays[2]) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_wednesday) + " \"" + Boolean.toString(this.weekDays[3]) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_thursday) + " \"" + Boolean.toString(this.weekDays[4]) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_friday) + " \"" + Boolean.toString(this.weekDays[5]) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_saturday) + " \"" + Boolean.toString(this.weekDays[6]) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_sunday) + " \"" + Boolean.toString(this.weekDays[0]) + "\"\n").getBytes());
			
			stream.write((key + " " + context.getString(R.string.rule_time_mode) + " \"" + Integer.toString(this.mode) + "\"\n").getBytes());
			
		} catch (Exception e) {}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void readFrom(Context context, ArrayList elements) {
		if (elements.size() == 7 &&
			((String) elements.get(2)).equals(Rule.keyword) &&
			((String) elements.get(3)).equals(this.getType()) &&
			Integer.parseInt((String) elements.get(4)) == this.index) {
			
			String property = (String) elements.get(5);
			String value = (String) elements.get(6);
			// Only the day flags use the lowercase copy, so "TRUE" reads as true; any other value
			// reads as false.
			String s_value = value.toLowerCase();
			
			if (property.equals(context.getString(R.string.rule_name))) 
				this.name = value;	
			else if (property.equals(context.getString(R.string.rule_start_time))) {
				int time = Integer.parseInt(value);
				// Reverses the minute encoding: 510 gives 8 h 30 min.
				this.startHour = time / 60;
				this.startMinute = time % 60;
				
			} else if (property.equals(context.getString(R.string.rule_stop_time))) {
				int time = Integer.parseInt(value);
				this.stopHour = time / 60;
				this.stopMinute = time % 60;
				
			} else if (property.equals(context.getString(R.string.rule_monday))) {
				if (s_value.equals("true"))
					this.weekDays[1] = true;
				else this.weekDays[1] = false; 
				
			} else if (property.equals(context.getString(R.string.rule_tuesday))) {
				if (s_value.equals("true"))
					this.weekDays[2] = true;
				else this.weekDays[2] = false;
				
			} else if (property.equals(context.getString(R.string.rule_wednesday))) {
				if (s_value.equals("true"))
					this.weekDays[3] = true;
				else this.weekDays[3] = false;
				
			} else if (property.equals(context.getString(R.string.rule_thursday))) {
				if (s_value.equals("true"))
					this.weekDays[4] = true;
				else this.weekDays[4] = false;
				
			} else if (property.equals(context.getString(R.string.rule_friday))) {
				if (s_value.equals("true"))
					this.weekDays[5] = true;
				else this.weekDays[5] = false;
				
			} else if (property.equals(context.getString(R.string.rule_saturday))) {
				if (s_value.equals("true"))
					this.weekDays[6] = true;
				else this.weekDays[6] = false;
				
			} else if (property.equals(context.getString(R.string.rule_sunday))) {
				if (s_value.equals("true"))
					this.weekDays[0] = true;
				else this.weekDays[0] = false;
				
			} else if (property.equals(context.getString(R.string.rule_time_mode)))
				this.mode = Integer.parseInt(value);
		}

	}

	@Override
	public void copyFrom(Rule rule) {
		RuleTime other = (RuleTime) rule;
		this.name = other.name;
		this.index = other.index;
		this.active = other.active;
		this.position = other.position;
		this.startHour = other.startHour;
		this.startMinute = other.startMinute;
		this.stopHour = other.stopHour;
		this.stopMinute = other.stopMinute;
		this.mode = other.mode;
		// Copies into the existing array, so other.weekDays longer than 7 throws.
		for (int i=0; i<other.weekDays.length; i++)
			this.weekDays[i] = other.weekDays[i];
	}

	@Override
	public int getIconResId() {
		return R.drawable.rule_time;
	}

	@Override
	public String getStateText(Context context) {
		boolean useTwentyHours = DateFormat.is24HourFormat(context);

		String s = "";

		switch (this.mode) {
		case 0:
			s = context.getString(R.string.rule_time_text_exact) + " " + formatTime(this.startHour, this.startMinute, useTwentyHours);
			break;

		case 1:
			s = context.getString(R.string.rule_time_text_range_1) + " " + 
					this.formatTime(this.startHour, this.startMinute, useTwentyHours) + " " + context.getString(R.string.rule_time_text_range_2) + " " + 
					this.formatTime(this.stopHour, this.stopMinute, useTwentyHours);

			// Adds the day-change note only when the stop is strictly before the start.
			if (this.startHour * 60 + this.startMinute > this.stopHour * 60 + this.stopMinute)
				s += ' ' + context.getString(R.string.rule_time_text_daychange);

			break;
		}

		return s;
	}

	@Override
	public String getShortName(Context context) {
		return context.getString(R.string.rule_time_short);
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean differs(Rule r) {
		RuleTime other = (RuleTime) r;
		return (!this.name.equals(other.name)
				|| this.active != other.active
				|| this.startHour != other.startHour
				|| this.startMinute != other.startMinute
				|| this.stopHour != other.stopHour || this.stopMinute != other.stopMinute
				|| this.weekDays[1] != other.weekDays[1]
				|| this.weekDays[2] != other.weekDays[2]
				|| this.weekDays[3] != other.weekDays[3]
				|| this.weekDays[4] != other.weekDays[4]
				|| this.weekDays[5] != other.weekDays[5]
				|| this.weekDays[6] != other.weekDays[6]
				|| this.weekDays[0] != other.weekDays[0] || this.mode != other.mode);
	}
}
