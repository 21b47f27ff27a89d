/*
 * Fires on an incoming SMS: in mode 0 on any message, in mode 1 only on one whose label equals the
 * stored number. evaluate relies solely on the SmsState passed in, with no fallback to a monitored
 * state and no wasMatched history, so each matching message reports a fresh change. name, number
 * and mode are saved by writeTo as prefixed lines and read back one line per readFrom call.
 * copyFrom and differs cover number as well as the shared fields.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleSms;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.SmsState;
import de.dravilix.perfectprofile.global.rules.state.RuleState;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class RuleSms extends Rule {

	@SuppressWarnings("unused")
	private static final String TAG = RuleSms.class.getSimpleName();
	
	//Rule type constants:
	public static String RULE_TYPE = "sms";
	public static int RULE_ID = 14;
	
	//Rule properties:
	public int mode = 0;
	public String number = "";
	
	
	public RuleSms() {
		// Default constructor
	}
	public RuleSms(RuleSms rule) {
		this.copyFrom(rule);
	}
	
	
	@Override
	public RuleResult evaluate(Context context, RuleState state) {
		// The cast throws ClassCastException if the state is not an SmsState; a null state passes
		// the cast and only momentary gets set.
		SmsState labelledSms = (SmsState) state;
		RuleResult flags = new RuleResult();

		// momentary is set on every evaluation, even when no SMS state is passed.
		flags.momentary = true;

		// Check if labelled SMS arrived
		if (labelledSms != null) {
			
			// Each call with a matching message sets both active and changed, so two matching
			// messages in a row count as two changes; a mode other than 0 or 1 leaves only
			// momentary set.
			switch (mode) {
			case 0: // Always SMS
				flags.active = true;
				flags.changed = true;
				break;
				
			case 1: // Selected SMS
				// String.equals is exact and case-sensitive: a label "+1555" does not match a
				// number "1555", and such a message leaves only momentary set.
				if (labelledSms.label.equals(number)) {
					flags.active = true;
					flags.changed = true;
				}
				break;
			}
		}
		
		return flags;
	}
	
	
	@Override
	public String getType() {
		return RULE_TYPE;
	}

	@Override
	public String getDescription(Context context) {
		return context.getString(R.string.rule_sms_description);
	}

	@Override
	public void openEditor(Activity activity, int requestCode, int ruleIndex) {
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, ActivityRuleSms.class);
		intent.putExtra(Rule.keyword, this);
		intent.putExtra("RULE_INDEX", ruleIndex); //The index of this rule inside a rule container.
		activity.startActivityForResult(intent, requestCode);			
	}

	@Override
	public void writeTo(Context context, String key, FileOutputStream stream) {
		try {
			key += " " + Rule.keyword + " " + getType() + " " + Integer.toString(this.index);
			
			stream.write((key + " " + context.getString(R.string.rule_name) + " \"" + GlobalData.stripQuotes(this.name) + "\"\n").getBytes());
			// readFrom picks fields by property name, not by line order, so these three lines may
			// be read back in any sequence.
			stream.write((key + " " + context.getString(R.string.rule_sms_number) + " \"" + GlobalData.stripQuotes(this.number) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_sms_mode) + " \"" + Integer.toString(this.mode) + "\"\n").getBytes());
			
		} catch (Exception e) {}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void readFrom(Context context, ArrayList elements) {
		// Only a seven-element line whose keyword, type and index match this rule is applied;
		// parseInt on position 4 throws NumberFormatException for a non-numeric index once keyword
		// and type have matched.
		if (elements.size() == 7 &&
			((String) elements.get(2)).equals(Rule.keyword) &&
			((String) elements.get(3)).equals(this.getType()) &&
			Integer.parseInt((String) elements.get(4)) == this.index) {
			
			String property = (String) elements.get(5);
			String value = (String) elements.get(6);
			value.toLowerCase();
			
			if (property.equals(context.getString(R.string.rule_name))) 
				this.name = value;	
			else if (property.equals(context.getString(R.string.rule_sms_mode)))
				this.mode = Integer.parseInt(value);
			else if (property.equals(context.getString(R.string.rule_sms_number)))
				this.number = value;
		}
	}

	@Override
	public void copyFrom(Rule rule) {
		// The cast throws ClassCastException if rule is not a RuleSms.
		RuleSms other = (RuleSms) rule;
		this.name = other.name;
		this.index = other.index;
		this.active = other.active;
		this.position = other.position;
		this.mode = other.mode;
		this.number = other.number;
	}

	@Override
	public int getIconResId() {
		return R.drawable.rule_sms;
	}

	@Override
	public String getStateText(Context context) {
		String s = "";
		
		switch (this.mode) {
		case 0:
			s = context.getString(R.string.rule_sms_info);
			break;
			
		case 1:
			// Mode 1 shows the stored number after the text; other modes yield the empty string.
			s = context.getString(R.string.rule_sms_info_special) + " " + this.number;
			break;
		}
		
		return s;
	}

	@Override
	public String getShortName(Context context) {
		return context.getString(R.string.rule_sms_short);
	}

	@Override
	public void reset() {
		active = false;
	}
	
	@Override
	public boolean differs(Rule r) {
		RuleSms other = (RuleSms) r;
		// Unlike the screen and USB rules, number is compared as well; index and position are not.
		return (!this.name.equals(other.name) ||
				this.active != other.active ||
				this.mode != other.mode ||
				!this.number.equals(other.number));		
	}
}
