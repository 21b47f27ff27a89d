/*
 * Decides whether the current mobile cell lies inside a stored place. The cell id comes from a
 * CellState update or, when none is passed, from the monitor held by the GlobalData application
 * object. evaluate looks the place up by placeId, searches its type-0 elements for the cell id,
 * and reports a match edge against the inherited wasMatched flag, which carries over between
 * calls. writeTo and readFrom persist the name, placeId and placeMode as quoted lines keyed by
 * type and index. copyFrom, differs and openEditor support editing in ActivityRuleCell.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleCell;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.locations.PlaceElement;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.CellState;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class RuleCell extends Rule {

    /**
     * Every line writeTo saves carries this key, and readFrom skips lines whose type differs, so
     * changing it leaves previously saved lines unread.
     */
    public static String TYPE_KEY = "location";
    public static int TYPE_ID = 1;
    private static final String TAG = RuleWifi.class.getSimpleName();

    /**
     * Passed to GlobalData.getPlaceById on each evaluation. When no place comes back, evaluate
     * returns its flag as constructed and getStateText uses the unnamed wording.
     */
    public int placeId = -1;
    /**
     * Any value other than 0 or 1 falls through both switches, giving an untouched flag from
     * evaluate and an empty string from getStateText.
     */
    public int placeMode = 0; // 0 = in place, 1 = not in place
    public boolean placeInverted = false;

    public RuleCell()
    {
    }

    public RuleCell(RuleCell rule)
    {
        // Routes through copyFrom, so any field added there also reaches copies made with this
        // constructor.
        copyFrom(rule);
    }

    /**
     * Scans the place's elements in order, considers only elements of type 0, and stops at the
     * first equal cellId; an empty place yields false. Example: for elements (type 0, cellId 17)
     * and (type 1, cellId 42), looking up 17 gives true and 42 gives false.
     */
    private boolean containsCellId(Place pl, int cellId){
        boolean cellFound = false;
        for (int i = 0; i < pl.elements.size(); i++) {
            PlaceElement plel = (PlaceElement) pl.elements.get(i);
            if (plel.type == 0 &&
                    (plel.cellId == cellId)) {
                cellFound = true;
                break;
            }
        }
        return cellFound;
    }

    /**
     * Returns a RuleResult whose changed flag is set only on the evaluation where the match result
     * flips, going by wasMatched from the previous call.
     */
    @Override
    public RuleResult evaluate(Context context, RuleState newState) {
        // Returned as constructed on every early exit; only the switch below assigns changed and
        // active.
        RuleResult flag = new RuleResult();


        // The cast throws ClassCastException if a different RuleState subclass arrives here.
        CellState newCellState = (CellState) newState;
        // no update? take old one directly from monitor
        if (newCellState == null)
        {
            GlobalData global = (GlobalData) context.getApplicationContext();
            newCellState = global.monitor.cellState;
            // Only the monitor fallback is gated on active; an update passed in is evaluated
            // whatever its own active flag says.
            if (!newCellState.active)
            {
                return flag; // unchanged
            }
        }

        GlobalData global = (GlobalData) context.getApplicationContext();
        // The place is fetched again on every call, so edits to its cells take effect at the next
        // evaluation. A missing place leaves both the flag and wasMatched unchanged.
        Place pl = global.getPlaceById(placeId);
        if (pl != null)
        {
            // currently in place?
            switch (placeMode)
            {
                // Edge trace: wasMatched false and the cell in the place gives changed true,
                // active true. Another call in the same cell gives changed false, active true.
                // Leaving the place gives changed true, active false.
                case 0:
                    if (containsCellId(pl, newCellState.cellId))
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
                // Mirrors case 0 with the containment test negated, so in this mode wasMatched
                // records being outside the place.
                case 1: // current cell not part of the place
                    if (!containsCellId(pl, newCellState.cellId))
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
        return context.getString(R.string.rule_cell_description);
    }

    @Override
    public void openEditor(Activity activity, int requestCode, int ruleIndex)
    {
        // The rule itself travels in the extra under Rule.keyword and its list position under
        // RULE_INDEX. The editor's result returns to the calling activity tagged with requestCode.
        Context appContext = activity.getApplicationContext();
        Intent intent = new Intent(appContext, ActivityRuleCell.class);
        intent.putExtra(Rule.keyword, this);
        intent.putExtra("RULE_INDEX", ruleIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void writeTo(Context context, String prefix, FileOutputStream fout) {
        // Emits one line per field, shaped as prefix, keyword, type, index, field name and quoted
        // value. The field names come from string resources, the same ones readFrom compares
        // against.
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

            // place
            newline = entry + " " +
                    context.getString(R.string.rule_place_name) + " \"" +
                    Integer.toString(this.placeId)  + "\"" + '\n';
            fout.write(newline.getBytes());

            // placeMode
            newline = entry + " " +
                    context.getString(R.string.rule_place_mode) + " \"" +
                    Integer.toString(this.placeMode)  + "\"" + '\n';
            fout.write(newline.getBytes());
        }
        catch (Exception ex)
        {
        }
        return;
    }

    @Override
    public void readFrom(Context context, ArrayList<String> tokens) {
        // Accepts only lines split into exactly seven tokens: keyword at position 2, type at 3,
        // rule index at 4, field name at 5 and value at 6. Anything else is ignored without
        // notice.
        if (tokens.size() == 7)
        {
            if (tokens.get(2).equals(Rule.keyword))
            {
                if (tokens.get(3).equals(this.getType()))
                {
                    // A non-numeric index makes Integer.parseInt throw NumberFormatException,
                    // which this method does not catch. Lines for another index are skipped, so
                    // each instance takes only its own fields.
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
                        if (token.equals(context.getString(R.string.rule_place_name)))
                        {
                            // placeId and placeMode are parsed the same way, so a non-numeric
                            // value throws here too. Because each line sets one field, the fields
                            // may arrive in any order.
                            this.placeId = Integer.parseInt(value);
                        }
                        else
                        if (token.equals(context.getString(R.string.rule_place_mode)))
                        {
                            this.placeMode = Integer.parseInt(value);
                        }
                    }
                }
            }
        }
    }
    @Override
    public void copyFrom(Rule ruleSource) {
        // The cast means a source of another Rule subclass throws ClassCastException. wasMatched
        // is not copied, so edge tracking stays with each instance.
        RuleCell rule = (RuleCell) ruleSource;
        this.name = rule.name;
        this.index = rule.index;
        this.active = rule.active;
        this.position = rule.position;
        this.placeMode = rule.placeMode;
        this.placeId  = rule.placeId;
        this.placeInverted = rule.placeInverted;
    }

    @Override
    public int getIconResId() {
        return R.drawable.rule_cell;
    }

    @Override
    public String getStateText(Context context) {
        String ret = "";

        // no place? no cry...
        GlobalData global = (GlobalData) context.getApplicationContext();
        // A missing place leaves the name empty, which selects the generic in/out wording below;
        // otherwise the place name is appended in quotes.
        Place pl = global.getPlaceById(placeId);
        String placename = "";
        if (pl != null)
            placename = pl.name;

        switch (placeMode)
        {
            case 0:
                if (placename.equals(""))
                    ret = context.getString(R.string.rule_cell_in_radio);
                else
                    ret = context.getString(R.string.rule_cell_in_radio_name) + " \"" + placename + "\"";
                break;
            case 1:
                if (placename.equals(""))
                    ret = context.getString(R.string.rule_cell_out_radio);
                else
                    ret = context.getString(R.string.rule_cell_out_radio_name) + " \"" + placename + "\"";
                break;
        }
        return ret;
    }

    @Override
    public String getShortName(Context context) {
        return context.getString(R.string.rule_cell_short);
    }

    @Override
    public void reset()
    {
        // Clears only active. wasMatched keeps its value, so the next evaluate still reports edges
        // against the last match.
        active = false;
    }

    @Override
    public boolean differs(Rule ruleOther)
    {
        // Compares name, active, placeMode and placeId only; index, position and placeInverted do
        // not count. A null name throws NullPointerException.
        RuleCell rule = (RuleCell) ruleOther;
        return (!name.equals(rule.name) ||
                (active != rule.active) ||
                (placeMode != rule.placeMode) ||
                (placeId != rule.placeId));
    }

}
