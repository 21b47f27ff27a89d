/*
 * Edits the on/off mode of a RuleAirplane through a radio group and returns the edited copy plus
 * its index. onCreate takes the rule and "RULE_INDEX" from the extras, or builds a new rule when
 * there are none. It copies the rule and checks the button for its mode. On back or the home item,
 * updateRuleFromSelection stores the checked button in the copy, then returnResult and finish hand
 * it back.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleAirplane;

public class ActivityRuleAirplane extends android.support.v7.app.AppCompatActivity
{
    private static final String tag = ActivityRuleAirplane.class.getSimpleName();

    private GlobalData	globalData = null;
    /**
     * Stays -1 without extras and is returned that way.
     */
    private int						ruleIndex = -1;

    private RadioGroup				stateGroup = null;

    private RuleAirplane	rule = null;
    /**
     * Never modified here; edits go to the copy in rule.
     */
    private RuleAirplane	originalRule = null;

    private android.support.v7.app.ActionBar	actionBar = null;

    private void returnResult()
    {
        Intent resultIntent = this.getIntent();
        resultIntent.putExtra(Rule.keyword, this.rule);
        resultIntent.putExtra("RULE_INDEX", this.ruleIndex);
        this.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * With no button checked the rule gets -1, so a rule left unset stays unset.
     */
    public void updateRuleFromSelection()
    {
        // -1: nothing selected, 0: on, 1: off
        int mode = -1;

        switch(this.stateGroup.getCheckedRadioButtonId())
        {
	    case R.id.rule_airplane_on:
                mode = 0;
                break;

	    case R.id.rule_airplane_off:
                mode = 1;
                break;
        }

        this.rule.mode = mode;
    }

    @Override
    public void onBackPressed()
    {
        this.updateRuleFromSelection();

        this.returnResult();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rule_airplane);

        // Get instance of global data
        this.globalData = (GlobalData) this.getApplicationContext();

        // Setup UI elements
        this.stateGroup = (RadioGroup)this.findViewById(R.id.rule_airplane_state);

        // Activate back button in actionbar
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            this.originalRule = (RuleAirplane) bundle.getSerializable(Rule.keyword);
            this.ruleIndex = bundle.getInt("RULE_INDEX");
        }
        else
        {
            this.originalRule = new RuleAirplane();
        }

        // Copy raw data for change
        this.rule = new RuleAirplane(this.originalRule);

        // Any other mode, for example -1, leaves the group with no button checked.
        switch(this.rule.mode)
        {
            case 0:
                this.stateGroup.check(R.id.rule_airplane_on);
                break;

            case 1:
                this.stateGroup.check(R.id.rule_airplane_off);
                break;
        }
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
            // The home item reuses the back path and returns the rule; super still runs
            // afterwards.
            this.onBackPressed();
            break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
