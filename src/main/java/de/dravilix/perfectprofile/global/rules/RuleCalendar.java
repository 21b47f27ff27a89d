/*
 * Defines a profile rule that is active while a calendar entry is running: any entry in mode 0, an
 * entry whose text equals the title ignoring case in mode 1, or one whose text contains the title
 * in mode 2. evaluate reads the CalendarState passed in or the monitor's shared state from
 * GlobalData. It requires now to lie strictly between the entry's start and end, and derives a
 * changed flag from wasMatched. While matched, scheduleEndAlarm re-arms one wake-up alarm for the
 * entry's end, whose PendingIntent lives in the shared GlobalData.profileIntent slot. Settings
 * persist as quoted lines keyed by keyword, type key and index.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleCalendar;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.CalendarState;
import de.dravilix.perfectprofile.utils.CalenderEntryEndsReceiver;

import java.io.FileOutputStream;
import java.util.ArrayList;

//------------------------------------------------------------------------------------

public class RuleCalendar extends Rule
{
	private final static String logTag = RuleCalendar.class.getSimpleName();
	
	/**
	 * Type word written by writeTo and required by readFrom at word position 3.
	 */
	public static String typeKey = "calendar";
	public static int typeId = 16;
	
	/**
	 * 0 any entry, 1 exact title ignoring case, 2 substring; any other value makes evaluate return
	 * untouched flags and getStateText an empty string.
	 */
	public int mode = 0;
	/**
	 * Ignored in mode 0; in mode 2 an empty title is contained in every text, so any running entry
	 * matches.
	 */
	public String title = "";
	
//------------------------------------------------------------------------------------

	public RuleCalendar()
	{
		
	}
	
//------------------------------------------------------------------------------------

	public RuleCalendar(RuleCalendar rule)
	{
		this.copyFrom(rule);
	}
	
//------------------------------------------------------------------------------------

    private void scheduleEndAlarm(Context context, CalendarState calendarState)
    {
    	// Returning here also leaves any alarm already held in profileIntent uncancelled.
    	if(calendarState.endTime <= 0L) return;	// Kein Ende eingetragen, überspringe...
    	
    	GlobalData refGlobalData = (GlobalData) context.getApplicationContext();
    	
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        if(am == null) return;
        
        // profileIntent is one slot on the application object, so the end alarm set earlier by
        // this or any other calendar rule is cancelled before a new one is built.
        if(refGlobalData.profileIntent != null)
        {
        	am.cancel(refGlobalData.profileIntent);
        	refGlobalData.profileIntent = null;
        }
        
        Intent si = new Intent(context, CalenderEntryEndsReceiver.class);
        si.setAction("ACTION_ENTRY_ENDS_ALARM");
        
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent;
        // the new one is stored even when the end has already passed and no alarm is set below.
        refGlobalData.profileIntent = PendingIntent.getBroadcast(context, 0, si, PendingIntent.FLAG_CANCEL_CURRENT);
            
    	long currentTime = System.currentTimeMillis();
        
        long calEntryEnds = calendarState.endTime;
        
        // A wall-clock gap, added to elapsedRealtime below because ELAPSED_REALTIME_WAKEUP alarms
        // run on the time-since-boot clock rather than wall time.
        long timeToEntryEnd = calEntryEnds - currentTime;
        
        // Nur wenn das Ende in der Zukunft liegt, setzen wir den Alarm.. 
        
        if(timeToEntryEnd > 0L)
        {
            // For an end 10 minutes ahead the gap is 600000 ms and the alarm fires at
            // elapsedRealtime() + 600000.
            long scheduledTime = SystemClock.elapsedRealtime() + timeToEntryEnd;
            
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduledTime, refGlobalData.profileIntent);
            
            // Integer division truncates, so a gap of 90 seconds is logged as 1 min.
            Log.d(logTag,"*** SetEntryEndAlarm() *** Set calendar end alarm in " + Long.toString(timeToEntryEnd / 60000L) + " min");
        }
    }
	
