/*
 * Edits the mode of a RuleAcAdapter through a two-button radio group and returns the edited copy
 * plus its index. onCreate reads the rule and "RULE_INDEX" from the extras, or makes a new rule
 * when there are none. It then copies the rule and checks the button matching its mode. On back or
 * the home item, updateRuleFromSelection writes the checked button into the copy, returnResult
 * attaches it and finish closes the screen.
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
import de.dravilix.perfectprofile.global.rules.RuleAcAdapter;

public class ActivityRuleAcAdapter extends android.support.v7.app.AppCompatActivity
{
    private static final String tag = ActivityRuleAcAdapter.class.getSimpleName();

    private GlobalData	globalData = null;
    /**
     * Stays -1 when the activity starts without extras, and is returned that way.
     */
    private int						ruleIndex = -1;

    private RadioGroup				connectStateGroup = null;

    private RuleAcAdapter			rule = null;
    /**
     * Kept unchanged; all edits go to the copy in rule.
     */
    private RuleAcAdapter			originalRule = null;

    private android.support.v7.app.ActionBar	actionBar = null;

    private void returnResult()
    {
        Intent resultIntent = this.getIntent();
        resultIntent.putExtra(Rule.keyword, rule);
        resultIntent.putExtra("RULE_INDEX", this.ruleIndex);
        this.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * A group with no checked button yields -1, so an untouched rule with no mode returns -1.
     */
    public void updateRuleFromSelection()
    {
        // -1: nothing selected, 0: connected, 1: disconnected
        int mode = -1;

        switch(this.connectStateGroup.getCheckedRadioButtonId())
        {
	    case R.id.rule_ac_in:
                mode = 0;
                break;

	    case R.id.rule_ac_out:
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
        this.setContentView(R.layout.activity_rule_ac);

        // Get instance of global data
        this.globalData = (GlobalData) this.getApplicationContext();

        // Setup UI elements
        this.connectStateGroup = (RadioGroup)this.findViewById(R.id.rule_ac_connectstate);

        // Activate back button in actionbar
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            this.originalRule = (RuleAcAdapter) bundle.getSerializable(Rule.keyword);
            this.ruleIndex = bundle.getInt("RULE_INDEX");
        }
        else
        {
            this.originalRule = new RuleAcAdapter();
        }

        // Copy raw data for change
        this.rule = new RuleAcAdapter(this.originalRule);

        // Any other mode, such as -1, leaves both buttons unchecked.
        switch(this.rule.mode)
        {
            case 0:
                this.connectStateGroup.check(R.id.rule_ac_in);
                break;

            case 1:
                this.connectStateGroup.check(R.id.rule_ac_out);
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
            // The home item takes the back path, so it also returns the rule; super still runs
            // afterwards.
            this.onBackPressed();
            break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
