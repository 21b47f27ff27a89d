/*
 * Matches on whether the screen is on (mode 0) or off (mode 1), using the ScreenState passed in
 * or, when that is null, the one held by the app's monitor. evaluate keeps the inherited
 * wasMatched flag between calls, so changed rises only when the match flips. writeTo saves name
 * and mode as one prefixed line each, and readFrom applies one parsed line per call. copyFrom
 * carries name, index, active, position and mode, while differs compares only name, active and
 * mode.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleScreen;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.ScreenState;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class RuleScreen extends Rule {
	
	@SuppressWarnings("unused")
	private static final String TAG = RuleScreen.class.getSimpleName();

	//Rule type constants:
	public static String RULE_TYPE = "screen";
	public static int RULE_ID = 10;
	
	//Rule properties:
	public int mode = 0;
	
	
	public RuleScreen() {
		// Default constructor
	}
	public RuleScreen(RuleScreen rule) {
		this.copyFrom(rule);
	}
	
	
	@Override
	public RuleResult evaluate(Context context, RuleState state) {
		// The cast throws ClassCastException if a caller passes any state other than
		// ScreenState.
		ScreenState screenState = (ScreenState) state;
		RuleResult flags = new RuleResult();
		
		// No state passed, so use the globally monitored one
		if (screenState == null) {
			// The application context must be GlobalData; when its screen state is not active, the
			// untouched result is returned and wasMatched keeps its old value.
			final GlobalData globalData = (GlobalData) context.getApplicationContext();
			screenState = globalData.monitor.screenState;
			
			if (!screenState.active)
				return flags;
		}
		
		// A mode other than 0 or 1 matches no case, so the fresh result is returned and wasMatched
		// is left as it was.
		switch (mode) {
		case 0: // On
			
			if (screenState.enabled) {

				// changed is set only on a transition, so it is true on the first matching call and
				// false on repeated matches.
				if (!wasMatched) flags.changed = true;
				flags.active = true;
				wasMatched = true;
			}
			else {			
				// Leaving the matched state is also a transition and raises changed once.
				if (wasMatched) flags.changed = true;
				flags.active = false;
				wasMatched = false;
			}		
			break;
			
		// Same transition logic as mode 0 with the test inverted: screen off goes active, screen
		// on goes inactive.
		case 1: // Off
			
			if (!screenState.enabled) {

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
		return context.getString(R.string.rule_screen_description);
	}

	@Override
	public void openEditor(Activity activity, int requestCode, int ruleIndex) {
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, ActivityRuleScreen.class);
		// The rule itself goes to the editor as an extra under Rule.keyword, and the editor's
		// answer returns to the activity tagged with requestCode.
		intent.putExtra(Rule.keyword, this);
		intent.putExtra("RULE_INDEX", ruleIndex); //The index of this rule inside a rule container.
		activity.startActivityForResult(intent, requestCode);			
	}

	@Override
	public void writeTo(Context context, String key, FileOutputStream stream) {
		try {
			// Example: with index 2 the prefix becomes key, Rule.keyword, "screen", "2"; readFrom
			// expects keyword, type and index at positions 2 to 4 of a seven-element line, so the
			// incoming key must fill positions 0 and 1.
			key += " " + Rule.keyword + " " + getType() + " " + Integer.toString(this.index);
			
			stream.write((key + " " + context.getString(R.string.rule_name) + " \"" + GlobalData.stripQuotes(this.name) + "\"\n").getBytes());
			stream.write((key + " " + context.getString(R.string.rule_screen_mode) + " \"" + Integer.toString(this.mode) + "\"\n").getBytes());
			
		} catch (Exception e) {}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void readFrom(Context context, ArrayList elements) {
		// parseInt is reached only after keyword and type match, and throws NumberFormatException
		// if position 4 is not a number; lines for other rules or unknown properties change
		// nothing.
		if (elements.size() == 7 &&
			((String) elements.get(2)).equals(Rule.keyword) &&
			((String) elements.get(3)).equals(this.getType()) &&
			Integer.parseInt((String) elements.get(4)) == this.index) {
			
			String property = (String) elements.get(5);
			String value = (String) elements.get(6);
			value.toLowerCase();
			
			if (property.equals(context.getString(R.string.rule_name))) 
				this.name = value;	
			else if (property.equals(context.getString(R.string.rule_screen_mode)))
				this.mode = Integer.parseInt(value);
		}
	}

	@Override
	public void copyFrom(Rule rule) {
		// The cast throws ClassCastException for another rule type; wasMatched is not copied.
		RuleScreen other = (RuleScreen) rule;
		this.name = other.name;
		this.index = other.index;
		this.active = other.active;
		this.position = other.position;
		this.mode = other.mode;
	}

	@Override
	public int getIconResId() {
		return R.drawable.rule_screen;
	}

	@Override
	public String getStateText(Context context) {
		// Any mode other than 0 or 1 yields the empty string.
		String s = "";
		
		switch (this.mode) {
		case 0:
			s = context.getString(R.string.rule_screen_on_radio);
			break;
			
		case 1:
			s = context.getString(R.string.rule_screen_off_radio);
			break;
		}
		
		return s;
	}

	@Override
	public String getShortName(Context context) {
		return context.getString(R.string.rule_screen_short);
	}

	@Override
	public void reset() {
		// Only active is cleared; mode and wasMatched stay as they are.
		active = false;
	}
	
	@Override
	public boolean differs(Rule r) {
		RuleScreen other = (RuleScreen) r;
		return (!this.name.equals(other.name) || 
				this.active != other.active ||
				this.mode != other.mode);		
	}
}
