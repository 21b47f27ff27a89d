/*
 * Shows the profiles held in the shared GlobalData and lets the user add, edit, delete, clone,
 * reorder, time-activate and write them to NFC. Work on a profile goes through child activities
 * started with a request code. Their results come back in onActivityResult(int, int, Intent), which dispatches on
 * that code and then calls refreshProfileList to re-sort, update widgets and redraw. Per-profile
 * actions take two steps: showProfileContextMenu remembers the chosen profile and position, and
 * the popup's selected index is mapped back to an action under code 12345. Dialog listeners read
 * and reset this fragment's package-private pending fields, and a receiver refreshes the list on
 * PROFILES_UPDATE.
 */
package de.dravilix.perfectprofile.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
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
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityFirstStart;
import de.dravilix.perfectprofile.activities.ActivityNfcImport;
import de.dravilix.perfectprofile.activities.ActivityNfcWrite;
import de.dravilix.perfectprofile.activities.ActivityPopup;
import de.dravilix.perfectprofile.activities.ActivityProfileSetup;
import de.dravilix.perfectprofile.adapters.LabeledValue;
import de.dravilix.perfectprofile.adapters.ProfileAdapter;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.services.ServiceProfileSet;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * globalData is only assigned in onCreateView(LayoutInflater, ViewGroup, Bundle), so every method that
 * touches it, including the menu handlers and onStart(), onResume() and onStop(), relies on that method having run
 * first.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
	@SuppressWarnings({"unused"})
	private static final String TAG = ProfileFragment.class.getSimpleName();

	/* members */

	private AppWidgetManager appWidgetManager = null;
	private int[] widgetIds = null;
	private RecyclerView profileList = null;

	/**
	 * Package-private so the dialog listeners can look up profiles by list position and reach
	 * GlobalData.
	 */
	ProfileAdapter profileAdapter = null;
	GlobalData globalData = null;

	/**
	 * Position of the profile awaiting delete confirmation, with -1 meaning none;
	 * ProfileDeleteConfirmListener removes the list entry at this position.
	 */
	int pendingDeletePosition = -1;
	/**
	 * Id of the same profile, used only to check whether it is in time-period mode before removal.
	 */
	int pendingDeleteId = -1;

	private LinearLayout rootLayout = null;
	/**
	 * Set to null once the button is detached, so refreshUpgradeButton never tries to remove it
	 * twice.
	 */
	private Button upgradeButton = null;

	/**
	 * Duration choices shown by the activation dialog; their order must match the index-to-minutes
	 * mapping in DurationPickerListener.
	 */
	private CharSequence[] durationLabels = null;
	/**
	 * Captured when the duration dialog opens, because the dialog answers later;
	 * DurationPickerListener reads it and resets it to -1.
	 */
	int durationTargetPosition = -1;
	/**
	 * Kept from onPrepareOptionsMenu(Menu) so the power item can be retitled after a toggle.
	 */
	private MenuItem powerMenuItem = null;

	/**
	 * Set in showProfileContextMenu together with selectedPosition; the result under 12345 acts on
	 * both, so they must stay valid until the popup returns.
	 */
	private Profile selectedProfile = null;
	private int selectedPosition = -1;

	/* broadcast receiver(s) */

	public IntentFilter profilesUpdateFilter = new IntentFilter("PROFILES_UPDATE");
	/**
	 * Registered in onResume() and unregistered in onPause(); it calls refreshProfileList on each
	 * PROFILES_UPDATE broadcast.
	 */
	private BroadcastReceiver profilesUpdateReceiver = new ProfileUpdateReceiver(this);

	// get labels for context menu
	private void loadContextMenuLabels() {
		// Copies each string of the resource array in order, so the index the dialog reports
		// equals the array index.
		TypedArray tmp_label_array = getResources().obtainTypedArray(
				R.array.frag_profile_activation_contextmenu_array);
		durationLabels = new CharSequence[tmp_label_array.length()];

		for (int i = 0; i < tmp_label_array.length(); i++) {
			durationLabels[i] = tmp_label_array.getString(i);
		}
	}

	// create default profile
	private void createDefaultProfile() {
		AudioManager myAudioManager = (AudioManager) getActivity().getApplicationContext().
				getSystemService(Context.AUDIO_SERVICE);
		// Used when no AudioManager is available; otherwise the ring volume is set to the ring
		// stream's own maximum.
		int max_volume = 100;

		if (myAudioManager != null) {
			max_volume = myAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		}

		Profile defProfile = new Profile(getString(R.string.frag_profile_default_athome));
		defProfile.wlanUsed = true;
		defProfile.wlanStatus = true;
		defProfile.bluetoothUsed = true;
		defProfile.bluetoothStatus = false;
		defProfile.ringtoneUsed = true;
		defProfile.ringtoneVolume = max_volume;
		defProfile.color = 0xff6666ff;
		globalData.addProfile(defProfile);
		// Sorting right after adding puts the default profile in its place among any existing
		// ones.
		globalData.sortProfiles();
	}

	// show rate dialog
	private void showRateDialog() {

		// The prompt stops for good once RateAppListener has set ratingDone after opening the store.
		if (!globalData.settings.ratingDone) {

			int cur_hour = (int) (System.currentTimeMillis() / (60 * 60 * 1000));
			// cur_hour counts whole hours since the epoch (milliseconds divided by 3,600,000);
			// with ratingLastCheckHours 1000, cur_hour 1097 gives 97 and shows the dialog, while
			// 1096 gives 96 and does not.
			int diff_hour = cur_hour - globalData.settings.ratingLastCheckHours;

			// four days
			if (diff_hour > 96) {
				// set rate time
				globalData.settings.ratingLastCheckHours = cur_hour;

				// The hour is stored before the dialog is shown, so answering no or cancelling
				// still postpones the next prompt by four days.
				AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(
						getActivity());
				confirmDialogBuilder.setMessage(getString(R.string.frag_profile_rate_question));
				confirmDialogBuilder.setCancelable(true);

				confirmDialogBuilder.setPositiveButton(
						getString(R.string.dialog_confirmation_yes), new RateAppListener(this));

				confirmDialogBuilder.setNegativeButton(
						getString(R.string.dialog_confirmation_no), new ProfileNoOpClickListener(this));

				AlertDialog confirmDialog = confirmDialogBuilder.create();
				confirmDialog.show();
			}
		}
	}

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
		// For the full version the button is detached through its parent ViewManager; the rate
		// prompt follows on every call but is throttled by the four-day check in showRateDialog.
		if (globalData.licence.isActivated()) {
			if (upgradeButton != null) {
				ViewManager tmpManager = (ViewManager) upgradeButton.getParent();
				tmpManager.removeView(upgradeButton);
				upgradeButton = null;
			}

			if (!globalData.settings.dontAskForRating) {
				showRateDialog();
			}
		}
	}

	// refresh profile list with new data
	public void refreshProfileList() {
		// sort and refresh data
		globalData.sortProfiles();
		// Widgets are updated here too, so every list change that goes through this method also
		// reaches them.
		globalData.updateTableWidget();
		globalData.updateAllWidgets();

		// refresh ui
		if (profileList != null) {
			// Guarded because the receiver or a listener can call this before the view exists;
			// profileAdapter is created together with profileList.
			profileAdapter.setItems(globalData.profiles);
		}
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_profile, container, false);

		// Assigned right after inflation because the adapter, cleanupWidgetMappings and
		// refreshUpgradeButton all read it.
		globalData = (GlobalData) getActivity().getApplicationContext();

		profileList = (RecyclerView) rootLayout.findViewById(R.id.profile_list);
		profileList.setHasFixedSize(true);

		// upgrade button
		upgradeButton = (Button) rootLayout.findViewById(R.id.button_upgrade);
		upgradeButton.setOnClickListener(this);

		// listview manager
		LinearLayoutManager listViewManager = new LinearLayoutManager(getActivity().getApplicationContext());
		profileList.setLayoutManager(listViewManager);

		// setup adapter
		profileAdapter = new ProfileAdapter(getActivity().getApplicationContext(),
				this, globalData.profiles);
		profileList.setAdapter(profileAdapter);

		// actionbar available
		this.setHasOptionsMenu(true);

		// cleanup widget mappings
		globalData.cleanupWidgetMappings(true);
		// Must run after upgradeButton is looked up, otherwise the full-version check has no
		// button to remove.
		refreshUpgradeButton();
		loadContextMenuLabels();
		return rootLayout;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle returnExtras = null;

		// Each case matches a request code passed to startActivityForResult(Intent, int) in this fragment or its
		// listeners: 1978 add, 1981 edit, 2015 timed activation, 12345 context menu; results other
		// than RESULT_OK are ignored.
		switch (requestCode) {
			// new profile
			case 1978:
				if (resultCode == Activity.RESULT_OK) {
					// add new profile coming from result extras
					returnExtras = data.getExtras();
					// The new profile arrives serialized in the extras under Profile.profileKey.
					Profile tmpProfile = (Profile) returnExtras.getSerializable(Profile.profileKey);
					globalData.addProfile(tmpProfile);
					refreshProfileList();
				}
				break;

			// edit profile
			case 1981:
				if (resultCode == Activity.RESULT_OK) {
					returnExtras = data.getExtras();
					int position = returnExtras.getInt("PROFILE_SELECTED_ELEMENT");
					Profile oldProfile = profileAdapter.getProfile(position);

					Profile newProfile = (Profile) returnExtras.getSerializable(Profile.profileKey);
					// The edited copy is written back into the object already at the position sent
					// by case 1, so the list keeps the same Profile instance.
					oldProfile.copyFrom(newProfile);
					refreshProfileList();
				}
				break;

			case 2015:
				if (resultCode == Activity.RESULT_OK) {
					returnExtras = data.getExtras();

					if (returnExtras != null) {
						int minutes = returnExtras.getInt("MINUTES", -1);
						// Here PROFILE_SELECTED_ELEMENT holds a profile index as sent by
						// DurationPickerListener, not a list position as under 1981, so it is
						// resolved with getProfileById.
						int profileId = returnExtras.getInt("PROFILE_SELECTED_ELEMENT", -1);

						if (profileId > -1) {
							Profile profile = globalData.getProfileById(profileId);

							if (profile != null) {
								globalData.startTimedProfile(profile, minutes);
								refreshProfileList();
							}
						}
					}
				}
				break;

			// upgrade request
			case 9999:
				if (resultCode == Activity.RESULT_OK) {
					refreshUpgradeButton();
				}
				break;

			// context menu result
			case 12345:
				if (resultCode == Activity.RESULT_OK) {
					returnExtras = data.getExtras();

					if (returnExtras != null) {
						// selected is the popup entry index in the order showProfileContextMenu
						// adds its labels: 0 activate, 1 edit, 2 delete, 3 NFC, 4 clone, 5 up, 6
						// down; reordering the labels requires changing these cases.
						int selected = returnExtras.getInt("EXTRA_SELECTED", -1);

						if (selected > -1) {
							Profile profile = null;

							switch (selected) {
								// profile activation
								case 0:
									durationTargetPosition = selectedPosition;

									AlertDialog.Builder durationBuilder =
											new AlertDialog.Builder(getActivity());
									durationBuilder.setTitle(
											getString(R.string.frag_profile_activate_duration_title));
									durationBuilder.setCancelable(true);
									durationBuilder.setItems(
											durationLabels, new DurationPickerListener(this));

									AlertDialog durationDialog = durationBuilder.create();
									durationDialog.show();
									break;

								// edit profile
								case 1:
									Intent profileIntent = new Intent(
											getActivity().getApplicationContext(),
											ActivityProfileSetup.class);
									profileIntent.putExtra("PROFILE_EDIT", true);
									Profile editProfile = new Profile("Default");
									// pass a copy of the selected profile
									editProfile.copyFrom(selectedProfile);
									profileIntent.putExtra(Profile.profileKey, editProfile);
									profileIntent.putExtra("PROFILE_SELECTED_ELEMENT",
											selectedPosition);
									// The result returns under 1981 carrying the same
									// selectedPosition.
									startActivityForResult(profileIntent, 1981);
									break;

								// delete profile
								case 2:
									// check if mapped as widget
									if (!globalData.isWidgetMapped(selectedProfile.index)) {
										// Deletion is refused with a toast when the profile is
										// mapped to a widget (error2) or referenced (error1).
										if (!globalData.isProfileReferenced(selectedProfile.index)) {
											if (globalData.settings.deleteConfirmation) {
												// confirm first
												AlertDialog.Builder confirmDialogBuilder =
														new AlertDialog.Builder(getActivity());
												confirmDialogBuilder.setMessage(
														getString(R.string.
																frag_profile_confirmation_text1) +
																" \"" + selectedProfile.name +
																"\" " +
																getString(R.string.
																		frag_profile_confirmation_text2));
												confirmDialogBuilder.setCancelable(true);
												confirmDialogBuilder.setPositiveButton(getString(
																R.string.dialog_confirmation_yes),
														new ProfileDeleteConfirmListener(this));
												confirmDialogBuilder.setNegativeButton(
														getString(R.string.dialog_confirmation_no),
														new ProfileNoOpClickListener(this));

												// save delete position and id and show dialog
												pendingDeletePosition = selectedPosition;
												// Copied out so ProfileDeleteConfirmListener does not
												// depend on selectedProfile and selectedPosition,
												// which the next context menu overwrites.
												pendingDeleteId = selectedProfile.index;

												AlertDialog confirmDialog =
														confirmDialogBuilder.create();
												confirmDialog.show();
											} else {
												// A profile in time-period mode has its timer
												// cancelled before it is removed.
												if (selectedProfile.timePeriodMode) {
													globalData.cancelProfileTimer();
												}
												// Removes by position, so the adapter's order must
												// equal the order of globalData.profiles, which
												// refreshProfileList keeps by sorting before
												// setItems.
												globalData.profiles.remove(selectedPosition);
												refreshProfileList();
											}
										} else {
											Toast.makeText(getActivity().getApplicationContext(),
													getString(R.string.frag_profile_delete_error1),
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getActivity().getApplicationContext(),
												getString(R.string.frag_profile_delete_error2),
												Toast.LENGTH_SHORT).show();
									}

									break;

								// write to nfc
								case 3:
									NfcManager nfcManager = (NfcManager) getActivity().getApplicationContext()
											.getSystemService(Context.NFC_SERVICE);
									NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();

									// A null default adapter means the device has no NFC; this is
									// checked before the licence.
									if (nfcAdapter != null) {
										if (globalData.licence.isUsable()) {
											Intent writeIntent = new Intent(
													getActivity().getApplicationContext(),
													ActivityNfcWrite.class);
											writeIntent.putExtra(
													Profile.profileKey, selectedProfile);
											startActivity(writeIntent);
										} else {
											Toast.makeText(getActivity().getApplicationContext(),
													getString(R.string.freeware_limit_nfc),
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(getActivity().getApplicationContext(),
												getString(R.string.error_nfc_not_supported),
												Toast.LENGTH_SHORT).show();
									}

									break;

								// clone profile
								case 4:
									// The Profile(Profile) constructor builds a new profile from
									// the selected one; addProfile appends it and the refresh
									// sorts it into place.
									profile = new Profile(selectedProfile);
									globalData.addProfile(profile);
									refreshProfileList();
									break;

								// move profile up
								case 5:
									// Swaps the position fields of the selected profile and the
									// one above, then relies on sortProfiles to reorder; e.g.
									// values 7 and 4 at indexes 2 and 1 become 4 and 7. Index 0
									// has nothing above and is skipped.
									if (profileAdapter.getItemCount() >= 2 &&
											selectedPosition > 0) {
										Profile currentProfile =
												profileAdapter.getProfile(selectedPosition);
										Profile otherProfile =
												profileAdapter.getProfile(selectedPosition - 1);

										int storePosition = currentProfile.position;
										currentProfile.position = otherProfile.position;
										otherProfile.position = storePosition;

										globalData.sortProfiles();
										refreshProfileList();
									}
									break;

								// move profile down
								case 6:
									// Mirror of case 5; the last index, getItemCount() - 1, has
									// nothing below, so with 3 items only indexes 0 and 1 can move
									// down.
									if (profileAdapter.getItemCount() >= 2 &&
											selectedPosition < profileAdapter.getItemCount() - 1) {
										Profile currentProfile =
												profileAdapter.getProfile(selectedPosition);
										Profile otherProfile =
												profileAdapter.getProfile(selectedPosition + 1);

										int storePosition = currentProfile.position;
										currentProfile.position = otherProfile.position;
										otherProfile.position = storePosition;

										globalData.sortProfiles();
										refreshProfileList();
									}
									break;

								default:
									break;
							}
						}
					}
				}
				break;

			default:
				break;
		}
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		powerMenuItem = menu.findItem(R.id.action_power);
		// The power item's title and icon follow settings.active each time this runs.
		updatePowerItem(powerMenuItem);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_fragment_profile, menu);

		for (int i = 0; i < menu.size(); i++) {
			// Forces every inflated item into the action bar instead of the overflow.
			menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	// activate profile via the profile service
	public void startProfileService(Profile profile, int position) {
		// Any pending timed-activation alarm is cancelled and its intent cleared before the
		// service is started, so the earlier alarm no longer fires; the service receives
		// profile.index, while position is not read.
		@SuppressWarnings("WrongConstant")
		AlarmManager myAlarmManager = (AlarmManager) getActivity().getApplicationContext().
				getSystemService(Context.ALARM_SERVICE);

		// cancel pending profile timer
		if (globalData.profileTimerIntent != null && myAlarmManager != null) {
			myAlarmManager.cancel(globalData.profileTimerIntent);
			globalData.profileTimerIntent = null;
		}

		// start profile service
		Intent tmpIntent = new Intent(getActivity().getApplicationContext(),
				ServiceProfileSet.class);
		tmpIntent.putExtra("ProfileId", profile.index);
		getActivity().startService(tmpIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent profileIntent = null;
		Profile tmpProfile = null;

		switch (item.getItemId()) {
			case R.id.action_add:
				profileIntent = new Intent(getActivity().getApplicationContext(),
						ActivityProfileSetup.class);
				// The new profile is pre-filled from the current system state and returns under
				// request code 1978.
				tmpProfile = new Profile("");
				tmpProfile.readSystemState(getActivity().getApplicationContext());
				profileIntent.putExtra(Profile.profileKey, tmpProfile);
				startActivityForResult(profileIntent, 1978);
				return true;

			case R.id.action_settings:
				globalData.openSettings(getActivity());
				break;

			case R.id.action_power:
				globalData.togglePower();
				updatePowerItem(powerMenuItem);
				break;

			case R.id.action_import_nfc:
				NfcManager nfcManager = (NfcManager) getActivity().getApplicationContext()
						.getSystemService(Context.NFC_SERVICE);
				NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();

				if (nfcAdapter != null) {
					if (globalData.licence.isUsable()) {
						Intent readIntent = new Intent(getActivity().getApplicationContext(),
								ActivityNfcImport.class);
						startActivity(readIntent);
					} else {
						Toast.makeText(getActivity().getApplicationContext(),
								getString(R.string.freeware_limit_nfc), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							getString(R.string.error_nfc_not_supported),
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
		}

		// Only the add action returns true directly; every other item still falls through to
		// super.onOptionsItemSelected(item).
		return super.onOptionsItemSelected(item);
	}

	// show context menu for a certain profile
	public void showProfileContextMenu(Profile profile, int position) {

		// Remembered for the popup's result under 12345, because the popup gets only labels, title
		// and colours.
		selectedProfile = profile;
		selectedPosition = position;

		// build menu entry list
		ArrayList<LabeledValue> labels = new ArrayList<>();
		// The order of these entries defines the indexes handled in the 12345 result.
		labels.add(new LabeledValue(globalData.getString(
				R.string.frag_profile_contextmenu_activate_duration),
				R.drawable.cardview_duration));
		labels.add(new LabeledValue(
				globalData.getString(R.string.frag_profile_contextmenu_edit),
				R.drawable.cardview_settings));
		labels.add(new LabeledValue(
				globalData.getString(R.string.frag_profile_contextmenu_delete),
				R.drawable.cardview_delete));
		labels.add(new LabeledValue(
				globalData.getString(R.string.frag_profile_contextmenu_nfc),
				R.drawable.cardview_nfc));
		labels.add(new LabeledValue(
				globalData.getString(R.string.frag_profile_contextmenu_clone),
				R.drawable.cardview_clone));
		labels.add(new LabeledValue(
				globalData.getString(R.string.frag_profile_contextmenu_up),
				R.drawable.cardview_up));
		labels.add(new LabeledValue(
				globalData.getString(R.string.frag_profile_contextmenu_down),
				R.drawable.cardview_down));

		// start popup menu
		Intent contextMenu = new Intent(globalData, ActivityPopup.class);
		contextMenu.putExtra("EXTRA_ENTRY_LIST", labels);
		contextMenu.putExtra("EXTRA_TITLE", selectedProfile.name);
		contextMenu.putExtra("EXTRA_COLOR_2", selectedProfile.color);
		// EXTRA_COLOR_2 carries the profile colour and EXTRA_COLOR_1 the darker shade that ThemeUtils
		// derives from it; the popup's gradient runs from the shade to the colour.
		contextMenu.putExtra("EXTRA_COLOR_1",
				ThemeUtils.getDarkerShade(selectedProfile.color));

		startActivityForResult(contextMenu, 12345);
	}

	/**
	 * The popup's result can reach a fragment rebuilt meanwhile, e.g. after a rotation, so the
	 * selection is kept in the saved state and looked up again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<Profile> profiles = ((GlobalData) getActivity().getApplicationContext()).profiles;
		if (savedInstanceState != null) selectedPosition = savedInstanceState.getInt("PROFILE_SELECTED_ELEMENT", -1);
		if (selectedPosition > -1 && selectedPosition < profiles.size()) selectedProfile = profiles.get(selectedPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("PROFILE_SELECTED_ELEMENT", selectedPosition);
	}

	@Override
	public void onStart() {
		super.onStart();

		// first Start, no default profile available
		if (globalData.settings.profileFirstTime) {
			// The flag is cleared and saved together with the new default profile before the intro
			// activity starts, so the default is created only once.
			globalData.settings.profileFirstTime = false;
			createDefaultProfile();
			globalData.saveConfiguration();

			Intent firstStartIntent = new Intent(getActivity().getApplicationContext(),
					ActivityFirstStart.class);
			startActivity(firstStartIntent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes after registering because broadcasts sent while the receiver was unregistered
		// were not delivered.
		getActivity().registerReceiver(profilesUpdateReceiver, profilesUpdateFilter);
		refreshProfileList();
		refreshUpgradeButton();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(profilesUpdateReceiver);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Widget mappings are cleaned and the configuration saved here, one of the points where
		// changes made through this fragment are written.
		globalData.cleanupWidgetMappings(true);
		globalData.saveConfiguration();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// Only the upgrade button has this fragment as its click listener.
			case R.id.button_upgrade:
				globalData.openBilling(getActivity());
				break;

			default:
				break;
		}
	}
}
