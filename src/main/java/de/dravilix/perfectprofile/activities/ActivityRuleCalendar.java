/*
 * Edits a calendar rule: a mode (0 for all events, 1 for a special title, 2 for a title substring)
 * and a title text. onCreate copies the rule from the intent, or a new one, into editedRule, fills
 * the title and checks the matching radio. The radio listener enables the title field only for
 * modes 1 and 2. Back or home runs saveRule, then sendResult, so the caller gets the updated rule
 * and RULE_INDEX.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleCalendar;

public class ActivityRuleCalendar extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	private final static String TAG = ActivityRuleCalendar.class.getSimpleName();

	private GlobalData globalData = null;
	/**
	 * Stays -1 without extras; with extras it comes from RULE_INDEX, or 0 if that key is absent.
	 */
	private int ruleIndex = -1;

	private RadioGroup modeGroup = null;
	private RadioButton allRadio = null;
	private RadioButton specialRadio = null;
	private RadioButton substringRadio = null;
	private EditText titleEdit = null;

	private RuleCalendar editedRule = null;
	private RuleCalendar originalRule = null;

	private android.support.v7.app.ActionBar actionBar = null;

	/**
	 * The title is only used by the special and substring modes, so it is disabled for mode 0.
	 */
	private void setTitleEnabled(boolean enabled) {
		titleEdit.setEnabled(enabled);
	}

	/**
	 * Indicate that the activity is finished. Send all necessary information
	 * back to the caller.
	 */
	private void sendResult() {
		Intent intent = getIntent();
		intent.putExtra(Rule.keyword, editedRule);
		intent.putExtra("RULE_INDEX", ruleIndex);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Saves the current rule.
	 */
	public void saveRule(){
		// Get current mode: 0 = all, 1 = special, 2 = substring.
		int mode = -1;
		// If no radio is checked, mode stays -1 and is saved as -1.
		switch (modeGroup.getCheckedRadioButtonId()) {
		case R.id.rule_calendar_radio_all:
			mode = 0;
			break;

		case R.id.rule_calendar_radio_special:
			mode = 1;
			break;
			
		case R.id.rule_calendar_radio_substring:
			mode = 2;
			break;
		}
		editedRule.mode = mode;
		// The title is saved in every mode, even mode 0 where the field is disabled.
		editedRule.title = titleEdit.getText().toString();
	}

	@Override
	public void onBackPressed() {
		saveRule();
		sendResult();
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the unchecked event of the previous one is ignored,
		// so the field follows the final selection.
		switch (buttonView.getId()) {
		case R.id.rule_calendar_radio_all:
			if (isChecked) {
				setTitleEnabled(false);
			}
			break;
		case R.id.rule_calendar_radio_special:
		case R.id.rule_calendar_radio_substring:
			if (isChecked) {
				setTitleEnabled(true);
			}
			break;
	}
	}
	
	/**
	 * onCreate Event. Create all GUI elements and determine in which mode the
	 * activity was started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_calendar);

		globalData = (GlobalData) getApplicationContext();

		// Get and activate all GUI elements.
		modeGroup = (RadioGroup) findViewById(R.id.rule_calendar_mode);
		titleEdit = (EditText) findViewById(R.id.rule_calendar_title);

		allRadio = (RadioButton) findViewById (R.id.rule_calendar_radio_all);
		specialRadio = (RadioButton) findViewById (R.id.rule_calendar_radio_special);
		substringRadio = (RadioButton) findViewById (R.id.rule_calendar_radio_substring);
		
		// Attached before modeGroup.check in onCreate, so loading the stored mode also sets the
		// title field's state.
		allRadio.setOnCheckedChangeListener(this);
		specialRadio.setOnCheckedChangeListener(this);
		substringRadio.setOnCheckedChangeListener(this);
		
		// Setup Action Bar.
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Determine, if we are in edit or add mode.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			originalRule = (RuleCalendar) extras
					.getSerializable(Rule.keyword);
			ruleIndex = extras.getInt("RULE_INDEX");
		} else {
			originalRule = new RuleCalendar();
		}
		// Working copy; originalRule stays as received.
		editedRule = new RuleCalendar(originalRule);

		// Activate GUI elements.
		titleEdit.setText(editedRule.title);

		// Values other than 0, 1 and 2 leave no radio checked.
		switch (editedRule.mode) {
		case 0:
			modeGroup.check(R.id.rule_calendar_radio_all);
			break;

		case 1:
			modeGroup.check(R.id.rule_calendar_radio_special);
			break;
		
		case 2:
			modeGroup.check(R.id.rule_calendar_radio_substring);
			break;
		}
		
		// Also covers the unchecked case: the id is then -1, which matches neither button, so the
		// title starts disabled.
		setTitleEnabled (	modeGroup.getCheckedRadioButtonId() == R.id.rule_calendar_radio_special ||
							modeGroup.getCheckedRadioButtonId() == R.id.rule_calendar_radio_substring );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home takes the same path as back, so it also saves and returns the rule.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
