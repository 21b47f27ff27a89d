/*
 * Defines a profile rule that compares a light reading, BrightnessState.count, with a threshold
 * level, matching when the count is below it in mode 0 or above it in mode 1. evaluate takes the
 * state passed in or, when none is given, the monitor's shared state from GlobalData. It derives a
 * changed flag from the per-rule wasMatched field. Name, level and mode are saved as separate
 * quoted lines. readFrom reads them back one line per call, and only for lines carrying this
 * rule's keyword, type key and index.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleBrightness;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.BrightnessState;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;

import java.io.FileOutputStream;
import java.util.ArrayList;

//------------------------------------------------------------------------------------

public class RuleBrightness extends Rule
{
	private final static String logTag = RuleBrightness.class.getSimpleName();
	
	/**
	 * Type word written by writeTo and required by readFrom at word position 3.
	 */
	public static String typeKey = "brightness";
	public static int typeId = 15;
	
	/**
	 * Both evaluate comparisons against it are strict.
	 */
	public int level = 50; 	// in Lux
	/**
	 * Any other value makes evaluate return untouched flags and leaves the direction out of
	 * getStateText.
	 */
	public int mode = 0;	// 0 = unterhalb, 1 = oberhalb
	
//------------------------------------------------------------------------------------

	public RuleBrightness()
	{
		
	}
	
//------------------------------------------------------------------------------------

	public RuleBrightness(RuleBrightness rule)
	{
		this.copyFrom(rule);
	}

//------------------------------------------------------------------------------------

	@Override
	public RuleResult evaluate(Context context, RuleState ruleStatus)
	{
		RuleResult flags = new RuleResult();
		
		BrightnessState bStatus = (BrightnessState) ruleStatus;
		
		// Without a passed-in state the monitor's shared BrightnessState is used, and evaluate
		// returns untouched flags while its active flag is false.
		if (bStatus == null) 
		{
			GlobalData globalRefData = (GlobalData) context.getApplicationContext();
			bStatus = globalRefData.monitor.brightnessState;
		
			if(bStatus.active == false) return flags;
		}
		
		switch(mode)
		{
			case 0 :	
						// Strict test: with level 50, a count of 49 matches, while 50 matches
						// neither mode 0 nor mode 1.
						if(bStatus.count < this.level)
			    		{
							// changed marks a transition: it is set only when the match result
							// differs from the previous evaluation.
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
						// With level 50, a count of 51 matches and 50 does not.
						if(bStatus.count > this.level)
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
		return context.getString(R.string.rule_brightness_description);	
	}
	
//------------------------------------------------------------------------------------

	@Override
	public void openEditor(Activity owner, int requestCode, int ruleIndex)
	{
		Context appContext = owner.getApplicationContext();
		
		// Passes this rule under Rule.keyword and its list index to the editor, which reports back
		// to the owner with requestCode.
		Intent dialogIntent = new Intent(appContext, ActivityRuleBrightness.class);
		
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
	
			// Each line repeats the keyword, type and index head; level 50 is written as the level
			// label followed by "50" in quotes.
			line = prefix + " " + context.getString(R.string.rule_brightness_level) + " \""+ Integer.toString(this.level) + "\"\n";
							
			stream.write(line.getBytes());
			
			line = prefix + " " + context.getString(R.string.rule_brightness_mode) + " \""+ Integer.toString(this.mode) + "\"\n";
			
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
		
		// One field per call, chosen by the resource label in word 5; level and mode go through
		// Integer.parseInt and throw on non-numeric text, and unknown labels are ignored.
		if(valueName.equals(context.getString(R.string.rule_name)))	this.name = valueContent;
		
		else if(valueName.equals(context.getString(R.string.rule_brightness_level))) this.level = Integer.parseInt(valueContent);

		else if(valueName.equals(context.getString(R.string.rule_brightness_mode))) this.mode = Integer.parseInt(valueContent);	

	}   
	
//------------------------------------------------------------------------------------
	
	@Override
	public void copyFrom(Rule source) 
	{
		// Throws ClassCastException for another Rule subclass; wasMatched is not copied.
		RuleBrightness sp = (RuleBrightness) source;
		
        this.name = sp.name;
        this.index = sp.index;
        this.active = sp.active;
        this.position = sp.position;
        
        this.level = sp.level;
        this.mode = sp.mode;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public int getIconResId()
	{
		return R.drawable.rule_brightness;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getStateText(Context context)
	{
		// For level 50 in mode 0 the text is text1, the below word, then "50 Lux"; an unknown mode
		// drops the middle word.
		String result = context.getString(R.string.rule_brightness_text1);
		
		switch(mode)
		{
			case 0 : 
						result = result + " " + 
						         context.getString(R.string.rule_brightness_text_below);
						break;
	
			case 1 :	
						result = result + " " + 
						         context.getString(R.string.rule_brightness_text_above);
						break;
		}
		
		result = result + " " + Integer.toString(this.level) + " Lux"; 
		
		return result;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getShortName(Context context) 
	{
		return context.getString(R.string.rule_brightness_short);
	}

//------------------------------------------------------------------------------------

	@Override
	public void reset()
	{
		// Clears only the active flag; level, mode and wasMatched are kept.
		this.active = false;
	}
	
//------------------------------------------------------------------------------------
	
	@Override
	public boolean differs(Rule r)
	{
		RuleBrightness nR = (RuleBrightness) r;
		
		// index, position and wasMatched are not compared.
		boolean changed = !this.name.equals(nR.name) ||
						  this.active != nR.active ||
						  this.level != nR.level ||
						  this.mode != nR.mode;						 
						 						 						  
		return changed;
	}
}

//------------------------------------------------------------------------------------
