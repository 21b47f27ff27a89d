/*
 * Lets the user edit a velocity rule handed over in the launching intent, along with the rule's
 * index in the caller's list. onCreate works on a copy of that rule and loads its speed and
 * direction into the widgets. The widgets hold all edits until the user leaves with back or the
 * action bar's home button. At that point applyInputToRule writes them into the copy, and
 * returnResult puts the copy and the unchanged index back on the same intent with RESULT_OK before
 * finish.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleVelocity;
import de.dravilix.perfectprofile.utils.elements.IntegerSelection;

public class ActivityRuleVelocity
	extends android.support.v7.app.AppCompatActivity
{
	// Main variables
	private static final String TAG = ActivityRuleVelocity.class.getSimpleName();
	private GlobalData globalData = null;
	/**
	 * Passed back to the caller unchanged so it knows which rule was edited; stays -1 when the
	 * intent carries no extras.
	 */
	private int ruleIndex = -1;

	/* UI components */
	private RadioGroup modeGroup = null;
	private IntegerSelection valueSelection = null;

	private RuleVelocity originalRule = null;
	private RuleVelocity editedRule = null;
	private android.support.v7.app.ActionBar actionBar = null;


	//
	// Class methods
	//

	private void returnResult()
	{
		Intent returnIntent = getIntent();
		returnIntent.putExtra(Rule.keyword, editedRule);
		returnIntent.putExtra("RULE_INDEX", ruleIndex);
		setResult(RESULT_OK, returnIntent);
	}

	/**
	 * Turns the checked radio button into the rule's mode (faster is 0, slower is 1) and takes the
	 * speed from the integer picker. If neither button is checked, mode stays -1 and is stored
	 * that way.
	 */
	public void applyInputToRule()
	{
		int mode = -1;
		switch (modeGroup.getCheckedRadioButtonId())
		{
			case R.id.rule_velocity_faster_radio:
				mode = 0;
				break;

			case R.id.rule_velocity_slower_radio:
				mode = 1;
				break;
		}

		editedRule.mode = mode;
		editedRule.speed = valueSelection.getValue();
	}


	//
	// Global Overrides
	//

	@Override
	public void onBackPressed()
	{
		// Transfer the user input
		applyInputToRule();

		// Set result and close
		returnResult();
		// The result is set before finishing because the caller only receives what was set before
		// the activity closes.
		super.finish();
	}


	//
	// Override for Lifecycle management
	//

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_velocity);

		globalData = (GlobalData)getApplicationContext();

		// get user interface components
		modeGroup = (RadioGroup)findViewById(R.id.rule_velocity_state);
		valueSelection = (IntegerSelection)findViewById(R.id.rule_velocity_value);

		// set ActionBar actions
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Extract the intent parameters
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			originalRule = (RuleVelocity)extras.getSerializable(Rule.keyword);
			// Bundle.getInt gives 0 when the key is absent, so a bundle that holds the rule but no
			// index reports index 0, not -1.
			ruleIndex = extras.getInt("RULE_INDEX");
		}
		else
			originalRule = new RuleVelocity();

		// Create a copy of the data to handle the input
		editedRule = new RuleVelocity(originalRule);

		// Set the default values
		valueSelection.setValue((int)editedRule.speed);

		// Only modes 0 and 1 check a button; any other value leaves the group unchecked, which
		// applyInputToRule later writes back as -1.
		switch (editedRule.mode)
		{
			case 0:
				modeGroup.check(R.id.rule_velocity_faster_radio);
				break;

			case 1:
				modeGroup.check(R.id.rule_velocity_slower_radio);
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
		switch (item.getItemId())
		{
			// Respond to the action bar's "Up" button
			case android.R.id.home:
				// Up is routed through onBackPressed, so leaving via the action bar also saves the
				// edits and sets the result.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
