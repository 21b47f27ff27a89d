/*
 * Decides whether mobile data is enabled or disabled, taking a MobileDataState update or, when
 * none is given, the monitor state on the GlobalData application object. evaluate turns the
 * enabled flag into a match under mobileDataMode and sets changed only on the call where the match
 * differs from the stored wasMatched. writeTo and readFrom save and restore the name and mode as
 * quoted lines keyed by type and index. copyFrom, differs and openEditor support editing through
 * ActivityRuleMobileData.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleMobileData;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.MobileDataState;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Rule that matches on the mobile data state from the monitor.
 */
public class RuleMobileData extends Rule {

    /**
     * Tags every saved line; readFrom compares it to decide whether a line belongs to this rule
     * type.
     */
    public static String TYPE_KEY = "mobiledata";
    public static int TYPE_ID = 11;
    private static final String TAG = RuleMobileData.class.getSimpleName();

    /**
     * 0 matches enabled data and 1 disabled data. Other values make evaluate return an untouched
     * flag and getStateText an empty string.
     */
    public int mobileDataMode = 0;

    public RuleMobileData()
    {
    }

    public RuleMobileData(RuleMobileData rule)
    {
        copyFrom(rule);
    }

    /**
     * changed marks the call on which the match result flips compared with wasMatched; with no
     * update and an inactive monitor state, the flag stays untouched.
     */
    @Override
    public RuleResult evaluate(Context context, RuleState newState) {
        // Only the switch below assigns changed and active; every other path returns it as
        // constructed.
        RuleResult flag = new RuleResult();

        // A state of another RuleState subclass throws ClassCastException at this cast.
        MobileDataState newMobileDataState = (MobileDataState) newState;
        // no update? take old one directly from monitor
        if (newMobileDataState == null)
        {
            GlobalData global = (GlobalData) context.getApplicationContext();
            newMobileDataState = global.monitor.mobileData;
            // The active gate applies only to the monitor fallback; a passed-in update is
            // evaluated even if it is marked inactive.
            if (!newMobileDataState.active)
            {
                return flag; // unchanged
            }
        }

        // mobile.data?
        switch (mobileDataMode)
        {
            // Trace: wasMatched true and data then disabled gives changed true, active false,
            // wasMatched false. A further disabled update gives changed false, active false.
            case 0:
                if (newMobileDataState.enabled)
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
            // Inverse test of case 0, so in this mode wasMatched remembers that data was off.
            case 1:
                if (!newMobileDataState.enabled)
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
        return context.getString(R.string.rule_mobdata_description);
    }

    @Override
    public void openEditor(Activity activity, int requestCode, int ruleIndex)
    {
        // Sends the rule and its list index to ActivityRuleMobileData; the calling activity
        // receives the result under requestCode.
        Context appContext = activity.getApplicationContext();
        Intent intent = new Intent(appContext, ActivityRuleMobileData.class);
        intent.putExtra(Rule.keyword, this);
        intent.putExtra("RULE_INDEX", ruleIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void writeTo(Context context, String prefix, FileOutputStream fout) {
        // Produces two lines, name then mobileDataMode. Each starts with prefix, keyword, type and
        // index, and the field names come from the string resources readFrom compares with.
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

            // mobileDataMode
            newline = entry + " " +
                    context.getString(R.string.rule_mobiledata_mode) + " \"" +
                    Integer.toString(this.mobileDataMode)  + "\"" + '\n';
            fout.write(newline.getBytes());
        }
        catch (Exception ex)
        {
        }
        return;
    }

    @Override
    public void readFrom(Context context, ArrayList<String> tokens) {
        // Applies a line only if it has seven tokens and its keyword, type and index match this
        // rule. One field per line, so the lines may arrive in either order.
        if (tokens.size() == 7)
        {
            if (tokens.get(2).equals(Rule.keyword))
            {
                if (tokens.get(3).equals(this.getType()))
                {
                    // Integer.parseInt throws NumberFormatException on a non-numeric index or
                    // mode, and the exception propagates to the caller.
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
                        if (token.equals(context.getString(R.string.rule_mobiledata_mode)))
                        {
                            this.mobileDataMode = Integer.parseInt(value);
                        }
                    }
                }
            }
        }
    }
    @Override
    public void copyFrom(Rule ruleSource) {
        // The cast throws ClassCastException for another Rule subclass. wasMatched is not copied,
        // so each instance tracks its own edges.
        RuleMobileData rule = (RuleMobileData) ruleSource;
        this.name = rule.name;
        this.index = rule.index;
        this.active = rule.active;
        this.position = rule.position;
        this.mobileDataMode = rule.mobileDataMode;
    }

    @Override
    public int getIconResId() {
        return R.drawable.rule_mobdata;
    }

    @Override
    public String getStateText(Context context) {
        String ret = "";
        // Any mode other than 0 or 1 returns an empty string.
        switch (mobileDataMode) {
            case 0:
                ret = context.getString(R.string.rule_mobdata_on_radio);
                break;
            case 1:
                ret = context.getString(R.string.rule_mobdata_off_radio);
                break;
        }
        return ret;
    }

    @Override
    public String getShortName(Context context) {
        return context.getString(R.string.rule_mobdata_short);
    }

    @Override
    public void reset()
    {
        // Leaves wasMatched as it was, so edges after a reset are still judged against the last
        // match.
        active = false;
    }

    @Override
    public boolean differs(Rule ruleOther)
    {
        // Only name, active and mobileDataMode are compared; a null name throws
        // NullPointerException.
        RuleMobileData rule = (RuleMobileData) ruleOther;
        return (!name.equals(rule.name) ||
                (active != rule.active) ||
                (mobileDataMode != rule.mobileDataMode));
    }
}
