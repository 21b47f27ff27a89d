package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleVelocity;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.VelocityState;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Rule that activates on the current speed, read from a passed state or from the shared velocity
 * state in the application data.
 */
public class RuleVelocity extends Rule {
	static private final String TAG = RuleVelocity.class.getSimpleName();
	
	// static information for the rule	
	static public String typeName = "velocity";
	static public int typeCode = 17;
	
	// configuration parameters
	public int mode = 0;
	public float speed = 6.0f;
	
	// default constructor
	public RuleVelocity() {
		
	}
	
	public RuleVelocity(RuleVelocity copy) {
		this.copyFrom(copy);
		
	}
	
	// the action that will be executed on each rule invocation
	@Override
	public RuleResult evaluate(Context context, RuleState state) {
		// local variables
		RuleResult ret = new RuleResult();
		
		// get state information
		VelocityState velocityState;
		// A caller-supplied state takes priority. Only without one does the rule read the global
		// state, and it reports inactive while that state is not active.
		if (state != null) {
			velocityState = (VelocityState) state;
		} else {
			// get access to the global application data
			GlobalData application = (GlobalData) context.getApplicationContext();
			velocityState = application.monitor.velocityState;
			if (!velocityState.active) {
				return ret;
			}
		}
		
		switch(mode) {
		case 0: // if the velocity is greater than the current value
				// Mode 0 needs both a speed above the threshold and GPS available, so losing GPS
				// turns the rule off even at high speed.
				if (velocityState.speed > speed && velocityState.gpsAvailable) {
				    // notify if the state changed and set the activation on true
					if (wasMatched == false) ret.changed = true;
					ret.active = true;
					wasMatched = true;
				}
				// otherwise set explicitly to false and set the internal state
				else {
					if (wasMatched == true) ret.changed = true;
					ret.active = false;
					wasMatched = false;
				}
			break;
		case 1: // if the velocity is less than the current value
			// Mode 1 also needs GPS, so a missing fix never counts as slow. The comparison is
			// strict: a speed equal to the threshold matches neither mode.
			if (velocityState.speed < speed && velocityState.gpsAvailable) {
			    // notify if the state changed and set the activation on true
				if (wasMatched == false) ret.changed = true;
				ret.active = true;
				wasMatched = true;
			}
			// otherwise set explicitly to false and set the internal state
			else {
				if (wasMatched == true) ret.changed = true;
				ret.active = false;
				wasMatched = false;
			}
			break;
		}
		
		return ret;
	}

	@Override
	public String getType() {
		return typeName;
	}

	@Override
	public String getDescription(Context context) {
        return context.getString(R.string.rule_velocity_description);
	}

	@Override
	public void openEditor(Activity activity, int requestCode, int index) {
		Context context = activity.getApplicationContext();
		// start the edit dialog
		Intent i = new Intent(context, ActivityRuleVelocity.class);
		i.putExtra(Rule.keyword, this);
		i.putExtra("RULE_INDEX", index);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	public void writeTo(Context context, String linePrefix, FileOutputStream file) {
		try {
			// store mode
			String prefix = linePrefix + " " + Rule.keyword + " " + getType() + " " + Integer.toString(index);
			file.write(
					(
					prefix 
					+ " " + context.getString(R.string.rule_name)
					+ " " + "\"" + GlobalData.stripQuotes(name) + "\"\n"
					).getBytes()
				);
			file.write(
					(
					prefix 
					+ " " + context.getString(R.string.rule_velocity_mode)
					+ " " + "\"" + Integer.toString(mode) + "\"\n"
					).getBytes()
				);
			file.write(
					(
					prefix 
					+ " " + context.getString(R.string.rule_velocity_speed)
					+ " " + "\"" + Float.toString(speed) + "\"\n"
					).getBytes()
				);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void readFrom(Context context, ArrayList tokens) {
		// Any line not split into exactly seven tokens is ignored, as is any line for another
		// keyword, type or index. A non-numeric index throws NumberFormatException.
		if (tokens.size() != 7) {
			return;
		}
		if (!tokens.get(2).equals(Rule.keyword) || !tokens.get(3).equals(getType()) 
			|| !(Integer.parseInt((String) tokens.get(4)) == index)) {
			return;
		}
		
		String token = (String) tokens.get(5);
		String value = (String) tokens.get(6);
		// The lowercased result is discarded, so value keeps its original case.
		value.toLowerCase();
		
		if (token.equals(context.getString(R.string.rule_name))) {
			name = value;
		} else if (token.equals(context.getString(R.string.rule_velocity_mode))) {
			mode = Integer.parseInt(value);
		} else if (token.equals(context.getString(R.string.rule_velocity_speed))) {
			speed = Float.parseFloat(value);
		} 
	}
	
	@Override
	public void copyFrom(Rule other) {
		// The cast requires other to be a RuleVelocity. Any other Rule subtype throws
		// ClassCastException.
		RuleVelocity src = (RuleVelocity) other;
		
		name = src.name;
		index = src.index;
		active = src.active;
		position = src.position;
		
		mode = src.mode;
		speed = src.speed;
	}

	@Override
	public int getIconResId() {
		return R.drawable.rule_velocity;
	}

	@Override
	public String getStateText(Context _context) {
		String _name = "";
		
		switch (mode) {
		case 0: // faster than the configured speed
			// An unknown mode leaves the text empty.
			_name = String.format(_context.getString(R.string.rule_velocity_faster_info), speed);
			break;
		case 1: // slower than the configured speed
			_name = String.format(_context.getString(R.string.rule_velocity_slower_info), speed);
			break;
		}
		
		return _name;
	}

	@Override
	public String getShortName(Context _context) {
		return _context.getString(R.string.rule_velocity_short);
	}

	@Override
	public void reset() {
		active = false;
	}
	
	@Override
	public boolean differs(Rule o) {
		RuleVelocity other = (RuleVelocity) o;
		boolean ret = false;
		
		if (!name.equals(other.name)) ret = true;
		if (active != other.active) ret = true;
		if (mode != other.mode) ret = true;
		// Speeds count as equal within 0.01, so 6.0 and 6.005 do not differ. This tolerance
		// absorbs rounding from the Float.toString/parseFloat round trip.
		if (!(Math.abs(speed - other.speed) < 0.01)) ret = true;
		
		return ret;
	}

}
