/*
 * Shows the rule list and keeps it in step with edits made on other screens and with the shared
 * rule data held in GlobalData. Adding, editing and the per-rule popup menu each go out through an
 * intent with a request code, and their results come back to the single result dispatcher, which
 * switches on that code. The popup returns only the chosen entry, so the rule it applies to is
 * remembered in selectedRule and selectedIndex before the popup opens. After a change the usual
 * sequence is: re-apply the rules if the settings ask for it, call refreshRules (sort, update the
 * adapter, reschedule alarms), then recompute the rule flags and start the monitor service if any
 * flag is set. Deletion with confirmation hands over to RuleDeleteConfirmListener through
 * pendingDeleteIndex.
 */
package de.dravilix.perfectprofile.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.LinearLayout;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityPopup;
import de.dravilix.perfectprofile.activities.ActivityRuleCollection;
import de.dravilix.perfectprofile.adapters.LabeledValue;
import de.dravilix.perfectprofile.adapters.RuleAdapter;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleCollection;

import java.util.ArrayList;

public class RulesFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = RulesFragment.class.getSimpleName();

	/**
	 * Position of the rule the confirmation dialog would delete; -1 means nothing is pending.
	 * RuleDeleteConfirmListener reads it and resets it, which is why it is not private.
	 */
	int						pendingDeleteIndex	= -1;

	/**
	 * Null until the view-building method runs, so every method that uses it depends on that
	 * method having run first; the listener classes reach the rule list through it.
	 */
	GlobalData				app					= null;
	private LinearLayout	rootView			= null;
	private Button			upgradeButton		= null;
	private RuleCollection	newRule				= null;
	private MenuItem		powerItem			= null;
	private RecyclerView	ruleList			= null;

	private RuleAdapter		ruleAdapter			= null;

	/**
	 * Set by showContextMenu and read when the popup result (request 12345) arrives, because that
	 * result carries only the entry number, not the rule.
	 */
	private RuleCollection	selectedRule		= null;
	private int				selectedIndex		= -1;


	/**
	 * Matches the same action string that RulesUpdateReceiver checks, so only rule updates reach
	 * refreshRules.
	 */
	public IntentFilter rulesUpdateFilter = new IntentFilter("RULES_UPDATE");

	/**
	 * One receiver per fragment: registered in onResume() and unregistered in onPause(), so those two calls
	 * must stay paired.
	 */
	private BroadcastReceiver rulesUpdateReceiver = new RulesUpdateReceiver(this);


	/** Display the power state with a fitting android label and icon.
	 * 
	 * @param item The item to update.
	 */
	private void updatePowerItem(MenuItem item) {

		// Title and icon both follow settings.active, so the action bar item always shows the
		// current power state.
		if (app.settings.active) {
			item.setTitle(R.string.menu_power_is_on);
			item.setIcon(R.drawable.actionbar_enable);
		} else {
			item.setTitle(R.string.menu_power_is_off);
			item.setIcon(R.drawable.actionbar_disable);
		}
		
	}

	/** Remove the upgrade button from the view hierarchy.
	 */
	public void removeUpgradeButton() {

		// The button is removed only for the full version; setting the field to null afterwards
		// makes later calls, such as the one from onResume(), do nothing.
		if ((app.licence.isActivated()) && (upgradeButton != null)) {
			((ViewManager) upgradeButton.getParent()).removeView(upgradeButton);
			upgradeButton = null;
		}

	}


	/** Force the adapter to show the latest set of rule manipulations.
	 */
	public void refreshRules() {
		
		// A null list means the view has not been built yet, so nothing is refreshed. Sorting
		// happens before the adapter gets the list so it shows the new order, and the alarms are
		// rescheduled because the rule set has changed.
		if (ruleList != null) {
			app.sortRules();
			ruleAdapter.setItems(app.rules);
			app.rescheduleAlarms();
		}
		
	}

	/**
	 * The popup's result can reach a fragment rebuilt meanwhile, e.g. after a rotation, so the
	 * selection is kept in the saved state and looked up again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList rules = ((GlobalData) getActivity().getApplicationContext()).rules;
		if (savedInstanceState != null) selectedIndex = savedInstanceState.getInt("RULE_SELECTED_ELEMENT", -1);
		if (selectedIndex > -1 && selectedIndex < rules.size()) selectedRule = (RuleCollection) rules.get(selectedIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("RULE_SELECTED_ELEMENT", selectedIndex);
	}

	/**
	 * Inflates the layout, wires the list with a linear layout manager and an adapter over
	 * app.rules, and hooks the upgrade button to onClick; app is set before the adapter is built
	 * because the adapter takes app.rules.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Connect with layout file.
		rootView = (LinearLayout) inflater.inflate(R.layout.fragment_rules, container, false);
		
		// Connect with application context.
		app = (GlobalData) getActivity().getApplicationContext();

		// Connect with list view.
		ruleList = (RecyclerView) rootView.findViewById(R.id.rule_list);
		// The RecyclerView's own size does not depend on its contents, which lets it skip relayout
		// of itself when items change.
		ruleList.setHasFixedSize(true);

		upgradeButton = (Button) rootView.findViewById(R.id.button_upgrade);
		upgradeButton.setOnClickListener(this);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		ruleList.setLayoutManager(mLayoutManager);
			
		ruleAdapter = new RuleAdapter(getActivity().getApplicationContext(), this, app.rules);
		ruleList.setAdapter(ruleAdapter);

		// We have a menu, so indicate that.
		setHasOptionsMenu(true);

		// Done straight after inflating so full-version users never see the upgrade button.
		removeUpgradeButton();

		return rootView;
		
	}

	/**
	 * Request codes match the launches in this class: 5 is an edited rule, 6 is a new rule, 12345
	 * is the popup menu choice; any other code is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {

		// Code for the context menu option "edit rule"
		case 5: {
			// The edited rule's position is read from the result extras, not from selectedIndex,
			// and its content is copied into the object already in the list instead of replacing
			// it.
			if (resultCode == Activity.RESULT_OK) {
				
				// Take over the result of editing a specific rule.

				Bundle extras = data.getExtras();
				
				// Position of the rule to be edited.
				int position = extras.getInt("RULE_SELECTED_ELEMENT");
				
				// Get the rule to be edited. 
				RuleCollection rule = ruleAdapter.getRule(position);
				
				// Content of the edited rule.
				RuleCollection editedRule = (RuleCollection) extras.getSerializable(RuleCollection.KEYWORD);	

				// Copy the rule content back to the original object.
				rule.copyFrom(editedRule);
				
				// Deactivate the rule.
				rule.deactivate();
				
				// Reapply the rules if configured.
				if (app.settings.checkRuleAsap) {
					app.applyRules(getActivity().getApplicationContext(), -1, null, false);
						
				}
				
				// Rebuild the list on the screen.
				refreshRules();
				
				// Refresh the rule flags and start the monitor service if needed.
				app.updateRuleFlags();
				// The monitor service is only started here, never stopped, and only when at least
				// one of the four flags is set after updateRuleFlags.
				if (app.placeActive || app.cellRuleActive || app.brightnessRuleActive || app.velocityRuleActive) {	
					app.startMonitorService();
				}

			}
			break;
		}
			
			
			
		// Code for the rule work flow launched from the action bar.
		case 6: {

			
			// Add a new rule to the list.
			
			if (resultCode == Activity.RESULT_OK) {
				
				Bundle extras = data.getExtras();
				
				// Rule to be appended.
				newRule = (RuleCollection) extras.getSerializable(RuleCollection.KEYWORD);
				// The new rule is handed to app.addRule; refreshRules then sorts it into place
				// among the others.
				app.addRule(newRule);
		
				// Reapply the rules if configured.
				if (app.settings.checkRuleAsap) {
					app.applyRules(getActivity().getApplicationContext(), -1, null, false);
						
				}
			
				// Rebuild the list on the screen.
				refreshRules();
				
				// Refresh the rule flags and start the monitor service if needed.
				app.updateRuleFlags();
				if (app.placeActive || app.cellRuleActive || app.brightnessRuleActive || app.velocityRuleActive) {	
					app.startMonitorService();
				}
				
			}

			break;
		}
		


		// Code for the rule popup menu.
		case 12345: {

			if (resultCode == Activity.RESULT_OK) {
				
				Bundle extras = data.getExtras();
				if (extras != null) {
					
					// The default of -1 covers a missing entry, so nothing happens. Values 0 to 3
					// follow the order of entries built in showContextMenu: edit, delete, move up,
					// move down.
					int selection = extras.getInt("EXTRA_SELECTED", -1);
					if (selection > -1) {
						
						// Act on the selected menu entry.
						switch (selection) {
						
						// Edit rule
						case 0: {

							// Prepare the activity launch.
							Intent intent = new Intent(getActivity().getApplicationContext(), 
									ActivityRuleCollection.class);
	
							// Attach the data collection to the activity initial package.
							intent.putExtra(RuleCollection.KEYWORD, selectedRule);
	
							// Attach the rule position in the list.
							intent.putExtra("RULE_SELECTED_ELEMENT", selectedIndex);
	
							// Tell the dialog to open in edit mode.
							intent.putExtra("RULE_EDIT", true);
	
							// Launch activity and wait for the result.
							startActivityForResult(intent, 5);
							break;
						}
						
						// Remove rule.
						case 1: {
							
							// With confirmation on, removal is deferred to RuleDeleteConfirmListener
							// through pendingDeleteIndex; with it off, the rule is removed at once
							// and the list refreshed.
							if (app.settings.deleteConfirmation) {

								// Show a modal alert to confirm the delete.

								// Start dialog builder.
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
			
								// Set the message.
								String text1 = this.getString(R.string.frag_rules_confirmation_text1);
								String text2 = this.getString(R.string.frag_rules_confirmation_text2);
								// For a rule named Home the message reads text1 + " \"Home\" " +
								// text2.
								builder.setMessage(text1 + " \"" + selectedRule.name + "\" " + text2);
								
								// Set the properties.
								builder.setCancelable(true);
			
								// Bind two buttons to the dialog builder.
								String yes = this.getString(R.string.dialog_confirmation_yes);
								builder.setPositiveButton(yes, new RuleDeleteConfirmListener(this));
			
								String no =  this.getString(R.string.dialog_confirmation_no); 
								builder.setNegativeButton(no, new RuleDeleteCancelListener(this));
								
								// Tell the delete listener what to delete.
								pendingDeleteIndex = selectedIndex;
			
								// Create and show the confirmation dialog.
								builder.create().show();
								
							} else {
								
								// If delete confirmation is switched off. 

								// Remove rule from list.
								app.rules.remove(selectedIndex);
		
								// Rebuild the list on the screen.
								refreshRules();
								
							}
							
							break;
						}
						
						// Move rule up
						case 2: {
							
							// Moving up needs a rule above: index 0 is rejected. The list entries
							// are not swapped; the priorities are exchanged and the sort in
							// refreshRules puts the rules in their new order, e.g. priorities 3
							// and 5 become 5 and 3.
							if ((ruleAdapter.getItemCount() >= 2) && (selectedIndex > 0)) {
								
								// Get references to the source rules.
								RuleCollection currentRule = ruleAdapter.getRule(selectedIndex);
								RuleCollection otherRule = ruleAdapter.getRule(selectedIndex-1);
								
								// Swap the priorities to have the desired results.
								int temp = currentRule.priority;
								currentRule.priority = otherRule.priority;
								otherRule.priority = temp;
								
								// Show the changed list to the user.
								refreshRules();
								
								// Reapply the rules if configured.
								if (app.settings.checkRuleAsap) {
									app.applyRules(getActivity().getApplicationContext(), -1, null, false);
										
								}
							}
							
							break;
						}
						
						// Move rule down
						case 3: {
							
							// Moving down needs a rule below: with four rules, index 3 is the last
							// and is rejected.
							if ((ruleAdapter.getItemCount() >= 2) && (selectedIndex < (ruleAdapter.getItemCount()-1))) {
								
								// Get references to the source rules.
								RuleCollection currentRule = ruleAdapter.getRule(selectedIndex);
								RuleCollection otherRule = ruleAdapter.getRule(selectedIndex+1);
								
								// Swap the priorities to have the desired results.
								int temp = currentRule.priority;
								currentRule.priority = otherRule.priority;
								otherRule.priority = temp;
								
								// Show the changed list to the user.
								refreshRules();
								
								// Reapply the rules if configured.
								if (app.settings.checkRuleAsap) {
									app.applyRules(getActivity().getApplicationContext(), -1, null, false);
										
								}
							}
							
							break;
						}
							
						}
					}
				}
	
			}
			break;
		}


		default:
			
			break;
			
		}
		
	}

	/**
	 * Keeps the power item so the action bar click handler can update its title and icon later;
	 * that handler depends on this having run first.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		powerItem = menu.findItem(R.id.action_power);
		updatePowerItem(powerItem);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.actionbar_fragment_rules, menu);
		
		// Setup action bar 
		for (int i=0; i< menu.size(); i++) {
			// Every item is forced into the action bar, whatever the menu resource says.
			menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
	}

	/** Toggle the switch of a rule at runtime.
	 */
	public void toggleRule(RuleCollection rule) {
		
		// Switch the rule automatically deactivates.
		rule.deactivate();
		
		// The rule is deactivated first in both branches, then disabled if its profile activity is
		// on, otherwise enabled.
		if (rule.getProfileActivity() == true) {
			
			// Toggle from on to off.
			
			rule.disable(getActivity().getApplicationContext());

			// Reapply the rules if configured.
			if (app.settings.checkRuleAsap) {
				app.applyRules(getActivity().getApplicationContext(), -1, null, false);
					
			}
	

		} else {
			
			// Toggle from off to on.

			rule.enable(getActivity().getApplicationContext());

			// Reapply the rules if configured.
			if (app.settings.checkRuleAsap) {
				app.applyRules(getActivity().getApplicationContext(), -1, null, false);
					
			}

		}
		
		// Refresh the rule list in the screen.
		refreshRules();
		app.updateRuleFlags();
		if (app.placeActive || app.cellRuleActive || app.brightnessRuleActive || app.velocityRuleActive) {	
			app.startMonitorService();
		}

	}

	/** Open the context menu for the clicked rule.
	 */
	public void showContextMenu(RuleCollection rule, int index) {

		// Save the selected item.
		selectedRule = rule;
		// Kept for the popup result, which reports only which entry was picked.
		selectedIndex = index;

		// The order of these four entries defines the selection numbers 0 to 3 handled in the
		// result dispatcher.
		ArrayList<LabeledValue> list = new ArrayList<LabeledValue>();
		list.add(new LabeledValue(app.getString(R.string.frag_rules_contextmenu_edit), R.drawable.cardview_settings));
		list.add(new LabeledValue(app.getString(R.string.frag_rules_contextmenu_delete), R.drawable.cardview_delete));
		list.add(new LabeledValue(app.getString(R.string.frag_profile_contextmenu_up), R.drawable.cardview_up));
		list.add(new LabeledValue(app.getString(R.string.frag_profile_contextmenu_down), R.drawable.cardview_down));
				
		Intent intent = new Intent(app, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", list);
		intent.putExtra("EXTRA_TITLE", selectedRule.name);
		startActivityForResult(intent, 12345);
	}

	/** Act on the results of the items selected from the action bar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Starts the rule editor with an empty RuleCollection; the finished rule comes back under
		// request code 6.
		case R.id.action_add: {
			
			Intent intent = new Intent(getActivity().getApplicationContext(), ActivityRuleCollection.class);

			RuleCollection emptyRule = new RuleCollection();
			intent.putExtra(RuleCollection.KEYWORD, emptyRule);

			startActivityForResult(intent, 6);
			
			break;
		}
		
		case R.id.action_settings: {
	
			app.openSettings(getActivity());
			
			break;
		}
						
		case R.id.action_power: 
			
			// The item is updated after the toggle so its title and icon show the new state;
			// powerItem must already have been stored by onPrepareOptionsMenu(Menu).
			app.togglePower();
			updatePowerItem(powerItem);
			break;
					
			
		}		

		// The superclass result is returned for every item, including those handled here.
		return super.onOptionsItemSelected(item);
		
	}

	/**
	 * Registers the rules receiver and rebuilds the list every time this runs, so changes made
	 * elsewhere in the meantime are shown.
	 */
	@Override
	public void onResume() {

		super.onResume();

		// Start broadcast receiver.
		getActivity().registerReceiver(rulesUpdateReceiver, rulesUpdateFilter);

		// Show the current local list.
		refreshRules();
		
		removeUpgradeButton();
		
	}

	/**
	 * Unregisters before calling the superclass; Android throws IllegalArgumentException if a
	 * receiver that is not registered is unregistered, so this relies on onResume() having run.
	 */
	@Override
	public void onPause() {

		// Stop broadcast receiver.
		getActivity().unregisterReceiver(rulesUpdateReceiver);
		
		super.onPause();
		
	}

	/**
	 * Persists the configuration after cleaning up widget mappings, so the saved state reflects
	 * the rule edits made on this screen.
	 */
	@Override
	public void onStop() {

		super.onStop();
		
		app.cleanupWidgetMappings(true);
		app.saveConfiguration();
		
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		// Only the upgrade button is handled; it opens the billing flow. Other views fall through
		// to the default case.
		case R.id.button_upgrade: {
			
			app.openBilling(getActivity());
			
			break;
		}
		
		default: {
			break;
		}
		
		}
		
	}

}
