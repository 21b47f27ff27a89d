/*
 * Defines a profile rule that matches on Bluetooth: radio on (mode 0), radio on with a given label
 * (mode 1), or radio off (mode 2). evaluate reads the BluetoothState passed in or, when none is
 * given, the monitor's shared state held by the GlobalData application object. It reports activity
 * plus a changed flag derived from the per-rule wasMatched field. writeTo saves each setting as
 * its own quoted line. readFrom takes back one line per call, and only when that line's keyword,
 * type key and index match this instance, so index must already be set before reading.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleBluetooth;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.BluetoothState;

import java.io.FileOutputStream;
import java.util.ArrayList;

//------------------------------------------------------------------------------------

public class RuleBluetooth extends Rule
{
	private final static String logTag = RuleBluetooth.class.getSimpleName();
	
	/**
	 * Written as the type word of each saved line and required by readFrom at word position 3, so
	 * lines saved under another key are skipped.
	 */
	public static String typeKey = "bluetooth";
	public static int typeId = 4;
	
	/**
	 * Selects the branch in evaluate and getStateText: 0 radio on, 1 radio on with a matching
	 * label, 2 radio off; any other value makes evaluate return untouched flags and getStateText
	 * an empty string.
	 */
	public int mode = 0;
	/**
	 * Compared with the reported label only in mode 1, ignoring case; saved with quotes stripped.
	 */
	public String friendlyName = "";

//------------------------------------------------------------------------------------

	public RuleBluetooth()
	{
		
	}
	
//------------------------------------------------------------------------------------

	public RuleBluetooth(RuleBluetooth rule)
	{
		// copyFrom does not carry wasMatched over, so the copy keeps no match history from the
		// source.
		this.copyFrom(rule);
	}

