/*
 * A rule that matches while the battery level lies within an inclusive range from minLevel to
 * maxLevel. evaluate uses a passed BatteryState or, given null, the shared monitor's battery state
 * from GlobalData, and flags a change only when the in-range outcome flips relative to wasMatched.
 * writeTo and readFrom store name, max and min as separate lines keyed by type and index, and
 * openEditor passes this rule, serialized, to its editor activity.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleBattery;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.BatteryState;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class RuleBattery extends Rule {
	private static final String TAG = RuleBattery.class.getSimpleName();
	public static String typeName = "battery";
	public static int typeId = 3;
	/**
	 * Together with maxLevel this forms an inclusive range; the defaults 0 and 100 accept every
	 * level from 0 to 100.
	 */
	public int minLevel = 0;
	public int maxLevel = 100;
	
	public RuleBattery() {
	}
	
	public RuleBattery(RuleBattery o) {
		copyFrom(o);
	}

	@Override
	public RuleResult evaluate(Context context, RuleState ruleState) {
		// A state object of another class makes this cast throw ClassCastException.
		BatteryState state = (BatteryState) ruleState;
		RuleResult result = new RuleResult();
		
		if (state == null) {
			// Status vom globalen Monitor holen
			GlobalData global = (GlobalData) context.getApplicationContext();
			state = global.monitor.battery;
			// If the monitor is inactive, the fresh result comes back as is and wasMatched is
			// unchanged; a passed-in state is not checked for active.
			if (!state.active) {
				return result;
			}
		}

		// Both bounds are inclusive: with min 20 and max 80, level 80 matches and 81 does not; if
		// min exceeds max, no level matches.
		if (state.level >= minLevel && state.level <= maxLevel) {
			// changed is set only on the call where the match changes, either way.
			if (!wasMatched)
				result.changed = true;
			
			result.active = true;
			wasMatched = true;
		} else {
			if (wasMatched)
				result.changed = true;
			
			result.active = false;
			wasMatched = false;
		}

		return result;
	}

	@Override
	public String getType() {
		return typeName;
	}

	@Override
	public String getDescription(Context context) {
		return context.getString(R.string.rule_battery_description);
	}
	
	@Override
	public void openEditor(Activity activity, int requestCode, int extraDataIndex) {
		Context context = activity.getApplicationContext();
		
		Intent launchActivity = new Intent(context, ActivityRuleBattery.class);
		// This rule is attached as a Serializable extra under "rule", with extraDataIndex under
		// RULE_INDEX, and the result comes back with requestCode.
		launchActivity.putExtra(Rule.keyword, this);
		launchActivity.putExtra("RULE_INDEX", extraDataIndex);
		activity.startActivityForResult(launchActivity, requestCode);
	}
	
	@Override
	public void writeTo(Context context, String prefix, FileOutputStream out) {
		String s, pref;
		// All exceptions are swallowed, so an interrupted save can leave only some of the three
		// lines written.
		try {
			// Lines read "<prefix> rule battery <index> <key> "<value>"", and readFrom expects the
			// keyword at token 2, so the prefix must produce exactly two tokens.
			pref = prefix + " " + keyword + " " + getType() + " " + Integer.toString(this.index);
			
			s = pref + " " + context.getString(R.string.rule_name) + " \"" + GlobalData.stripQuotes(this.name) + "\"\n";
			out.write(s.getBytes());
			
			s = pref + " " + context.getString(R.string.rule_batt_max) + " \"" + Integer.toString(this.maxLevel) + "\"\n";
			out.write(s.getBytes());
			
			s = pref + " " + context.getString(R.string.rule_batt_min) + " \"" + Integer.toString(this.minLevel) + "\"\n";
			out.write(s.getBytes());
		} catch (Exception e) {
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void readFrom(Context context, ArrayList data) {
		// Only seven-token lines with matching keyword, type and index are applied, one key per
		// call, so max and min may arrive in any order.
		if (data.size() != 7)
			return;
		
		if (!((String) data.get(2)).equals(keyword))
			return;
		
		if (!((String) data.get(3)).equals(getType()))
			return;
		
		if (Integer.parseInt((String) data.get(4)) != this.index)
			return;
		
		String key = (String) data.get(5);
		String value = (String) data.get(6);
		String trim = value.toLowerCase();
		
		if (key.equals(context.getString(R.string.rule_name)))
			name = value;
		else if (key.equals(context.getString(R.string.rule_batt_max)))
			maxLevel = Integer.parseInt(value);
		else if (key.equals(context.getString(R.string.rule_batt_min)))
			minLevel = Integer.parseInt(value);
	}

	@Override
	public void copyFrom(Rule r) {
		// wasMatched is not copied, so the copy keeps its own record of the last match.
		RuleBattery other = (RuleBattery) r;
		this.name = other.name;
		this.index = other.index;
		this.active = other.active;
		this.position = other.position;
		this.maxLevel = other.maxLevel;
		this.minLevel = other.minLevel;
	}

	@Override
	public int getIconResId() {
		return R.drawable.rule_battery;
	}

	@Override
	public String getStateText(Context context) {
		String result = "";

		// Builds the label from three resource pieces around the bounds, for example piece one, "
		// 20", piece two, " 80", piece three.
		result += context.getString(R.string.rule_battery_range_radio_t1) + " " +
				Integer.toString(minLevel) +
				context.getString(R.string.rule_battery_range_radio_t2) + " " +
				Integer.toString(maxLevel) +
				context.getString(R.string.rule_battery_range_radio_t3);
		return result;
	}

	@Override
	public String getShortName(Context context) {
		return context.getString(R.string.rule_battery_short);
	}

	@Override
	public void reset() {
		// Only active is reset; wasMatched still holds the last outcome for the next evaluate.
		active = false;
	}

	@Override
	public boolean differs(Rule r) {
		RuleBattery other = (RuleBattery) r;
		// index and position play no part in the comparison.
		return (!this.name.equals(other.name) ||
				this.active != other.active ||
				this.maxLevel != other.maxLevel ||
				this.minLevel != other.minLevel);
	}
}
