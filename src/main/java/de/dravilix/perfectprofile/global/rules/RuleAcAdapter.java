/*
 * A rule that matches on whether a charger is plugged in: mode 0 matches when plugged, mode 1 when
 * unplugged. evaluate reads a passed AcAdapterState or, given null, the shared monitor in
 * GlobalData, and uses wasMatched to flag transitions. writeTo and readFrom store name and mode as
 * lines keyed by type and index, and openEditor hands this rule, serialized, to its editor
 * activity.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleAcAdapter;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.AcAdapterState;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class RuleAcAdapter extends Rule {
	private static final String TAG = RuleAcAdapter.class.getSimpleName();
	public static String typeName = "acadapter";
	public static int typeId = 7;
	public int mode = 0;
	
	public RuleAcAdapter() {
	}
	
	public RuleAcAdapter(RuleAcAdapter o) {
		copyFrom(o);
	}

	@Override
	public RuleResult evaluate(Context context, RuleState ruleState) {
		// The cast throws ClassCastException if a state of another kind is passed.
		AcAdapterState state = (AcAdapterState) ruleState;
		RuleResult result = new RuleResult();
		
		if (state == null) {
			// Status vom globalen Monitor holen
			GlobalData global = (GlobalData) context.getApplicationContext();
			state = global.monitor.acAdapter;
			// An inactive monitor yields the fresh result unchanged and leaves wasMatched as it
			// was; a state passed in is not checked for active.
			if (!state.active) {
				return result;
			}
		}

		// A mode other than 0 or 1 hits no case, so the fresh result is returned and wasMatched is
		// untouched.
		switch (mode) {
		case 0: // angeschlossen

			// changed is set only on the call where the match changes, either way.
			if (state.plugged) {
				if (!wasMatched)
					result.changed = true;
				
				// For example, with wasMatched false a plugged call sets changed and active; a
				// second plugged call sets active but leaves changed unset.
				result.active = true;
				wasMatched = true;
			} else {
				if (wasMatched)
					result.changed = true;
				
				result.active = false;
				wasMatched = false;
			}
			break;
		case 1: // nicht angeschlossen
	
			if (!state.plugged) {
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
			break;

		}

		return result;
	}

	@Override
	public String getType() {
		return typeName;
	}

	@Override
	public String getDescription(Context context) {
		return context.getString(R.string.rule_ac_description);
	}
	
	@Override
	public void openEditor(Activity activity, int requestCode, int extraDataIndex) {
		Context context = activity.getApplicationContext();
		
		Intent launchActivity = new Intent(context, ActivityRuleAcAdapter.class);
		// The rule travels as a Serializable extra under the key "rule" and extraDataIndex under
		// RULE_INDEX; the editor's result comes back tagged with requestCode.
		launchActivity.putExtra(Rule.keyword, this);
		launchActivity.putExtra("RULE_INDEX", extraDataIndex);
		activity.startActivityForResult(launchActivity, requestCode);
	}
	
	@Override
	public void writeTo(Context context, String prefix, FileOutputStream out) {
		String s, pref;
		// Any exception, including an IOException from write, is swallowed, so a failed save can
		// leave only the name line written with no error reported.
		try {
			// Each line reads "<prefix> rule acadapter <index> <key> "<value>"", and readFrom
			// expects the keyword at token 2, so the prefix must split into exactly two tokens.
			pref = prefix + " " + keyword + " " + getType() + " " + Integer.toString(this.index);
			
			s = pref + " " + context.getString(R.string.rule_name) + " \"" + GlobalData.stripQuotes(this.name) + "\"\n";
			out.write(s.getBytes());
			
			s = pref + " " + context.getString(R.string.rule_ac_mode) + " \"" + Integer.toString(this.mode) + "\"\n";
			out.write(s.getBytes());

		} catch (Exception e) {
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void readFrom(Context context, ArrayList data) {
		// Accepts only seven-token lines whose keyword, type and index match this rule, handling
		// one key per call.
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
		else if (key.equals(context.getString(R.string.rule_ac_mode)))
			mode = Integer.parseInt(value);
	}

	@Override
	public void copyFrom(Rule r) {
		// wasMatched is not copied, so the copy keeps its own transition history; the cast fails
		// for any other rule type.
		RuleAcAdapter other = (RuleAcAdapter) r;
		this.name = other.name;
		this.index = other.index;
		this.active = other.active;
		this.position = other.position;
		this.mode = other.mode;
	}

	@Override
	public int getIconResId() {
		return R.drawable.rule_acadapter;
	}

	@Override
	public String getStateText(Context context) {
		String result = "";
		
		switch(mode) {
		case 0: result = context.getString(R.string.rule_ac_on_radio); break;
		case 1: result = context.getString(R.string.rule_ac_off_radio); break;
		}
		
		return result;
	}

	@Override
	public String getShortName(Context context) {
		return context.getString(R.string.rule_ac_short);
	}

	@Override
	public void reset() {
		// Only the active flag is cleared; wasMatched keeps its value, so the next evaluate still
		// compares against the old match.
		active = false;
	}

	@Override
	public boolean differs(Rule r) {
		RuleAcAdapter other = (RuleAcAdapter) r;
		// index and position are not compared.
		return (!this.name.equals(other.name) ||
				this.active != other.active ||
				this.mode != other.mode);
	}
}
