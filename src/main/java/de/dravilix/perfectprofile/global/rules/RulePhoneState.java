/*
 * Decides whether a phone call is ongoing, either any call or one whose number equals a stored
 * number. The call state comes from a PhoneCallState update or, without one, from the monitor on
 * the GlobalData application object. evaluate compares the match with the inherited wasMatched
 * flag and sets changed only when it flips. writeTo and readFrom persist the name, number and mode
 * as quoted lines keyed by type and index. copyFrom, differs and openEditor back editing in
 * ActivityRulePhoneState.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRulePhoneState;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.PhoneCallState;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class RulePhoneState extends Rule {

    /**
     * Written into each saved line; readFrom ignores lines of any other type.
     */
    public static String TYPE_KEY = "phonestate";
    public static int TYPE_ID = 13;
    private static final String TAG = RulePhoneState.class.getSimpleName();

    /**
     * Values other than 0 and 1 leave evaluate's flag untouched and getStateText empty.
     */
    public int phoneMode = 0; // 0 = any, 1 = phone number
    /**
     * Used only when phoneMode is 1, compared with the call state's text by exact String.equals,
     * so formatting differences such as spaces or a prefix prevent a match.
     */
    public String phoneNumber = "";

    public RulePhoneState()
    {
    }

    public RulePhoneState(RulePhoneState rule)
    {
        copyFrom(rule);
    }

    /**
     * changed is set only when the match result changes compared with wasMatched. With no update
     * and an inactive monitor state, the flag comes back untouched.
     */
    @Override
    public RuleResult evaluate(Context context, RuleState newState) {
        // Returned as constructed on the early exit and for an unknown phoneMode.
        RuleResult flag = new RuleResult();

        // A different RuleState subclass throws ClassCastException here.
        PhoneCallState newPhoneState = (PhoneCallState) newState;
        // no update? take old one directly from monitor
        if (newPhoneState == null)
        {
            GlobalData global = (GlobalData) context.getApplicationContext();
            newPhoneState = global.monitor.phoneState;
            // Only the monitor fallback is checked for active; a passed-in update is evaluated
            // regardless of its own flag.
            if (!newPhoneState.active)
            {
                return flag; // unchanged
            }
        }

        // call ongoing...?
        switch (phoneMode)
        {
            // Trace: wasMatched false and a call starts gives changed true, active true. The call
            // continuing gives changed false. The call ending gives changed true, active false.
            case 0:
                if (newPhoneState.enabled)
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

            case 1:
                // Both conditions must hold. Example: phoneNumber "123" and an ongoing call whose
                // text is "123" matches; the same call with text "0123", or no call, does not.
                if (newPhoneState.enabled &&
                        newPhoneState.text.equals(phoneNumber))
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
        return context.getString(R.string.rule_phonestate_description);
    }

    @Override
    public void openEditor(Activity activity, int requestCode, int ruleIndex)
    {
        // Hands the rule and its list index to ActivityRulePhoneState; the result returns to the
        // calling activity under requestCode.
        Context appContext = activity.getApplicationContext();
        Intent intent = new Intent(appContext, ActivityRulePhoneState.class);
        intent.putExtra(Rule.keyword, this);
        intent.putExtra("RULE_INDEX", ruleIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void writeTo(Context context, String prefix, FileOutputStream fout) {
        // Writes three lines, name, number and mode, each as prefix, keyword, type, index,
        // resource field name and quoted value. readFrom matches the same resource names.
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

            // number
            newline = entry + " " +
                    context.getString(R.string.rule_phone_number) + " \"" +
                    GlobalData.stripQuotes(this.phoneNumber)  + "\"" + '\n';
            fout.write(newline.getBytes());

            // phoneMode
            newline = entry + " " +
                    context.getString(R.string.rule_phone_mode) + " \"" +
                    Integer.toString(this.phoneMode)  + "\"" + '\n';
            fout.write(newline.getBytes());
        }
        catch (Exception ex)
        {
        }
        return;
    }

    @Override
    public void readFrom(Context context, ArrayList<String> tokens) {
        // Only seven-token lines whose keyword, type and index match this rule are used. Each line
        // sets one field, so the three may come in any order.
        if (tokens.size() == 7)
        {
            if (tokens.get(2).equals(Rule.keyword))
            {
                if (tokens.get(3).equals(this.getType()))
                {
                    // Integer.parseInt throws NumberFormatException on a non-numeric index or
                    // mode, and nothing here catches it.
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
                        if (token.equals(context.getString(R.string.rule_phone_mode)))
                        {
                            this.phoneMode = Integer.parseInt(value);
                        }
                        else
                        if (token.equals(context.getString(R.string.rule_phone_number)))
                        {
                            // The number is stored as read, without parsing, so it can hold any
                            // text the line carried.
                            this.phoneNumber = value;
                        }
                    }
                }
            }
        }
    }
    @Override
    public void copyFrom(Rule ruleSource) {
        // Casting rejects another Rule subclass with ClassCastException. wasMatched is not copied,
        // so edge state stays per instance.
        RulePhoneState rule = (RulePhoneState) ruleSource;
        this.name = rule.name;
        this.index = rule.index;
        this.active = rule.active;
        this.position = rule.position;
        this.phoneMode = rule.phoneMode;
        this.phoneNumber = rule.phoneNumber;
    }

    @Override
    public int getIconResId() {
        return R.drawable.rule_phonestate;
    }

    @Override
    public String getStateText(Context context) {
        String ret = "";
        // Mode 1 appends the stored number to its text; other unknown modes return an empty
        // string.
        switch (phoneMode) {
            case 0:
                ret = context.getString(R.string.rule_phonestate_info);
                break;
            case 1:
                ret = context.getString(R.string.rule_phonestate_info_special) + " " + phoneNumber;
                break;
        }
        return ret;
    }

    @Override
    public String getShortName(Context context) {
        return context.getString(R.string.rule_phonestate_short);
    }

    @Override
    public void reset()
    {
        // Only active is cleared; wasMatched still holds the last match for the next edge check.
        active = false;
    }

    @Override
    public boolean differs(Rule ruleOther)
    {
        // Compares name, phoneNumber, phoneMode and active; index and position are ignored. A null
        // name or phoneNumber throws NullPointerException.
        RulePhoneState rule = (RulePhoneState) ruleOther;
        return (!name.equals(rule.name) ||
                (!phoneNumber.equals(rule.phoneNumber)) ||
                (phoneMode != rule.phoneMode) ||
                (active != rule.active));
    }
}
