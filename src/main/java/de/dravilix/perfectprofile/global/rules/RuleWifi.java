package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleWifi;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.WifiState;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Rule that activates on the Wi-Fi state, read from a passed label/toggle state or from the shared
 * wifi state in the application data.
 */
public class RuleWifi extends Rule {
	static private final String TAG = RuleWifi.class.getSimpleName();
	
	// static information for the rule	
	static public String typeName = "wifi";
	static public int typeCode = 2;
	
	// configuration parameters
	public int mode = 0;
	public String ssid = "";
	
	// default constructor
	public RuleWifi() {
		
	}
	
	public RuleWifi(RuleWifi copy) {
		this.copyFrom(copy);
		
	}
	
	// the action that will be executed on each rule invocation
	@Override
	public RuleResult evaluate(Context context, RuleState state) {
		// local variables
		RuleResult ret = new RuleResult();
		
		// get state information
		WifiState wifiState = null;
		// A caller-supplied state takes priority. Only without one does the rule read the global
		// state, and it reports inactive while that state's locked flag is false.
		if (state != null) {
			wifiState = (WifiState) state;
		} else {
			// get access to the global application data
			GlobalData application = (GlobalData) context.getApplicationContext();
			wifiState = application.monitor.wifiState;
			if (!wifiState.locked) {
				return ret;
			}
		}
		
		switch(mode) {
		case 0: // if any wifi connection is available
				// For every mode, changed is set only when the result flips compared to the
				// previous evaluation recorded in wasMatched.
				if (wifiState.enabled) {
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
		case 1: // only if the wifi is connected to the specified ssid
			// The SSID match ignores case. Because readFrom keeps the stored value's case, "Home"
			// matches a current label of "HOME".
			if (wifiState.enabled && ssid.equalsIgnoreCase(wifiState.label)) {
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
		case 2: // if no wifi connection is available
			if (!wifiState.enabled) {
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
		case 3: // only if the wifi is not connected and the ssid matches the specified one
			// Mode 3 needs Wi-Fi not enabled and a label that still equals the configured SSID. If
			// the state clears the label on disconnect, this mode cannot match.
			if (!wifiState.enabled && ssid.equalsIgnoreCase(wifiState.label)) {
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
		return context.getString(R.string.rule_wifi_description);
	}

	@Override
	public void openEditor(Activity activity, int requestCode, int index) {
		Context context = activity.getApplicationContext();
		// start the edit dialog
		Intent i = new Intent(context, ActivityRuleWifi.class);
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
					+ " " + context.getString(R.string.rule_wifi_mode)
					+ " " + "\"" + Integer.toString(mode) + "\"\n"
					).getBytes()
				);
			file.write(
					(
					prefix 
					+ " " + context.getString(R.string.rule_wifi_ssid)
					+ " " + "\"" + GlobalData.stripQuotes(ssid) + "\"\n"
					).getBytes()
				);
			
		} catch (Exception e) {
			
		}
	}

	@Override
	public void readFrom(Context context, ArrayList tokens) {
		// Lines that do not split into seven tokens, or that carry another keyword, type or index,
		// are skipped. A non-numeric index token throws.
		if (tokens.size() != 7) {
			return;
		}
		if (!tokens.get(2).equals(Rule.keyword) || !tokens.get(3).equals(getType()) 
			|| !(Integer.parseInt((String) tokens.get(4)) == index)) {
			return;
		}
		
		String token = (String) tokens.get(5);
		String value = (String) tokens.get(6);
		// The lowercased result is discarded. The SSID is stored as read, and the match in
		// evaluate ignores case anyway.
		value.toLowerCase();
		
		if (token.equals(context.getString(R.string.rule_name))) {
			name = value;
		} else if (token.equals(context.getString(R.string.rule_wifi_mode))) {
			mode = Integer.parseInt(value);
		} else if (token.equals(context.getString(R.string.rule_wifi_ssid))) {
			ssid = value;
		}
	}
	
	@Override
	public void copyFrom(Rule other) {
		// other must be a RuleWifi or the cast throws ClassCastException.
		RuleWifi src = (RuleWifi) other;
		
		name = src.name;
		index = src.index;
		active = src.active;
		position = src.position;
		
		mode = src.mode;
		ssid = src.ssid;
	}

	@Override
	public int getIconResId() {
		return R.drawable.rule_wifi;
	}

	@Override
	public String getStateText(Context _context) {
		String _name = "";
		
		switch (mode) {
		case 0: // any wifi connection
			_name = _context.getString(R.string.rule_wifi_connect_radio);
			break;
		case 1: // connected to the specified ssid
			// The SSID is shown in quotes after the localized prefix. An unknown mode yields an
			// empty string.
			_name = _context.getString(R.string.rule_wifi_connect_special_text) + " \"" + ssid + "\"";
			break;
		case 2: // no wifi connection
			_name = _context.getString(R.string.rule_wifi_disconnect_radio);
			break;
		case 3: // not connected to the specified ssid
			_name = _context.getString(R.string.rule_wifi_connect_special_disconnect_text) + " \"" + ssid + "\"";
			break;
		}
		
		return _name;
	}

	@Override
	public String getShortName(Context _context) {
		return _context.getString(R.string.rule_wifi_short);
	}

	@Override
	public void reset() {
		active = false;
	}
	
	@Override
	public boolean differs(Rule o) {
		RuleWifi other = (RuleWifi) o;
		boolean ret = false;
		
		if (!name.equals(other.name)) ret = true;
		if (active != other.active) ret = true;
		if (mode != other.mode) ret = true;
		// This comparison is case-sensitive, unlike the match in evaluate, so "home" and "Home"
		// count as a change.
		if (!ssid.equals(other.ssid)) ret = true;
		
		return ret;
	}

}
