/*
 * Tracks whether USB is connected (mode 0) or disconnected (mode 1), taking the UsbState given to
 * evaluate or, if that is null, the one from the app's monitor. Evaluation stops early when that
 * monitored state is not active. The inherited wasMatched flag carries the last match between
 * calls, so changed rises only on a flip. writeTo and readFrom share a line format of key, rule
 * keyword, type, index, property and quoted value.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleUsb;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.UsbState;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Rule that matches on the USB connection state.
 */
public class RuleUsb extends Rule {

	@SuppressWarnings("unused")
	private static final String TAG = RuleUsb.class.getSimpleName();
	
	//Rule type constants:
	public static String RULE_TYPE = "usb";
	public static int RULE_ID = 6;
	
	//Rule properties:
	public int mode = 0;
	
	
	public RuleUsb() {
		// Default constructor
	}
	public RuleUsb(RuleUsb rule) {
		this.copyFrom(rule);
	}
	
	
	/**
	 * Example in mode 0: connected with wasMatched false sets active and changed; a second
	 * connected call sets active but not changed; a later disconnect sets changed with active
	 * false.
	 */
	@Override
	public RuleResult evaluate(Context context, RuleState state) {
		// The cast throws ClassCastException if the state is not a UsbState.
		UsbState usbState = (UsbState) state;
		RuleResult flags = new RuleResult();
		
		// No state passed, so use the globally monitored one
		if (usbState == null) {
			// With no state given, the application context must be GlobalData; an inactive
			// monitored state returns the result untouched and leaves wasMatched unchanged.
			final GlobalData globalData = (GlobalData) context.getApplicationContext();
			usbState = globalData.monitor.usbState;
			
			if (!usbState.active)
				return flags;
		}
		
		// Modes other than 0 and 1 match no case and return the fresh result.
		switch (mode) {
		case 0: // Connected
			
			if (usbState.connected) {

				// The output changed flag rises once on entering the matched state.
				if (!wasMatched) flags.changed = true;
				flags.active = true;
				wasMatched = true;
			}
			else {			
				if (wasMatched) flags.changed = true;
				flags.active = false;
				wasMatched = false;
			}		
			break;
			
		// Mirrors mode 0 with the test inverted.
		case 1: // Disconnected
			
			if (!usbState.connected) {

				if (!wasMatched) flags.changed = true;
				flags.active = true;
				wasMatched = true;
			}
			else {			
				if (wasMatched) flags.changed = true;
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

	@Override
	public String getDescription(Context context) {
		return context.getString(R.string.rule_usb_description);
	}

	@Override
	public void openEditor(Activity activity, int requestCode, int ruleIndex) {
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, ActivityRuleUsb.class);
		// The rule goes to the editor as an extra under Rule.keyword, and the reply comes back to
		// the activity with requestCode.
		intent.putExtra(Rule.keyword, this);
		intent.putExtra("RULE_INDEX", ruleIndex); //The index of this rule inside a rule container.
		activity.startActivityForResult(intent, requestCode);			
	}


	@Override
	public void writeTo(Context context, String key, FileOutputStream stream) {
		try {
			// Example: index 0 gives the prefix key, Rule.keyword, "usb", "0", followed on each
			// line by the property name and quoted value; readFrom looks for that prefix at
			// positions 2 to 4.
			key += " " + Rule.keyword + " " + getType() + " " + Integer.toString(this.index);
			
			stream.write((key + " " + context.getString(R.string.rule_name) + " \"" + GlobalData.stripQuotes(this.name) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_usb_mode) + " \"" + Integer.toString(this.mode) + "\"\n").getBytes());
			
		} catch (Exception e) {}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void readFrom(Context context, ArrayList elements) {
		// Lines for other rules are ignored; a non-numeric index at position 4 throws
		// NumberFormatException once keyword and type have matched.
		if (elements.size() == 7 &&
			((String) elements.get(2)).equals(Rule.keyword) &&
			((String) elements.get(3)).equals(this.getType()) &&
			Integer.parseInt((String) elements.get(4)) == this.index) {
			
			String property = (String) elements.get(5);
			String value = (String) elements.get(6);
			value.toLowerCase();
			
			// Properties are matched against the same string resources writeTo uses, so changing
			// one resource changes both what is written and what is read.
			if (property.equals(context.getString(R.string.rule_name))) 
				this.name = value;	
			else if (property.equals(context.getString(R.string.rule_usb_mode)))
				this.mode = Integer.parseInt(value);
		}
	}

	@Override
	public void copyFrom(Rule rule) {
		// Throws ClassCastException if rule is not a RuleUsb; wasMatched is not carried over.
		RuleUsb other = (RuleUsb) rule;
		this.name = other.name;
		this.index = other.index;
		this.active = other.active;
		this.position = other.position;
		this.mode = other.mode;
	}

	@Override
	public int getIconResId() {
		return R.drawable.rule_usb;
	}

	@Override
	public String getStateText(Context context) {
		String s = "";
		
		// Modes other than 0 and 1 give an empty string.
		switch (this.mode) {
		case 0:
			s = context.getString(R.string.rule_usb_connect_radio);
			break;
			
		case 1:
			s = context.getString(R.string.rule_usb_disconnect_radio);
			break;
		}
		
		return s;
	}

	@Override
	public String getShortName(Context context) {
		return context.getString(R.string.rule_usb_short);
	}

	@Override
	public void reset() {
		// Clears active only; wasMatched and mode survive a reset.
		active = false;
	}
	
	@Override
	public boolean differs(Rule r) {
		RuleUsb other = (RuleUsb) r;
		// index and position are not compared, so two rules that differ only there count as equal.
		return (!this.name.equals(other.name) || 
				this.active != other.active ||
				this.mode != other.mode);		
	}
}