//------------------------------------------------------------------------------------

	@Override
	public RuleResult evaluate(Context context, RuleState ruleStatus)
	{
		RuleResult flags = new RuleResult();
		
		BluetoothState btStatus = (BluetoothState) ruleStatus;
		
		// Without a passed-in state, the monitor's shared BluetoothState is used, and evaluate
		// returns untouched flags while its locked flag is false; a passed-in state skips that
		// check.
		if (btStatus == null) 
		{
			GlobalData globalRefData = (GlobalData) context.getApplicationContext();
			btStatus = globalRefData.monitor.bluetoothState;
		
			if(btStatus.locked == false) return flags;
		}
		
		// Each branch sets changed only on a change of match: the first match after a non-match, or
		// the first non-match after a match. A mode outside 0 to 2 returns default flags and
		// leaves wasMatched alone.
		switch(mode)
		{
			case 0 :	
						if(btStatus.enabled)
			    		{
							if (!wasMatched) flags.changed = true;
							flags.active = true;
							wasMatched = true;
			    		}
			    		else 
			    		{
			    			if (wasMatched) flags.changed = true;
			    			flags.active = false;
			    			wasMatched = false;
			    		}		
						
						break;
				
			case 1 :
						// Both sides are upper-cased before comparing, so label "Car Kit" matches
						// friendlyName "CAR KIT"; an enabled radio with another label is a
						// non-match and clears wasMatched.
						if(btStatus.enabled &&
						   btStatus.label.toUpperCase().equals(friendlyName.toUpperCase()))
			    		{
							if (!wasMatched) flags.changed = true;
							flags.active = true;
							wasMatched = true;
			    		}
			    		else 
			    		{
			    			if (wasMatched) flags.changed = true;
			    			flags.active = false;
			    			wasMatched = false;
			    		}		
						
						break;
				
			case 2 :	
						if(!btStatus.enabled)
			    		{
							if (!wasMatched) flags.changed = true;
							flags.active = true;
							wasMatched = true;
			    		}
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
		return context.getString(R.string.rule_bluetooth_description);	
	}
	
//------------------------------------------------------------------------------------

	@Override
	public void openEditor(Activity owner, int requestCode, int ruleIndex)
	{
		Context appContext = owner.getApplicationContext();
		
		// The editor gets this rule under Rule.keyword plus its list index, and reports back
		// through the owner's onActivityResult with requestCode.
		Intent dialogIntent = new Intent(appContext, ActivityRuleBluetooth.class);
		
		// Übergabe der Daten damit der Editor-Dialog sie anzeigen kann
		
		dialogIntent.putExtra(Rule.keyword, this);
		dialogIntent.putExtra("RULE_INDEX", ruleIndex);
		
		owner.startActivityForResult(dialogIntent, requestCode);
	}
	
//------------------------------------------------------------------------------------

	@Override
	public void writeTo(Context context, String linePrefix, FileOutputStream stream) 
	{
		// Any exception from getString or write is caught and dropped, so lines written before it
		// stay in the stream and the caller is not told.
		try 
		{
			// Shared head of every line: linePrefix, rule keyword, type key and index, the same
			// words readFrom checks; for index 3 the mode line continues with the mode label and
			// the mode in quotes, e.g. "1".
			String prefix = linePrefix + " " + Rule.keyword + " " + getType() + " " + Integer.toString(this.index);
			
			String line = prefix + " " + context.getString(R.string.rule_name) + " \""+ 
                                         GlobalData.stripQuotes(this.name) + "\"\n";
			
			stream.write(line.getBytes());
	
			line = prefix + " " + context.getString(R.string.rule_bt_mode) + " \""+ 
                                  Integer.toString(this.mode) + "\"\n";
							
			stream.write(line.getBytes());
			
			line = prefix + " " + context.getString(R.string.rule_bt_friendlyname) + " \""+ 
                                  GlobalData.stripQuotes(this.friendlyName) + "\"\n";
			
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
		
		// A line is taken only if it splits into exactly seven words with the rule keyword at
		// position 2, this type key at 3 and this index at 4; any other line returns with no
		// change.
		String keyRuleID = (String) words.get(2);
		String keyType = (String) words.get(3);
		String indexAsString = (String) words.get(4);
		
		if(!keyRuleID.equals(Rule.keyword)) return; 
	
		if(!keyType.equals(this.getType())) return;
		
		// A non-numeric index word makes Integer.parseInt throw NumberFormatException out of this
		// method.
		int readIndex = Integer.parseInt(indexAsString);
		
		if(readIndex != this.index) return;
		
		// Die vorlaufenden Daten passen zur Regel, verarbeite nun die Daten...
		
		String valueName = (String) words.get(5);
		String valueContent = (String) words.get(6);
		valueContent.toLowerCase();
		
		// Each call sets at most one field, chosen by the resource label in word 5, so restoring
		// the rule takes one call per saved line; an unknown label is ignored and a non-numeric
		// mode throws NumberFormatException.
		if(valueName.equals(context.getString(R.string.rule_name)))	this.name = valueContent;
		
		else if(valueName.equals(context.getString(R.string.rule_bt_mode))) this.mode = Integer.parseInt(valueContent);
		
		else if(valueName.equals(context.getString(R.string.rule_bt_friendlyname))) this.friendlyName = valueContent;
	}   
	
//------------------------------------------------------------------------------------
	
	@Override
	public void copyFrom(Rule source) 
	{
		// Throws ClassCastException when source is another Rule subclass.
		RuleBluetooth sp = (RuleBluetooth) source;
		
        this.name = sp.name;
        this.index = sp.index;
        this.active = sp.active;
        this.position = sp.position;
        
        this.mode = sp.mode;
        this.friendlyName = sp.friendlyName;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public int getIconResId()
	{
		return R.drawable.rule_bluetooth;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getStateText(Context context)
	{
		String result = "";
		
		switch(mode)
		{
			case 0 : 
						result = context.getString(R.string.rule_bluetooth_on_radio);
						break;
	
			case 1 :	
						result = context.getString(R.string.rule_bluetooth_on_special_text) + " "; 
						result = result + "\"" + this.friendlyName + "\"";
						break;
	
			case 2 :
						result = context.getString(R.string.rule_bluetooth_off_radio);
						break;
		}
				
		return result;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getShortName(Context context) 
	{
		return context.getString(R.string.rule_bluetooth_short);
	}

//------------------------------------------------------------------------------------

	@Override
	public void reset()
	{
		// Clears only the active flag; mode, friendlyName and wasMatched keep their values.
		this.active = false;
	}
	
//------------------------------------------------------------------------------------
	
	@Override
	public boolean differs(Rule r)
	{
		RuleBluetooth nR = (RuleBluetooth) r;
	
		// index, position and wasMatched are not compared, so two rules that differ only in list
		// placement count as equal.
		boolean changed = !this.name.equals(nR.name) ||
						  this.active != nR.active ||
						  this.mode != nR.mode ||
						  !this.friendlyName.equals(nR.friendlyName);
						 						 						  
		return changed;
	}
}

//------------------------------------------------------------------------------------