//------------------------------------------------------------------------------------

	@Override
	public RuleResult evaluate(Context context, RuleState ruleStatus)
	{
		RuleResult flags = new RuleResult();
		
		CalendarState calendarState = (CalendarState) ruleStatus;
		
		if (calendarState == null) 
		{
			GlobalData globalRefData = (GlobalData) context.getApplicationContext();
			calendarState = globalRefData.monitor.calendarState;
		
			// Without a passed-in state the monitor's shared CalendarState is used, and evaluate
			// returns untouched flags while its active flag is false.
			if(calendarState.active == false) return flags;
		}
		
		switch(mode)
		{
			case 0 :		// Jeder beliebige Kalendereintrag
			    
						// Gueltigkeit der Zeit schon pruefen
						
		        		long currentTime = System.currentTimeMillis();
		        		
		        		// Both bounds are strict, so the rule is not active at exactly startTime
		        		// or endTime, and an endTime of 0 or less never matches.
		        		if((currentTime > calendarState.startTime) && (currentTime < calendarState.endTime))
		        		{
			        		if (!wasMatched) flags.changed = true;
							flags.active = true;
							wasMatched = true;
						    
						    // Runs on every matching evaluation, not only on a change, so each one
						    // cancels and re-arms the end alarm.
						    scheduleEndAlarm(context, calendarState);
		        		}
			        		
			    		else 
			    		{
			    			if (wasMatched) flags.changed = true;
			    			flags.active = false;
			    			wasMatched = false;
			    		}		
						
						break;
				
				
			// Title equality ignores case here, while mode 2's contains check does not.
			case 1 :		// Kalendereintrag mit exaktem Titel
						
						// Zunaechst muss der Text zum Modus passen
						
						if(calendarState.text.equalsIgnoreCase(this.title))
						{
							// jetzt noch die Gueltigkeit der Zeit pruefen
							
			        		currentTime = System.currentTimeMillis();
			        		
			        		// currentTime was declared in case 0 and stays in scope for the later
			        		// cases of the same switch block, so it is assigned here before use.
			        		if((currentTime > calendarState.startTime) && (currentTime < calendarState.endTime))
			        		{
				        		if (!wasMatched) flags.changed = true;
								flags.active = true;
								wasMatched = true;
								
								scheduleEndAlarm(context, calendarState);
			        		}
				        		
				    		else 
				    		{
				    			if (wasMatched) flags.changed = true;
				    			flags.active = false;
				    			wasMatched = false;
				    		}		
						}
						
						// Text passt schon nicht
						
			    		else 
			    		{
			    			// A title mismatch is treated like a time mismatch: changed is set
			    			// only if the previous evaluation matched.
			    			if (wasMatched) flags.changed = true;
			    			flags.active = false;
			    			wasMatched = false;
			    		}		
						
						break;
				
			// contains is case-sensitive: title "Meet" matches "Team Meeting" but not "team
			// meeting".
			case 2 :		// Kalendereintrag mit Teilstring
						
						// Zunaechst muss der Text zum Modus passen
						
						if(calendarState.text.contains(this.title))
						{
							// jetzt noch die Gueltigkeit der Zeit pruefen
							
			        		currentTime = System.currentTimeMillis();
			        		
			        		if((currentTime > calendarState.startTime) && (currentTime < calendarState.endTime))
			        		{
				        		if (!wasMatched) flags.changed = true;
								flags.active = true;
								wasMatched = true;
								
								scheduleEndAlarm(context, calendarState);
			        		}
				        		
				    		else 
				    		{
				    			if (wasMatched) flags.changed = true;
				    			flags.active = false;
				    			wasMatched = false;
				    		}		
						}

						// Text passt schon nicht
						
			    		else 
			    		{
			    			if (wasMatched) flags.changed = true;
			    			flags.active = false;
			    			wasMatched = false;
			    		}		
						
						break;
		}
  
	    return flags;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getType() 
	{
		return typeKey;
	}

//------------------------------------------------------------------------------------

	@Override
	public String getDescription(Context context)
	{
		return context.getString(R.string.rule_calendar_description);	
	}
	
//------------------------------------------------------------------------------------

	@Override
	public void openEditor(Activity owner, int requestCode, int ruleIndex)
	{
		Context appContext = owner.getApplicationContext();
		
		// Passes this rule under Rule.keyword and its list index to the editor, which reports back
		// to the owner with requestCode.
		Intent dialogIntent = new Intent(appContext, ActivityRuleCalendar.class);
		
		// Übergabe der Daten damit der Editor-Dialog sie anzeigen kann
		
		dialogIntent.putExtra(Rule.keyword, this);
		dialogIntent.putExtra("RULE_INDEX", ruleIndex);
		
		owner.startActivityForResult(dialogIntent, requestCode);
	}

//------------------------------------------------------------------------------------

	@Override
	public void writeTo(Context context, String linePrefix, FileOutputStream stream) 
	{
		// Exceptions from getString or write are caught and dropped, so earlier lines stay written
		// and the caller is not told.
		try 
		{
			String prefix = linePrefix + " " + Rule.keyword + " " + getType() + " " + Integer.toString(this.index);
			
			String line = prefix + " " + context.getString(R.string.rule_name) + " \""+ GlobalData.stripQuotes(this.name) + "\"\n";
			
			stream.write(line.getBytes());
	
			line = prefix + " " + context.getString(R.string.rule_cal_mode) + " \""+ Integer.toString(this.mode) + "\"\n";
							
			stream.write(line.getBytes());
			
			line = prefix + " " + context.getString(R.string.rule_cal_title) + " \""+ GlobalData.stripQuotes(this.title) + "\"\n";
			
			stream.write(line.getBytes());
		}
		
		catch(Exception e)
		{
			
		}
	}
	
//------------------------------------------------------------------------------------
	
	@Override
	public void readFrom(Context context, ArrayList words)
	{
		// Eintrag muss zur Regel passen
		
		if(words.size() != 7) return;
		
		// Only a seven-word line with the rule keyword at 2, this type key at 3 and this index at
		// 4 is taken; a non-numeric index throws NumberFormatException.
		String keyRuleID = (String) words.get(2);
		String keyType = (String) words.get(3);
		String indexAsString = (String) words.get(4);
		
		if(!keyRuleID.equals(Rule.keyword)) return; 
	
		if(!keyType.equals(this.getType())) return;
		
		int readIndex = Integer.parseInt(indexAsString);
		
		if(readIndex != this.index) return;
		
		// Die vorlaufenden Daten passen zur Regel, verarbeite nun die Daten...
		
		String valueName = (String) words.get(5);
		String valueContent = (String) words.get(6);
		valueContent.toLowerCase();
		
		// One field per call, chosen by the resource label in word 5; mode goes through
		// Integer.parseInt and throws on non-numeric text, and unknown labels are ignored.
		if(valueName.equals(context.getString(R.string.rule_name)))	this.name = valueContent;
		
		else if(valueName.equals(context.getString(R.string.rule_cal_mode))) this.mode = Integer.parseInt(valueContent);
		
		else if(valueName.equals(context.getString(R.string.rule_cal_title))) this.title = valueContent;
	}   
	
//------------------------------------------------------------------------------------
	
	@Override
	public void copyFrom(Rule source) 
	{
		// Throws ClassCastException for another Rule subclass; wasMatched is not copied.
		RuleCalendar sp = (RuleCalendar) source;
		
        this.name = sp.name;
        this.index = sp.index;
        this.active = sp.active;
        this.position = sp.position;
        
        this.mode = sp.mode;
        this.title = sp.title;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public int getIconResId()
	{
		return R.drawable.rule_calendar;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getStateText(Context context)
	{
		String result = "";
		
		switch(mode)
		{
			case 0 : 
						result = context.getString(R.string.rule_calendar_info_all);
						break;
	
			case 1 :
						result = context.getString(R.string.rule_calendar_info_special_1) + " "; 
						result = result + "'" + this.title + "' ";
						result = result + context.getString(R.string.rule_calendar_info_special_2);
						break;
	
			case 2 :
						// The resource string serves as the format pattern with the title as its
						// only argument.
						result = String.format(context.getString(R.string.rule_calendar_info_substring), this.title);
						break;
		}
		
		return result;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getShortName(Context context) 
	{
		return context.getString(R.string.rule_calendar_short);
	}
	
//------------------------------------------------------------------------------------

	@Override
	public void reset()
	{
		// Clears only the active flag; it neither cancels the end alarm nor clears wasMatched.
		this.active = false;
	}
		
//------------------------------------------------------------------------------------
	
	@Override
	public boolean differs(Rule r)
	{
		RuleCalendar nR = (RuleCalendar) r;
	
		// index, position and wasMatched are not compared.
		boolean changed = !this.name.equals(nR.name) ||
						  this.active != nR.active ||
						  this.mode != nR.mode ||
						  !this.title.equals(nR.title);
										 						 						  
		return changed;
	}
}

//------------------------------------------------------------------------------------
