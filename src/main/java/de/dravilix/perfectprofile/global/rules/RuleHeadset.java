/*
 * Decides whether a headset is connected or disconnected, reading a HeadsetState update or,
 * without one, the monitor state kept by GlobalData. evaluate turns the connected flag into a
 * match and reports changed only when the match differs from the inherited wasMatched, which
 * persists between calls. writeTo and readFrom store the name and headsetMode as quoted lines
 * keyed by type and index. copyFrom, differs and openEditor let ActivityRuleHeadset edit a copy.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleHeadset;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.HeadsetState;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Rule that matches on the headset state from the monitor.
 */
public class RuleHeadset extends Rule {

    private static final String TAG = RuleHeadset.class.getSimpleName();
    /**
     * Each saved line carries this key, and readFrom ignores lines with another type.
     */
    public static String TYPE_KEY = "headset";
    public static int TYPE_ID = 8;

    /**
     * 0 matches a connected headset and 1 a disconnected one. Any other value leaves evaluate's
     * flag untouched and getStateText empty.
     */
    public int headsetMode = 0;

    public RuleHeadset()
    {
    }

    public RuleHeadset(RuleHeadset rule)
    {
        copyFrom(rule);
    }

    /**
     * changed is set only when the match result flips compared with wasMatched. An inactive monitor
     * state with no update returns an untouched flag.
     */
    @Override
    public RuleResult evaluate(Context context, RuleState newState) {
        // Returned unchanged on the early exit and when headsetMode matches no case.
        RuleResult flag = new RuleResult();

        // The cast throws ClassCastException if another RuleState subclass is passed.
        HeadsetState newHeadsetState = (HeadsetState) newState;
        // no update? take old one directly from monitor
        if (newHeadsetState == null)
        {
            GlobalData global = (GlobalData) context.getApplicationContext();
            newHeadsetState = global.monitor.headset;
            // Only the fallback monitor state is gated on active; an update passed in is evaluated
            // whatever its active flag.
            if (!newHeadsetState.active)
            {
                return flag; // unchanged
            }
        }

        // headset connected?
        switch (headsetMode)
        {
            // Trace: wasMatched false and a connected headset gives changed true, active true. A
            // second connected update gives changed false, active true. Unplugging gives changed
            // true, active false.
            case 0:
                if (newHeadsetState.connected)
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
            // Inverse of case 0, so here wasMatched records being disconnected.
            case 1:
                if (!newHeadsetState.connected)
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
        return context.getString(R.string.rule_headset_description);
    }

    @Override
    public void openEditor(Activity activity, int requestCode, int ruleIndex)
    {
        // The rule itself goes in the extra under Rule.keyword along with its list index; the
        // result returns to the activity under requestCode.
        Context appContext = activity.getApplicationContext();
        Intent intent = new Intent(appContext, ActivityRuleHeadset.class);
        intent.putExtra(Rule.keyword, this);
        intent.putExtra("RULE_INDEX", ruleIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void writeTo(Context context, String prefix, FileOutputStream fout) {
        // Writes the name line and then the mode line, each as prefix, keyword, type, index,
        // resource field name and quoted value, in the form readFrom parses.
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

            // headsetMode
            newline = entry + " " +
                    context.getString(R.string.rule_headset_mode) + " \"" +
                    Integer.toString(this.headsetMode)  + "\"" + '\n';
            fout.write(newline.getBytes());
        }
        catch (Exception ex)
        {
        }
        return;
    }

    @Override
    public void readFrom(Context context, ArrayList<String> tokens) {
        // Only seven-token lines whose keyword, type and index match this rule are applied. Each
        // line sets one field, so the order of the lines does not matter.
        if (tokens.size() == 7)
        {
            if (tokens.get(2).equals(Rule.keyword))
            {
                if (tokens.get(3).equals(this.getType()))
                {
                    // A non-numeric index or mode makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here.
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
                        if (token.equals(context.getString(R.string.rule_headset_mode)))
                        {
                            this.headsetMode = Integer.parseInt(value);
                        }
                    }
                }
            }
        }
    }
    @Override
    public void copyFrom(Rule ruleSource) {
        // Casting throws ClassCastException for another subclass. wasMatched is left out of the
        // copy, so edge tracking is not shared.
        RuleHeadset rule = (RuleHeadset) ruleSource;
        this.name = rule.name;
        this.index = rule.index;
        this.active = rule.active;
        this.position = rule.position;
        this.headsetMode = rule.headsetMode;
    }

    @Override
    public int getIconResId() {
        return R.drawable.rule_headset;
    }

    @Override
    public String getStateText(Context context) {
        String ret = "";
        // Unknown modes fall through and return an empty string.
        switch (headsetMode) {
            case 0:
                ret = context.getString(R.string.rule_headset_on_radio);
                break;
            case 1:
                ret = context.getString(R.string.rule_headset_off_radio);
                break;
        }
        return ret;
    }

    @Override
    public String getShortName(Context context) {
        return context.getString(R.string.rule_headset_short);
    }

    @Override
    public void reset()
    {
        // Only active is cleared; wasMatched keeps the last match for edge detection.
        active = false;
    }

    @Override
    public boolean differs(Rule ruleOther)
    {
        // Compares name, active and headsetMode only; a null name throws NullPointerException.
        RuleHeadset rule = (RuleHeadset) ruleOther;
        return (!name.equals(rule.name) ||
                (active != rule.active) ||
                (headsetMode != rule.headsetMode));
    }
}
