/*
 * Shows the protocol entries held in GlobalData and refreshes the list when a PROTOCOL_UPDATE
 * broadcast arrives or onResume() runs. It shares the power toggle, settings and upgrade-button handling
 * with ProfileFragment but has no context menu or child-activity results. Its own menu action
 * clears all protocol entries. globalData is assigned in onCreateView(LayoutInflater, ViewGroup, Bundle),
 * which every other method relies on.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.BroadcastReceiver;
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
import de.dravilix.perfectprofile.adapters.ProtocolAdapter;
import de.dravilix.perfectprofile.global.GlobalData;

public class ProtocolFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = ProtocolFragment.class.getSimpleName();

	/* members */

	private RecyclerView protocolList = null;
	private ProtocolAdapter protocolAdapter = null;
	private GlobalData globalData = null;
	private LinearLayout rootLayout = null;
	private Button upgradeButton = null;
	/**
	 * Saved from onPrepareOptionsMenu(Menu) so onOptionsItemSelected(MenuItem) can retitle it after togglePower.
	 */
	private MenuItem powerMenuItem = null;

	/* broadcast receiver(s) */

	public IntentFilter protocolUpdateFilter = new IntentFilter("PROTOCOL_UPDATE");
	/**
	 * Registered in onResume() and unregistered in onPause(), with a filter that matches only PROTOCOL_UPDATE.
	 */
	public BroadcastReceiver protocolUpdateReceiver = new ProtocolUpdateReceiver(this);

	//----------------------------------------------------------------------------------------------

	// update power icon
	private void updatePowerItem(MenuItem item) {
		if (globalData.settings.active) {
			item.setTitle(R.string.menu_power_is_on);
			item.setIcon(R.drawable.actionbar_enable);
		} else {
			item.setTitle(R.string.menu_power_is_off);
			item.setIcon(R.drawable.actionbar_disable);
		}
	}

	// remove upgrade button for the full version
	public void refreshUpgradeButton() {
		// Unlike ProfileFragment, no rate prompt follows; nulling the field keeps a second call
		// from removing the button again.
		if (globalData.licence.isActivated() && upgradeButton != null) {
			ViewManager tmpManager = (ViewManager) upgradeButton.getParent();
			tmpManager.removeView(upgradeButton);
			upgradeButton = null;
		}
	}

	// refresh protocol list with new data
	public void refreshProtocolList() {

		// refresh ui
		if (protocolList != null) {
			// protocolList is null until the view is built, and the adapter is created together
			// with it.
			protocolAdapter.setItems(globalData.protocolEntries);
		}
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_protocol, container, false);

		// Assigned before the adapter and refreshUpgradeButton, which both read it.
		globalData = (GlobalData) getActivity().getApplicationContext();

		protocolList = (RecyclerView) rootLayout.findViewById(R.id.protocol_list);
		protocolList.setHasFixedSize(true);

		// upgrade button
		upgradeButton = (Button) rootLayout.findViewById(R.id.button_upgrade);
		upgradeButton.setOnClickListener(this);

		// listview manager
		LinearLayoutManager listViewManager = new LinearLayoutManager(getActivity().getApplicationContext());
		protocolList.setLayoutManager(listViewManager);

		// setup adapter
		protocolAdapter = new ProtocolAdapter(getActivity().getApplicationContext(),
				this, globalData.protocolEntries);
		protocolList.setAdapter(protocolAdapter);

		// actionbar available
		this.setHasOptionsMenu(true);
		// Removes the upgrade button at once for full-version users.
		refreshUpgradeButton();

		return rootLayout;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		powerMenuItem = menu.findItem(R.id.action_power);
		// Title and icon follow settings.active each time the menu is prepared.
		updatePowerItem(powerMenuItem);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_fragment_protocol, menu);

		for (int i = 0; i < menu.size(); i++) {
			// Forces each item into the action bar instead of the overflow.
			menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_settings:
				globalData.openSettings(getActivity());
				break;

			case R.id.action_power:
				globalData.togglePower();
				// The setting is toggled first, then the stored menu item is updated to match it.
				updatePowerItem(powerMenuItem);
				break;

			case R.id.action_delete:
				if (globalData != null) {
					// Empties the shared list in place and then hands it to the adapter again.
					globalData.protocolEntries.clear();
					refreshProtocolList();
				}
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes after registering, since entries added while unregistered sent no broadcast to
		// this fragment.
		getActivity().registerReceiver(protocolUpdateReceiver, protocolUpdateFilter);
		refreshProtocolList();
		refreshUpgradeButton();
	}

	@Override
	public void onPause() {
		// Unregisters before super.onPause(), the reverse of the order in onResume().
		getActivity().unregisterReceiver(protocolUpdateReceiver);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleans widget mappings and saves the configuration, the same as in ProfileFragment.
		globalData.cleanupWidgetMappings(true);
		globalData.saveConfiguration();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the upgrade button has this fragment as its listener; it opens billing.
			case R.id.button_upgrade:
				globalData.openBilling(getActivity());
				break;

			default:
				break;
		}
	}
}
