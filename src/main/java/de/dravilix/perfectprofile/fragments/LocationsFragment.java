/*
 * Shows the stored places in a one-column list and lets the user add, edit, delete and switch each
 * place on or off, keeping the shared GlobalData place list, its saved copy and the location
 * service in step. showPlaceMenu records the chosen place and its position and builds a popup
 * intent with three entries. The popup's answer comes back through the result handler under 12345,
 * which builds an edit intent, deletes the place (directly or through a confirmation dialog), or
 * flips its active flag. Every change ends in refresh, which a LOCATIONS_UPDATE broadcast also
 * triggers while the receiver is registered.
 */
package de.dravilix.perfectprofile.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import de.dravilix.perfectprofile.activities.ActivityLocationSetup;
import de.dravilix.perfectprofile.activities.ActivityPopup;
import de.dravilix.perfectprofile.adapters.LabeledValue;
import de.dravilix.perfectprofile.adapters.PlaceAdapter;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.locations.Place;

import java.util.ArrayList;

public class LocationsFragment extends android.support.v4.app.Fragment
     implements View.OnClickListener {
    private final static String TAG = LocationsFragment.class.getSimpleName();

    private RecyclerView          locationList  = null;
    private PlaceAdapter          adapter       = null;
    GlobalData                    app           = null;
    private LinearLayout          rootView      = null;
    private MenuItem              powerItem     = null;
    /**
     * Package-private so PlaceDeleteConfirmListener can read and reset it; -1 means no delete is
     * pending, and it is set only just before the confirmation dialog is shown.
     */
    int pendingDeletePosition = -1;
    private Button                upgradeButton = null;
    /**
     * Set together with selectedPosition by showPlaceMenu and read later, when the popup's result
     * arrives; the position indexes app.places directly for deletion and travels with the edit
     * intent.
     */
    private Place                 selectedPlace    = null;
    private int                   selectedPosition = -1;

    /**
     * The action string here is the same one LocationsUpdateReceiver checks, and the receiver
     * holds this fragment so it can call refresh.
     */
    public IntentFilter updateFilter   = new IntentFilter("LOCATIONS_UPDATE");
    public BroadcastReceiver updateReceiver = new LocationsUpdateReceiver(this);


    /**
     * Package-private so the receiver and PlaceDeleteConfirmListener can call it after a change. Places
     * are saved and the place and rule flags recomputed before they are read, and only then does
     * the adapter get app.places.
     */
    final void refresh() {
        app.saveConfiguration();
        app.updatePlaceFlag();
        app.updateRuleFlags();
        // When no location source is needed, the location service is left as it is.
        if (app.placeActive || app.cellRuleActive || app.brightnessRuleActive || app.velocityRuleActive)
            app.startMonitorService();
        adapter.setPlaces(app.places);
    }

    /**
     * Shows app.settings.active in the title and icon of the given item; used when the menu is
     * prepared and again right after togglePower.
     */
    private void updatePowerItem(MenuItem item) {

        if (app.settings.active) {
            item.setTitle(de.dravilix.perfectprofile.R.string.menu_power_is_on);
            item.setIcon(de.dravilix.perfectprofile.R.drawable.actionbar_enable);
        }
        else {
            item.setTitle(de.dravilix.perfectprofile.R.string.menu_power_is_off);
            item.setIcon(de.dravilix.perfectprofile.R.drawable.actionbar_disable);
        }
    }

    /**
     * Runs at view creation and again in onResume(), so the button goes once isActivated returns true.
     * Setting upgradeButton to null makes later calls return early instead of removing the view
     * twice.
     */
    public void removeUpgradeButton () {

        if (app.licence.isActivated()==false) return; // only premium users lose the upgrade button

        if (upgradeButton == null) return;

        // remove upgrade button for premium users
        ViewManager vg = (ViewManager)upgradeButton.getParent();
        vg.removeView(upgradeButton);
        upgradeButton = null;

    }

    // creates the view of this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (LinearLayout)inflater.inflate(R.layout.fragment_locations, container, false);

        // Every later call through app relies on the application context being a GlobalData.
        app = (GlobalData)getActivity().getApplicationContext();

        // Indicate to the RecyclerView that its changes in content do not
        // change its size (= at least not its size) --> performance boost
        locationList = (RecyclerView)rootView.findViewById(R.id.location_list);
        locationList.setHasFixedSize(true);

        // Clicks on the upgrade button reach onClick below.
        upgradeButton = (Button) rootView.findViewById(R.id.button_upgrade);
        upgradeButton.setOnClickListener(this);

        // GridLayoutManager (with span set to one) ==> Grid with one column
        // LinearLayoutManager ===> List with one column

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        locationList.setLayoutManager(mLayoutManager);

        // The adapter is given this fragment as well as app.places.
        adapter = new PlaceAdapter(getActivity().getApplicationContext(), this, app.places );
        locationList.setAdapter(adapter);

        // the fragment has its own options menu
        setHasOptionsMenu(true);

        // Must come after upgradeButton is assigned above, otherwise it would return early at the
        // null check.
        removeUpgradeButton();

        return rootView;
    }





    // results of the started activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code pairs with the value passed alongside an intent in this class: 1978
        // with the add intent in the menu handler, 1981 with the edit intent built below, and
        // 12345 with the popup intent in showPlaceMenu.
        switch (requestCode) {
            case 1978: {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // The place comes back serialized under Place.keyword, so it is a separate
                    // object that addPlace takes on and refresh then saves.
                    Place p = (Place)extras.getSerializable(Place.keyword);

                    app.addPlace(p);

                    refresh();
                }
                break;
            }
            case 1981: {

                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // This is the position that went out with the edit intent as
                    // LOCATION_SELECTED_ELEMENT; it picks the existing place from the adapter.
                    int position = extras.getInt("LOCATION_SELECTED_ELEMENT");
                    Place place = adapter.getPlace(position);

                    final Place newPlace = (Place)extras.getSerializable(Place.keyword);

                    // The stored object is updated in place rather than replaced, so the instance
                    // held in app.places stays the same.
                    place.copyFrom(newPlace);

                    refresh();
                }
                break;
            }
            case 12345: {

                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();

                    if (extras != null) {

                        // -1 is the default when the key is absent. The values 0, 1 and 2 follow
                        // the order in which showPlaceMenu adds its entries: edit, delete,
                        // start/stop recording.
                        int elementSelected = extras.getInt("EXTRA_SELECTED", -1);
                        if (elementSelected < 0) break; // nothing selected

                        switch (elementSelected) {
                            case 0:
                                // edit
                                Intent intent = new Intent(getActivity().getApplicationContext(), ActivityLocationSetup.class);
                                intent.putExtra("LOCATION_EDIT", true);
                                // A copy goes into the intent, so the stored place changes only
                                // when the 1981 branch copies the result back.
                                Place place = new Place(selectedPlace);
                                intent.putExtra(Place.keyword, place);
                                intent.putExtra("LOCATION_SELECTED_ELEMENT", selectedPosition);
                                startActivityForResult( intent, 1981 );
                                break;
                            case 1:
                                // Test if the item is currently referenced by some profile ?!
                                if ( app.isCellUsedByRule(selectedPlace.id) ) {
                                    Toast.makeText(
                                            getActivity().getApplicationContext(),
                                            getString( R.string.frag_locations_delete_error1 ),
                                            Toast.LENGTH_SHORT )
                                            .show();
                                    break; // Do not delete
                                }

                                if (app.settings.deleteConfirmation) {
                                    // confirm every delete action!

                                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(getActivity());

                                    String confirm_delete = getString( R.string.frag_locations_confirmation_text1 );
                                    // With a place named Home, the message reads text1 + "
                                    // \"Home\" " + text2.
                                    confirm_delete = confirm_delete + " \"" + selectedPlace.name + "\" " + getString(R.string.frag_locations_confirmation_text2);
                                    adb.setMessage(confirm_delete);
                                    adb.setCancelable(true);
                                    adb.setPositiveButton(getString(R.string.dialog_confirmation_yes), new PlaceDeleteConfirmListener(this));
                                    adb.setNegativeButton(getString(R.string.dialog_confirmation_no), new PlaceDeleteCancelListener(this));
                                    // Stored before the dialog is shown because
                                    // PlaceDeleteConfirmListener runs later and reads
                                    // pendingDeletePosition, not selectedPosition.
                                    pendingDeletePosition = selectedPosition;

                                    adb.create().show();
                                } else {
                                    // Removal is by position in app.places, and refresh then saves
                                    // the shortened list.
                                    app.places.remove(selectedPosition);
                                    refresh();
                                }

                                break;
                            case 2:
                                // The flag is flipped on the stored object itself, so refresh
                                // saves the new state.
                                selectedPlace.active = !selectedPlace.active;
                                refresh();
                                if (app.placeActive || app.cellRuleActive || app.brightnessRuleActive || app.velocityRuleActive) {
                                    app.startMonitorService();
                                }
                                break;
                            default:
                        }
                    }
                }
            }
            // Ends the 12345 case after any of the inner breaks.
            break;

            default:
                break;
        }
    }


    // this is called before the options menu is initially shown
    // and whenever invalidateOptionsMenu() was called
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Kept so the menu handler can update the same item after a power toggle.
        powerItem = menu.findItem(de.dravilix.perfectprofile.R.id.action_power);
        updatePowerItem(powerItem);
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu
        inflater.inflate(R.menu.actionbar_fragment_locations, menu);

        // always show the items in the action bar
        for (int i = 0, n = menu.size(); i < n; i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }



    /**
     * The order of the three entries is what the 0/1/2 cases of the 12345 result branch rely on.
     * Only the third entry's label changes, depending on whether the place is active, and the
     * popup title is the place name.
     */
    public void showPlaceMenu( Place place, int position ) {

        selectedPlace    = place;
        selectedPosition = position;

        final ArrayList<LabeledValue> entryList = new ArrayList<>();

        entryList.add( new LabeledValue( app.getString(R.string.frag_locations_contextmenu_edit),   de.dravilix.perfectprofile.R.drawable.cardview_settings ));
        entryList.add( new LabeledValue( app.getString(R.string.frag_locations_contextmenu_delete), de.dravilix.perfectprofile.R.drawable.cardview_delete ));

        if ( place.active ) {
            entryList.add( new LabeledValue( app.getString(R.string.location_place_recording_stop), de.dravilix.perfectprofile.R.drawable.cardview_nfc ));
        }
        else {
            entryList.add( new LabeledValue( app.getString(R.string.location_place_recording_start), de.dravilix.perfectprofile.R.drawable.cardview_nfc ));
        }


        // Show Popup ...
        Intent intent = new Intent( app, ActivityPopup.class );
        intent.putExtra( "EXTRA_ENTRY_LIST", entryList );
        intent.putExtra( "EXTRA_TITLE", selectedPlace.name );
        startActivityForResult( intent, 12345 );
    }





    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        switch (item.getItemId()) {
            case de.dravilix.perfectprofile.R.id.action_add: {
                // create a new place entry
                Intent intent = new Intent(getActivity().getApplicationContext(), ActivityLocationSetup.class);
                // A new place with an empty name; the edited version returns under 1978 and is
                // added there.
                Place place = new Place("");
                intent.putExtra(Place.keyword, place);
                startActivityForResult(intent, 1978);
                return true;
            }
            case de.dravilix.perfectprofile.R.id.action_settings:
                app.openSettings(getActivity());
                break;
            case de.dravilix.perfectprofile.R.id.action_power: {

                // updatePowerItem uses the powerItem stored by the menu-preparation method, so
                // that method must have run before this item can be handled.
                app.togglePower();
                updatePowerItem(powerItem);
                break;
            }
        }

        // Settings and power fall through to super after being handled, while add returns true
        // early.
        return super.onOptionsItemSelected(item);
    }




    /*
    / Fragment lifecycle
    */
    /**
     * The popup's result can reach a fragment rebuilt meanwhile, e.g. after a rotation, so the
     * selection is kept in the saved state and looked up again.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ArrayList<Place> places = ( (GlobalData) getActivity().getApplicationContext() ).places;
        if ( savedInstanceState != null ) selectedPosition = savedInstanceState.getInt( "LOCATION_SELECTED_ELEMENT", -1 );
        if ( selectedPosition > -1 && selectedPosition < places.size() ) selectedPlace = places.get( selectedPosition );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putInt( "LOCATION_SELECTED_ELEMENT", selectedPosition );
    }

    @Override
    public void onStart( ) {
        super.onStart( );
    }

    @Override
    public void onResume( ) {
        super.onResume( );
        // Registered here and unregistered in onPause(); the two calls must stay paired, or
        // unregisterReceiver sees a receiver that was never registered.
        getActivity().registerReceiver(updateReceiver, updateFilter);

        // Reloads on every call, so changes made while the receiver was unregistered still show
        // up.
        refresh();

        removeUpgradeButton();
    }

    @Override
    public void onPause( ) {
        getActivity().unregisterReceiver(updateReceiver);
        super.onPause( );
    }

    @Override
    public void onStop( ) {
        super.onStop( );

        // The shared data is marked as changed and the settings are saved on every call.
        app.settings.pendingFlag = true;
        app.saveConfiguration();
    }

    @Override
    public void onDestroy( ) {
        super.onDestroy( );
    }


    /*
    / Button clicks
    */
    @Override
    public void onClick( View v ) {

        switch ( v.getId() ) {

            case R.id.button_upgrade:

                app.openBilling( getActivity() );
                break;

            default:
                break;
        }

    }


}
