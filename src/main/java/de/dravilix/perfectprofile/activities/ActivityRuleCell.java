/*
 * Edits a cell-location rule: a place, and whether the rule fires on entering it (0) or leaving it
 * (1). Tapping the PlaceSelection view opens a context menu listing GlobalData.places. Picking an
 * item maps the menu position to that place's id and shows it in the view. Back or home copies the
 * mode and placeSelection.placeId into editedRule and returns it with RULE_INDEX.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleCell;
import de.dravilix.perfectprofile.utils.PlaceSelection;

public class ActivityRuleCell extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
	private final static String TAG = ActivityRuleCell.class.getSimpleName();

	private GlobalData globalData = null;
	/**
	 * Stays -1 without extras; with extras it is read from RULE_INDEX, or 0 if that key is absent.
	 */
	private int ruleIndex = -1;

	private RadioGroup modeGroup = null;
	private PlaceSelection placeSelection = null;

	private RuleCell editedRule = null;
	private RuleCell originalRule = null;

	private android.support.v7.app.ActionBar actionBar = null;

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
		// Get current mode: 0 = enter, 1 = leave.
		int mode = -1;
		// If no radio is checked, placeMode stays -1 and is saved as -1.
		switch (modeGroup.getCheckedRadioButtonId()) {
		case R.id.rule_cell_enter:
			mode = 0;
			break;

		case R.id.rule_cell_leave:
			mode = 1;
			break;
		}
		editedRule.placeMode = mode;
		// The place id is read from the selection view's placeId field, not from editedRule.
		editedRule.placeId = placeSelection.placeId;
	}

	@Override
	public void onBackPressed() {
		saveRule();
		sendResult();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rule_place_name:
			// Opens the menu that onCreateContextMenu builds from globalData.places.
			openContextMenu(placeSelection);
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the place's position in globalData.places when the menu was built. It is
		// turned into the place's own id, so the list must not change in between. Example: item 2
		// becomes places.get(2).id.
		int id = item.getItemId();
		id = globalData.places.get(id).id;
		placeSelection.showPlace(id, getApplicationContext());
		return true;
	}
	
	/**
	 * onCreate Event. Create all GUI elements and determine in which mode the
	 * activity was started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_cell);

		globalData = (GlobalData) getApplicationContext();

		// Get and activate all GUI elements.
		modeGroup = (RadioGroup) findViewById(R.id.rule_cell_mode);
		
		placeSelection = (PlaceSelection) findViewById(R.id.rule_place_name);
		placeSelection.setOnClickListener(this);
		// Registration is needed for openContextMenu in onClick to show anything.
		registerForContextMenu(placeSelection);		

		// Setup Action Bar.
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Determine, if we are in edit or add mode.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			originalRule = (RuleCell) extras
					.getSerializable(Rule.keyword);
			ruleIndex = extras.getInt("RULE_INDEX");
		} else {
			originalRule = new RuleCell();
		}
		editedRule = new RuleCell(originalRule);

		// Activate GUI elements.
		placeSelection.showPlace(editedRule.placeId, getApplicationContext());
		
		// Values other than 0 and 1 leave both radios unchecked.
		switch (editedRule.placeMode) {
		case 0:
			modeGroup.check(R.id.rule_cell_enter);
			break;

		case 1:
			modeGroup.check(R.id.rule_cell_leave);
			break;

		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only placeSelection is registered, so the view is not checked. An empty places list
		// gives a menu with just this header.
		menu.setHeaderTitle(getString(R.string.rule_cell_contextmenu_title));
		
		// add each place as menu item
		for (int i = 0; i < globalData.places.size(); i++) {
			Place place = globalData.places.get(i);
			// itemid = position in GlobalData.places, groupid = view id
			menu.add(v.getId(), i, i, place.name);
		}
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
