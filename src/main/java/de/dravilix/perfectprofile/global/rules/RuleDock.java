/*
 * Decides whether the device's dock state fits one of four modes: docked at all, undocked, the car
 * index, or the desk indexes. The dock state comes from a DockState update or from the monitor on
 * the GlobalData application object. evaluate compares the outcome with the inherited wasMatched
 * flag and marks changed only when it flips. writeTo and readFrom persist the name and dockMode as
 * quoted lines keyed by type and index, while copyFrom, differs and openEditor serve editing in
 * ActivityRuleDock.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleDock;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.DockState;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class RuleDock extends Rule {

    /**
     * Written into every saved line and matched by readFrom; lines carrying any other type are
     * ignored by this rule.
     */
    public static String TYPE_KEY = "dock";
    public static int TYPE_ID = 5;
    private static final String TAG = RuleDock.class.getSimpleName();

    /**
     * Picks the case in evaluate and getStateText, labelled in evaluate as 0 any dock, 1 out of
     * dock, 2 car, 3 desk. Other values give an untouched flag and an empty state text.
     */
    public int dockMode = 0;

    public RuleDock()
    {
    }

    public RuleDock(RuleDock rule)
    {
        copyFrom(rule);
    }

    /**
     * Sets changed only on the call where the match result changes compared with the stored
     * wasMatched, and sets active to the current match.
     */
    @Override
    public RuleResult evaluate(Context context, RuleState newState) {
        // Stays as constructed unless one of the switch cases runs.
        RuleResult flag = new RuleResult();

        DockState newDockState = (DockState) newState;
        // no update? take old one directly from monitor
        if (newDockState == null)
        {
            GlobalData global = (GlobalData) context.getApplicationContext();
            newDockState = global.monitor.dock;
            // Only the monitor fallback is checked for active; a passed-in update is evaluated
            // regardless of its own active flag.
            if (!newDockState.active)
            {
                return flag; // unchanged
            }
        }

        // dock ?
        switch (dockMode)
        {
            case 0: // in dock
                // Any nonzero index matches, so every kind of dock satisfies this mode.
                if (newDockState.index != 0) // any dock -> true
                {
                    if (!wasMatched)
                        flag.changed = true;
                    flag.active = true;
                    wasMatched = true;
                }
                else
                {
                    if (wasMatched)
                        flag.changed = true;
                    flag.active = false;
                    wasMatched = false;
                }
                break;
            case 1: // out of dock
                // Matches exactly index 0, the complement of case 0.
                if (newDockState.index == 0) // no car/desk -> true
                {
                    if (!wasMatched)
                        flag.changed = true;
                    flag.active = true;
                    wasMatched = true;
                }
                else
                {
                    if (wasMatched)
                        flag.changed = true;
                    flag.active = false;
                    wasMatched = false;
                }
                break;
            case 2: // in car dock
                // Only index 2 matches. Trace: with wasMatched true from index 2, an update with
                // index 0 gives changed true, active false, and resets wasMatched.
                if (newDockState.index == 2) // car only
                {
                    if (!wasMatched)
                        flag.changed = true;
                    flag.active = true;
                    wasMatched = true;
                }
                else
                {
                    if (wasMatched)
                        flag.changed = true;
                    flag.active = false;
                    wasMatched = false;
                }
                break;
            case 3: // in desk dock
                // Indexes 1, 3 and 4 match; 0, 2 and any other value do not.
                if ((newDockState.index == 1) ||
                        (newDockState.index == 3)||
                        (newDockState.index == 4)) // any desk only
                {
                    if (!wasMatched)
                        flag.changed = true;
                    flag.active = true;
                    wasMatched = true;
                }
                else
                {
                    if (wasMatched)
                        flag.changed = true;
                    flag.active = false;
                    wasMatched = false;
                }
                break;
        }
        return flag;
    }

    @Override
    public String getType()
    {
        return TYPE_KEY;
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.rule_dock_description);
    }

    @Override
    public void openEditor(Activity activity, int requestCode, int ruleIndex)
    {
        Context appContext = activity.getApplicationContext();
        // Passes the rule and its list index to ActivityRuleDock; the editor's result returns to
        // the calling activity under requestCode.
        Intent intent = new Intent(appContext, ActivityRuleDock.class);
        intent.putExtra(Rule.keyword, this);
        intent.putExtra("RULE_INDEX", ruleIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void writeTo(Context context, String prefix, FileOutputStream fout) {
        // Writes two lines, the name and then dockMode. Each begins with prefix, keyword, type and
        // index, and the field names come from the string resources that readFrom matches.
        try
        {
            // line prefix
            String entry = prefix + " " + Rule.keyword + " " +
                    getType() + " " + Integer.toString(index);

            // name
            String newline = entry + " " +
                    context.getString(R.string.rule_name) + " \"" +
                    GlobalData.stripQuotes(this.name)  + "\"" + '\n';
            fout.write(newline.getBytes());

            // dockMode
            newline = entry + " " +
                    context.getString(R.string.rule_dock_mode) + " \"" +
                    Integer.toString(this.dockMode)  + "\"" + '\n';
            fout.write(newline.getBytes());
        }
        catch (Exception ex)
        {
        }
        return;
    }

    @Override
    public void readFrom(Context context, ArrayList<String> tokens) {
        // Applies only seven-token lines whose keyword, type and index match this rule. Each line
        // carries one field, so name and dockMode can be read in either order.
        if (tokens.size() == 7)
        {
            if (tokens.get(2).equals(Rule.keyword))
            {
                if (tokens.get(3).equals(this.getType()))
                {
                    // Integer.parseInt throws NumberFormatException on a non-numeric index or
                    // mode; nothing here catches it.
                    int idx = Integer.parseInt(tokens.get(4));
                    if (idx == this.index)
                    {
                        String token = tokens.get(5);
                        String value = tokens.get(6);
                        value.toLowerCase();

                        if (token.equals(context.getString(R.string.rule_name)))
                        {
                            this.name = value;
                        }
                        else
                        if (token.equals(context.getString(R.string.rule_dock_mode)))
                        {
                            // Stored without a range check, so a mode outside 0..3 simply matches
                            // no case later.
                            this.dockMode = Integer.parseInt(value);
                        }
                    }
                }
            }
        }
    }
    @Override
    public void copyFrom(Rule ruleSource) {
        // The cast rejects sources of another Rule subclass with ClassCastException. wasMatched is
        // not copied, so each instance keeps its own edge state.
        RuleDock rule = (RuleDock) ruleSource;
        this.name = rule.name;
        this.index = rule.index;
        this.active = rule.active;
        this.position = rule.position;
        this.dockMode = rule.dockMode;
    }

    @Override
    public int getIconResId() {
        return R.drawable.rule_dock;
    }

    @Override
    public String getStateText(Context context) {
        String ret = "";
        // Each known mode maps to one resource string; any other mode returns an empty string.
        switch (dockMode) {
            case 0:
                ret = context.getString(R.string.rule_dock_on_radio);
                break;
            case 1:
                ret = context.getString(R.string.rule_dock_off_radio);
                break;
            case 2:
                ret = context.getString(R.string.rule_dock_on_car_radio);
                break;
            case 3:
                ret = context.getString(R.string.rule_dock_on_desk_radio);
        }
        return ret;
    }

    @Override
    public String getShortName(Context context) {
        return context.getString(R.string.rule_dock_short);
    }

    @Override
    public void reset()
    {
        // Clears active only; wasMatched survives, so edges after a reset are still measured
        // against the last match.
        active = false;
    }

    @Override
    public boolean differs(Rule ruleOther)
    {
        // Compares name, active and dockMode; index and position are ignored, and a null name
        // throws NullPointerException.
        RuleDock rule = (RuleDock) ruleOther;
        return (!name.equals(rule.name) ||
                (active != rule.active) ||
                (dockMode != rule.dockMode));
    }
}
