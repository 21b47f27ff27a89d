/*
 * Edits the minimum and maximum battery level of a RuleBattery with two IntegerSelection widgets,
 * then returns the edited copy plus its index. onCreate sets the widgets to 0 and 100, then
 * overwrites them with the values of the rule from the extras or of a new rule. Back first checks
 * that the maximum is not below the minimum. Only then does it write both values into the copy,
 * set the result and finish.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleBattery;
import de.dravilix.perfectprofile.utils.elements.IntegerSelection;

public class ActivityRuleBattery extends android.support.v7.app.AppCompatActivity
{
    private static final String tag = ActivityRuleBattery.class.getSimpleName();

    private GlobalData	globalData = null;
    private int						ruleIndex = -1;

    private IntegerSelection		minSelection = null;
    private IntegerSelection		maxSelection = null;

    private RuleBattery		rule = null;
    private RuleBattery		originalRule = null;

    private android.support.v7.app.ActionBar	actionBar = null;

    private void returnResult()
    {
        Intent resultIntent = this.getIntent();
        resultIntent.putExtra(Rule.keyword, this.rule);
        resultIntent.putExtra("RULE_INDEX", this.ruleIndex);
        this.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * Reads the widgets without checking them; onBackPressed is the only caller shown, and it
     * checks the range first.
     */
    public void updateRuleFromInputs()
    {
        this.rule.maxLevel = this.maxSelection.getValue();
        this.rule.minLevel = this.minSelection.getValue();
    }

    @Override
    public void onBackPressed()
    {
        // Equal bounds pass, for example min 50 and max 50. Min 80 with max 20 shows the toast and
        // keeps the screen open with no result set, so back does nothing until the range is fixed.
        if(this.maxSelection.getValue() < this.minSelection.getValue())
        {
            CharSequence text = this.getString(R.string.rule_battery_range_error);
            Toast toast = Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();
        }
        else
        {
            this.updateRuleFromInputs();

            this.returnResult();
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rule_battery);

        // Get instance of global data
        this.globalData = (GlobalData) this.getApplicationContext();

        // Setup UI elements
        this.minSelection = (IntegerSelection)findViewById(R.id.rule_batt_min);
        // Starting values, replaced below by the rule's own levels.
        this.minSelection.setValue(0);

        this.maxSelection = (IntegerSelection)findViewById(R.id.rule_batt_max);
        this.maxSelection.setValue(100);


        // Activate back button in actionbar
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            this.originalRule = (RuleBattery) bundle.getSerializable(Rule.keyword);
            // ruleIndex stays -1 when there are no extras.
            this.ruleIndex = bundle.getInt("RULE_INDEX");
        }
        else
        {
            this.originalRule = new RuleBattery();
        }

        // Copy raw data for change
        this.rule = new RuleBattery(this.originalRule);

        // Update UI elements with current values
        this.maxSelection.setValue(this.rule.maxLevel);
        this.minSelection.setValue(this.rule.minLevel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
	    case android.R.id.home:
            {
            // The range check also applies here: if it fails, the screen stays open and super
            // still runs.
            this.onBackPressed();
            break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
