/*
 * Edits which connection settings a profile controls and what state each should take. There are
 * six pairs of switches, for WLAN, Bluetooth, NFC, mobile data, GPS and network location: the
 * "used" switch says whether the profile touches the setting, and the "status" switch gives the
 * target state. onCreate reads the Profile from the launching intent, copies all twelve flags into
 * the switches, and enables each status switch only while its used switch is on. Nothing is
 * written back until the user leaves through back or the home item, which copies every switch into
 * the profile and returns it as a RESULT_OK result on the original intent. The root info buttons
 * open a dialog whose string resource id doubles as the dialog id.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.Profile;

/**
 * Implements the Connections Setup Activity for the application.
 * Users can choose whether the profile switches WLAN, Bluetooth, NFC, mobile data, GPS and network location, and to which state.
 * <p>
 * Usage of this activity expects the caller to start it with startActivityForResult and to forward the profile object as intent extra with the appropriate key.
 * The result of this activity is returned with Activity.RESULT_OK and can be retrieved in the onActivityResult method
 * by the same key as an intent extra.
 */
public class ActivityProfileConnectionsSetup extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Activity's Tag string.
     */
    private static final String TAG = ActivityProfileConnectionsSetup.class.getSimpleName();

    /**
     * Reference to the wlan switch in the UI.
     */
    private Switch wlanUsedSwitch = null;

    /**
     * Reference to the wlan status switch in the UI.
     */
    private Switch wlanStatusSwitch = null;

    /**
     * Reference to the bluetooth switch in the UI.
     */
    private Switch bluetoothUsedSwitch = null;

    /**
     * Reference to the bluetooth status switch in the UI.
     */
    private Switch bluetoothStatusSwitch = null;

    /**
     * Reference to the nfc switch in the UI.
     */
    private Switch nfcUsedSwitch = null;

    /**
     * Reference to the nfc status switch in the UI.
     */
    private Switch nfcStatusSwitch = null;

    /**
     * Reference to the button in the UI for additonal rootinformation about the NFC feature.
     */
    private Button nfcRootButton = null;

    /**
     * Reference to the mobile data switch in the UI.
     */
    private Switch mobileDataUsedSwitch = null;

    /**
     * Reference to the mobile data status switch in the UI.
     */
    private Switch mobileDataStatusSwitch = null;

    /**
     * Reference to the button in the UI for additional rootinformation about the Mobile Data feature.
     */
    private Button mobileDataRootButton = null;

    /**
     * Reference to the gps switch in the UI.
     */
    private Switch gpsUsedSwitch = null;

    /**
     * Reference to the gps status switch in the UI.
     */
    private Switch gpsStatusSwitch = null;

    /**
     * Reference to the net switch in the UI.
     */
    private Switch netUsedSwitch = null;

    /**
     * Reference to the net status switch in the UI.
     */
    private Switch netStatusSwitch = null;

    /**
     * Reference to the button in the UI for additionalrootinformation about the GPS feature.
     */
    private Button gpsRootButton = null;

    /**
     * Reference to the button in the UI for additional rootinformation about the Network Location feature.
     */
    private Button netRootButton = null;

    /**
     * Reference to the action bar object of this activity.
     */
    private android.support.v7.app.ActionBar actionBar = null;

    /**
     * The Profile that is being edited.
     */
    private Profile profile = null;

    /**
     * Initializes the switches with the current states as they are set in the profile object.
     */
    private void updateViews() {

        // initialize state switch for Wlan
        wlanUsedSwitch.setChecked(profile.wlanUsed);
        // Status flags are restored even when their feature is unused, so a target state chosen
        // earlier reappears when the used switch is turned back on.
        wlanStatusSwitch.setChecked(profile.wlanStatus);

        // initialize state switch for NFC
        nfcUsedSwitch.setChecked(profile.nfcUsed);
        nfcStatusSwitch.setChecked(profile.nfcStatus);

        // initialize state switch for Bluetooth
        bluetoothUsedSwitch.setChecked(profile.bluetoothUsed);
        bluetoothStatusSwitch.setChecked(profile.bluetoothStatus);

        //  initialize state switch for GPS
        gpsUsedSwitch.setChecked(profile.gpsUsed);
        // The GPS pair and the network location pair are separate fields, so one can be controlled
        // without the other.
        gpsStatusSwitch.setChecked(profile.gpsStatus);

        //  initialize state switch for Network Location services
        netUsedSwitch.setChecked(profile.netUsed);
        netStatusSwitch.setChecked(profile.netStatus);

        // initialize state switch for MobileData
        mobileDataUsedSwitch.setChecked(profile.mobileDataUsed);
        mobileDataStatusSwitch.setChecked(profile.mobileDataStatus);
    }


    /**
     * Save all switch states from the UI to the profile object.
     */
    private void saveSwitchStates() {

        // get UI switch states and save them to the current profile object
        profile.wlanUsed = wlanUsedSwitch.isChecked();
        // Status is saved even while its used switch is off, because a disabled switch keeps its
        // checked value; the profile therefore keeps a target state for unused features too.
        profile.wlanStatus = wlanStatusSwitch.isChecked();

        profile.bluetoothUsed = bluetoothUsedSwitch.isChecked();
        profile.bluetoothStatus = bluetoothStatusSwitch.isChecked();

        profile.nfcUsed = nfcUsedSwitch.isChecked();
        profile.nfcStatus = nfcStatusSwitch.isChecked();

        profile.mobileDataUsed = mobileDataUsedSwitch.isChecked();
        profile.mobileDataStatus = mobileDataStatusSwitch.isChecked();

        profile.gpsUsed = gpsUsedSwitch.isChecked();
        profile.gpsStatus = gpsStatusSwitch.isChecked();

        profile.netUsed = netUsedSwitch.isChecked();
        // All twelve fields are overwritten on every exit, so the result always matches the
        // switches as they were left, whether or not the user touched them.
        profile.netStatus = netStatusSwitch.isChecked();
    }

    /**
     * Returns the modified profile object to the calling activity.
     */
    private void returnResult() {

        // build and send result to calling activity
        Intent resultData = getIntent();
        // The launching intent is reused as the result, so the caller's other extras return
        // unchanged and the profile replaces the one read in onCreate under the same key.
        resultData.putExtra(Profile.profileKey, profile);
        // The result is only recorded here; it reaches the caller after finish() in onBackPressed.
        setResult(RESULT_OK, resultData);
    }

    /**
     * Updates the button states depending on the current states of all switches.
     */
    public void updateButtonStates() {
        // update button states
        wlanStatusSwitch.setEnabled(wlanUsedSwitch.isChecked());
        // Each status switch follows only its own used switch; for example, turning Bluetooth used
        // off greys out just the Bluetooth status switch and leaves its value in place.
        bluetoothStatusSwitch.setEnabled(bluetoothUsedSwitch.isChecked());
        nfcStatusSwitch.setEnabled(nfcUsedSwitch.isChecked());
        mobileDataStatusSwitch.setEnabled(mobileDataUsedSwitch.isChecked());
        gpsStatusSwitch.setEnabled(gpsUsedSwitch.isChecked());
        // This runs once at the end of onCreate and again after any used switch toggles, so
        // enabled states never lag behind the used switches.
        netStatusSwitch.setEnabled(netUsedSwitch.isChecked());
    }

    @Override
    public void onBackPressed() {

        // save the switch states before leaving...
        saveSwitchStates();

        // return modified profile to the calling activity
        returnResult();
        // Saving the switches comes before returnResult, and finish() comes last, so the delivered
        // profile holds the current UI state.
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Status switches also report to this listener but aren't listed here, so toggling them
        // changes only their own checked state, which is read again on exit.
        switch (compoundButton.getId()) {
            case R.id.profile_setup_wlan_used:
            case R.id.profile_setup_bluetooth_used:
            case R.id.profile_setup_mobiledata_used:
            case R.id.profile_setup_gps_used:
            case R.id.profile_setup_net_used:
            case R.id.profile_setup_nfc_used:
                // update button states
                updateButtonStates();
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Each case passes a string resource id as the dialog id; onCreateDialog shows that string
        // as the message.
        switch (view.getId()) {
            case R.id.profile_appkill_rootbutton:
                showDialog(R.string.profile_appkill_rootinfo);
                break;
            case R.id.profile_nfc_rootbutton:
                showDialog(R.string.profile_nfc_rootinfo);
                break;
            case R.id.profile_mobdata_rootbutton:
                showDialog(R.string.profile_mobdata_rootinfo);
                break;
            case R.id.profile_net_rootbutton:
                // profile_net_rootinfo is among the ids this class's onCreateDialog accepts, so
                // the network location button gets its own dialog.
                showDialog(R.string.profile_net_rootinfo);
                break;
            case R.id.profile_gps_rootbutton:
                showDialog(R.string.profile_gps_rootinfo);
                break;
            case R.id.profile_airplane_rootbutton:
                showDialog(R.string.profile_airplane_rootinfo);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_connections_setup);

        // get the references to the UI views
        wlanUsedSwitch = (Switch) findViewById(R.id.profile_setup_wlan_used);
        // Listeners are set before updateViews runs, so its setChecked calls can trigger
        // onCheckedChanged; updateButtonStates is called explicitly afterwards to cover switches
        // whose state doesn't change.
        wlanUsedSwitch.setOnCheckedChangeListener(this);
        wlanStatusSwitch = (Switch) findViewById(R.id.profile_setup_wlan_status);
        // Status switches are registered too, although onCheckedChanged only acts on used switch
        // ids.
        wlanStatusSwitch.setOnCheckedChangeListener(this);
        bluetoothUsedSwitch = (Switch) findViewById(R.id.profile_setup_bluetooth_used);
        bluetoothUsedSwitch.setOnCheckedChangeListener(this);
        bluetoothStatusSwitch = (Switch) findViewById(R.id.profile_setup_bluetooth_status);
        bluetoothStatusSwitch.setOnCheckedChangeListener(this);
        nfcUsedSwitch = (Switch) findViewById(R.id.profile_setup_nfc_used);
        nfcUsedSwitch.setOnCheckedChangeListener(this);
        nfcStatusSwitch = (Switch) findViewById(R.id.profile_setup_nfc_status);
        nfcStatusSwitch.setOnCheckedChangeListener(this);
        nfcRootButton = (Button) findViewById(R.id.profile_nfc_rootbutton);
        nfcRootButton.setOnClickListener(this);

        mobileDataUsedSwitch = (Switch) findViewById(R.id.profile_setup_mobiledata_used);
        mobileDataUsedSwitch.setOnCheckedChangeListener(this);
        mobileDataStatusSwitch = (Switch) findViewById(R.id.profile_setup_mobiledata_status);
        mobileDataStatusSwitch.setOnCheckedChangeListener(this);

        // The button is looked up before the version check so the else branch can remove it from
        // its parent.
        mobileDataRootButton = (Button) findViewById(R.id.profile_mobdata_rootbutton);
        // mobile data root info is only offered above API level 20
        if (Build.VERSION.SDK_INT > 20) {
            // On API level 21 and above the button stays in the layout and opens the mobile data
            // info dialog.
            mobileDataRootButton.setOnClickListener(this);
        } else {
            // remove root button from the layout
            ((ViewManager) mobileDataRootButton.getParent()).removeView(mobileDataRootButton);
            // On level 20 and below the button is removed from its parent view and the field is
            // set to null, so later code must check it for null before use; onClick can't receive
            // it because no listener was set.
            mobileDataRootButton = null;
        }

        gpsUsedSwitch = (Switch) findViewById(R.id.profile_setup_gps_used);
        gpsUsedSwitch.setOnCheckedChangeListener(this);
        gpsStatusSwitch = (Switch) findViewById(R.id.profile_setup_gps_status);
        gpsStatusSwitch.setOnCheckedChangeListener(this);
        gpsRootButton = (Button) findViewById(R.id.profile_gps_rootbutton);
        gpsRootButton.setOnClickListener(this);
        netUsedSwitch = (Switch) findViewById(R.id.profile_setup_net_used);
        netUsedSwitch.setOnCheckedChangeListener(this);
        netStatusSwitch = (Switch) findViewById(R.id.profile_setup_net_status);
        netStatusSwitch.setOnCheckedChangeListener(this);
        netRootButton = (Button) findViewById(R.id.profile_net_rootbutton);
        netRootButton.setOnClickListener(this);

        // initialize action bar
        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // get the current profile from the original intent
        profile = (Profile) getIntent().getExtras().getSerializable(Profile.profileKey);

        // initialize all views depending on the states of the profile
        updateViews();

        // update button states according to the initialized views
        updateButtonStates();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // All listed ids share one body, so their order doesn't matter; any other id produces no
        // dialog here.
        switch (id) {
            case R.string.profile_nfc_rootinfo:
            case R.string.profile_appkill_rootinfo:
            case R.string.profile_airplane_rootinfo:
            case R.string.profile_gps_rootinfo:
            case R.string.profile_net_rootinfo:
            case R.string.profile_mobdata_rootinfo:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(getString(id));
                // A positive button closes an AlertDialog when clicked, so the empty handler is
                // enough.
                builder.setPositiveButton(getString(R.string.dialog_confirmation_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Do nothing -> Destroy the dialog
                    }
                });
                AlertDialog helpDialog = builder.create();
                // The dialog is shown directly, and the method then returns whatever the
                // superclass gives for this id.
                helpDialog.show();
        }

        return super.onCreateDialog(id);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home item follows the back key path, so the switches are saved and the result
            // set the same way.
            case android.R.id.home:
                // handle like the back key -> the profile is saved and returned there
                onBackPressed();
                break;
        }

        // onBackPressed has already finished the activity by the time this superclass call
        // returns.
        return super.onOptionsItemSelected(item);
    }
}
