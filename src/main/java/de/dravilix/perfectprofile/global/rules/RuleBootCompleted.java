/*
 * Defines a profile rule for device boot: evaluate reports active only when a BootCompletedState
 * is passed in with enabled set, and marks every result momentary. Unlike the rules that fall back
 * to the monitor's shared state, a null state here leaves flags.active unset rather than
 * consulting GlobalData. The only saved setting is the name. writeTo therefore emits a single
 * line, and readFrom accepts only that line, and only for this rule's keyword, type key and index.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleBootCompleted;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.BootCompletedState;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;

import java.io.FileOutputStream;
import java.util.ArrayList;

//------------------------------------------------------------------------------------

public class RuleBootCompleted extends Rule
{
	private final static String logTag = RuleBootCompleted.class.getSimpleName();
	
	/**
	 * Type word written by writeTo and required by readFrom at word position 3.
	 */
	public static String typeKey = "boot";
	public static int typeId = 12;
	
//------------------------------------------------------------------------------------

	public RuleBootCompleted()
	{
		
	}
	
//------------------------------------------------------------------------------------

	public RuleBootCompleted(RuleBootCompleted rule)
	{
		this.copyFrom(rule);
	}

//------------------------------------------------------------------------------------

	@Override
	public RuleResult evaluate(Context context, RuleState ruleStatus)
	{
		RuleResult flags = new RuleResult();
		
		// wasMatched is always cleared, so this rule never tracks a previous match and never sets
		// changed.
		wasMatched = false;
		
		BootCompletedState ds = (BootCompletedState) ruleStatus;
		
		// A null or disabled state leaves flags.active as RuleResult initialises it, so the boot
		// event has to be passed in by the caller.
		if ((ds != null) && ds.enabled) flags.active = true;
		
		// Set on every result, matched or not.
		flags.momentary = true;
  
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
		return context.getString(R.string.rule_boot_description);	
	}
	
//------------------------------------------------------------------------------------

	@Override
	public void openEditor(Activity owner, int requestCode, int ruleIndex)
	{
		Context appContext = owner.getApplicationContext();
		
		// Passes this rule under Rule.keyword and its list index to the editor, which reports back
		// to the owner with requestCode.
		Intent dialogIntent = new Intent(appContext, ActivityRuleBootCompleted.class);
		
		// Übergabe der Daten damit der Editor-Dialog sie anzeigen kann
		
		dialogIntent.putExtra(Rule.keyword, this);
		dialogIntent.putExtra("RULE_INDEX", ruleIndex);
		
		owner.startActivityForResult(dialogIntent, requestCode);
	}
	
//------------------------------------------------------------------------------------

	@Override
	public void writeTo(Context context, String linePrefix, FileOutputStream stream) 
	{
		// Only the name line is written; exceptions are caught and dropped, so the caller is not
		// told of a failed write.
		try 
		{
			String prefix = linePrefix + " " + Rule.keyword + " " + getType() + " " + Integer.toString(this.index);
			
			String line = prefix + " " + context.getString(R.string.rule_name) + " \""+ GlobalData.stripQuotes(this.name) + "\"\n";
			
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
		
		// Same checks as the other rules: exactly seven words, rule keyword at 2, this type key at
		// 3 and this index at 4, else no change; a non-numeric index throws NumberFormatException.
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
		
		// Only the name label is recognised; any other label is ignored.
		if(valueName.equals(context.getString(R.string.rule_name)))	this.name = valueContent;
	}   
	
//------------------------------------------------------------------------------------

	@Override
	public void copyFrom(Rule source) 
	{
		// Throws ClassCastException when source is another Rule subclass.
		RuleBootCompleted sp = (RuleBootCompleted) source;
		
        this.name = sp.name;
        this.index = sp.index;
        this.active = sp.active;
        this.position = sp.position;  
	}
	
//------------------------------------------------------------------------------------

	@Override
	public int getIconResId()
	{
		return R.drawable.rule_reboot;
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getStateText(Context context)
	{
		return context.getString(R.string.rule_boot_info);
	}
	
//------------------------------------------------------------------------------------

	@Override
	public String getShortName(Context context) 
	{
		return context.getString(R.string.rule_boot_short);
	}

//------------------------------------------------------------------------------------

	@Override
	public void reset()
	{
		// Clears the stored active flag only.
		this.active = false;
	}
	
//------------------------------------------------------------------------------------
	
	@Override
	public boolean differs(Rule r)
	{
		RuleBootCompleted nR = (RuleBootCompleted) r;
	
		// Only name and active are compared, since name is the rule's only setting.
		boolean changed = !this.name.equals(nR.name) ||
						  (this.active != nR.active);
						 						 						  
		return changed;
	}
}

//------------------------------------------------------------------------------------
