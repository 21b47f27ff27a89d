/*
 * Abstract base for trigger conditions: each subclass evaluates its condition against a state,
 * persists itself as prefixed text lines, copies and compares itself, and opens its own editor
 * activity. Sorting goes through compareName, which compares getType strings, so rules of the same
 * type sort as equal regardless of name.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;

import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class Rule implements Serializable, Comparable {

	public static int ruleCount = 0;
	public static String keyword = "rule";
	public boolean active = false;
	public int index = -1;
	public int position = -1;
	public String name = "Root-Rule";
	/**
	 * Remembers the outcome of the previous evaluate call so subclasses can flag only the calls
	 * where the match flips.
	 */
	public boolean wasMatched = false;

	/**
	 * Bewertet die Regel anhand des uebergebenen Status. Ist timeState null,
	 * werden die Statuswerte des Monitors aus GlobalData verwendet.
	 */
	public abstract RuleResult evaluate(Context context, RuleState timeState);

	public abstract String getType();

	public abstract String getDescription(Context context);

	public abstract void openEditor(Activity activity, int requestCode, int extraDataIndex);

	public abstract void writeTo(Context context, String prefix, FileOutputStream out);

	public abstract void readFrom(Context context, ArrayList<String> data);

	public abstract void copyFrom(Rule other);

	public abstract int getIconResId();

	public int compareName(Rule other) {
		return getType().compareTo(other.getType());
	}

	public abstract String getStateText(Context context);

	public abstract String getShortName(Context context);

	public abstract void reset();

	public abstract boolean differs(Rule other);

	@Override
	public int compareTo(Object another) {
		return compareName((Rule) another);
	}

}
