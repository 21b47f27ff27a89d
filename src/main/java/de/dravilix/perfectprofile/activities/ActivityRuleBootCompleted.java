/*
 * Edit screen for a boot-completed rule, which has no form fields. onCreate takes the rule from
 * the launching intent, or makes a new one, and copies it into editedRule. Back or the home item
 * returns that copy unchanged, with RULE_INDEX, through sendResult; saveRule runs first but does
 * nothing.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleBootCompleted;

public class ActivityRuleBootCompleted extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	private final static String TAG = ActivityRuleBootCompleted.class
			.getSimpleName();

	private GlobalData globalData = null;
	/**
	 * Stays -1 without extras; with extras it is read from RULE_INDEX, and getInt gives 0 if that
	 * key is absent.
	 */
	private int ruleIndex = -1;

	private RuleBootCompleted editedRule = null;
	private RuleBootCompleted originalRule = null;

	private android.support.v7.app.ActionBar actionBar = null;

	/**
	 * Indicate that the activity is finished. Send all necessary information
	 * back to the caller.
	 */
	private void sendResult() {
		// The launching intent is reused as the result, so its extras go back along with the rule.
		Intent intent = getIntent();
		intent.putExtra(Rule.keyword, editedRule);
		intent.putExtra("RULE_INDEX", ruleIndex);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Saves the current rule.
	 */
	public void saveRule(){
		// empty
	}

	@Override
	public void onBackPressed() {
		// setResult inside sendResult must run before finish, or the caller gets no result.
		saveRule();
		sendResult();
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// empty
	}

	/**
	 * onCreate Event. Create all GUI elements and determine in which mode the
	 * activity was started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_boot);

		globalData = (GlobalData) getApplicationContext();

		// Setup Action Bar.
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Determine, if we are in edit or add mode.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			originalRule = (RuleBootCompleted) extras
					.getSerializable(Rule.keyword);
			ruleIndex = extras.getInt("RULE_INDEX");
		} else {
			originalRule = new RuleBootCompleted();
		}
		// The copy keeps originalRule exactly as received; only editedRule is returned.
		editedRule = new RuleBootCompleted(originalRule);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home item takes the same path as back, so it also returns the rule.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
