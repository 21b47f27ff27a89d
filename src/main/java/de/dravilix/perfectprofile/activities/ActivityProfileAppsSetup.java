/*
 * Edits a profile's app starter and app killer settings. onCreate reads the Profile from the
 * launching intent's extras, mirrors its two flags and list sizes into the switches and info
 * texts, and enables each select button only while its switch is on. The select buttons launch
 * ActivitySelectApps with the current list under "EXTRA_APPS_LIST", using request code 2000 for
 * the start list and 3000 for the kill list; onActivityResult copies the returned list into the
 * matching profile list. The flags are written to the profile only when the user leaves through
 * back or the home item, which also puts the profile into the original intent as a RESULT_OK
 * result.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.Profile;

import java.util.ArrayList;

/**
 * Implements the App Setup Activity for the application.
 * Users can choose whether to setup App Starter and/or App Killer. Additionally the user can enter the App Starter and App Killer list accordingly.
 * <p>
 * Usage of this activity expects the caller to start it with startActivityForResult and to forward the profile object as intent extra with the appropriate key.
 * The result of this activity is returned with Activity.RESULT_OK and can be retrieved in the onActivityResult method
 * by the same key as an intent extra.
 */
public class ActivityProfileAppsSetup extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Activity's Tag string.
     */
    private static final String TAG = ActivityProfileAppsSetup.class.getSimpleName();

    /**
     * Reference to the action bar object of this activity.
     */
    private android.support.v7.app.ActionBar actionBar = null;

    /**
     * Reference to the appStart switch in the UI.
     */
    private Switch appStartSwitch = null;

    /**
     * Reference to the selectApps button in the UI.
     */
    private Button selectAppsButton = null;
    /**
     * Reference to the appKill switch in the UI.
     */
    private Switch appKillSwitch = null;

    /**
     * Reference to the selectAppKill button in the UI.
     */
    private Button selectAppKillButton = null;

    /**
     * Reference to the button in the UI for additional rootinformation about the appkill feature.
     */
    private Button appKillRootButton = null;

    /**
     * Text view to show the number of selected apps to start (info text).
     */
    private TextView startAppsInfo = null;

    /**
     * Text view to show the number of selected apps to kill (info text).
     */
    private TextView killAppsInfo = null;

    /**
     * The Profile that is being edited.
     */
    private Profile profile = null;

    /**
     * Initializes the views with the current states as they are set in the profile object.
     */
    private void updateViews() {

        // app starter applications
        appStartSwitch.setChecked(profile.startAppUsed);
        // The list size fills the select_apps_info format string, so a start list with 3 entries
        // shows that text formatted with 3; onActivityResult repeats the same formatting so the
        // text stays in step with the list.
        startAppsInfo.setText(String.format(getString(R.string.select_apps_info), profile.startAppPackages.size()));

        // app killer applications
        appKillSwitch.setChecked(profile.killAppUsed);
        killAppsInfo.setText(String.format(getString(R.string.select_apps_info), profile.killAppPackages.size()));
    }

    /**
     * Save all switch states from the UI to the profile object.
     */
    private void saveSwitchStates() {

        // save (de)selection to the current profile object
        profile.startAppUsed = appStartSwitch.isChecked();
        // Only the two flags need copying here, because onActivityResult already changes the
        // profile's lists in place.
        profile.killAppUsed = appKillSwitch.isChecked();
    }

    /**
     * Returns the modified profile object to the calling activity.
     */
    private void returnResult() {

        // build and send result to calling activity
        Intent resultData = getIntent();
        // The launching intent itself is reused as the result, so any other extras the caller put
        // there go back unchanged, and the profile replaces the one read in onCreate under the
        // same key.
        resultData.putExtra(Profile.profileKey, profile);
        // setResult only records the result; the caller receives it after finish(), which
        // onBackPressed calls right after this.
        setResult(RESULT_OK, resultData);
    }

    /**
     * Updates the button states depending on the current states of all switches.
     */
    public void updateButtonStates() {
        // update button states
        selectAppsButton.setEnabled(appStartSwitch.isChecked());
        // Each button follows only its own switch. This runs from onCreate and on every toggle of
        // either switch, so a list can't be opened for selection while its feature is off.
        selectAppKillButton.setEnabled(appKillSwitch.isChecked());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // we got a result!
        switch (requestCode) {
            // 2000 is the request code onClick uses when it opens the selector for the start list.
            case 2000:
                // Any other result code, such as the user leaving the selector without confirming,
                // leaves the profile list and info text unchanged.
                if (resultCode == RESULT_OK) {
                    // read the selected apps into the profile object
                    Bundle extras = data.getExtras();
                    // This break leaves the switch statement, so a result without extras changes
                    // nothing.
                    if (extras == null)
                        break; // no extras bundle set

                    // The list is read back under the same key it was sent with; the raw ArrayList
                    // cast means the element type isn't checked here.
                    ArrayList appsAlist = (ArrayList) extras.get("EXTRA_APPS_LIST");
                    if (appsAlist != null) {
                        // we got a valid result, save appList in the current profile object
                        profile.startAppPackages.clear();
                        // The list was cleared just before, so the copied result replaces the old
                        // selection rather than adding to it; an empty returned list leaves
                        // startAppPackages empty and the info text shows 0.
                        for (int i = 0; i < appsAlist.size(); i++) {
                            profile.startAppPackages.add(appsAlist.get(i));
                        }

                        startAppsInfo.setText(String.format(getString(R.string.select_apps_info), profile.startAppPackages.size()));
                    }
                }
                break;
            // 3000 marks the kill list selector; the steps mirror the start case but write into
            // killAppPackages and killAppsInfo.
            case 3000:
                if (resultCode == RESULT_OK) {
                    // read the selected apps into the profile object
                    Bundle extras = data.getExtras();
                    if (extras == null)
                        break; // no extras bundle set

                    ArrayList appsAlist = (ArrayList) extras.get("EXTRA_APPS_LIST");
                    if (appsAlist != null) {
                        // we got a valid result, save appList in the current profile object
                        profile.killAppPackages.clear();
                        for (int i = 0; i < appsAlist.size(); i++) {
                            profile.killAppPackages.add(appsAlist.get(i));
                        }

                        killAppsInfo.setText(String.format(getString(R.string.select_apps_info), profile.killAppPackages.size()));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // save the switch states before leaving...
        saveSwitchStates();

        // return modified profile to the calling activity
        returnResult();
        // The order matters: the switch flags are saved before the result intent is built, and
        // finish() comes last, so the returned profile carries the current switch states.
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Both switches share this listener and other ids are ignored. isChecked isn't used
        // because updateButtonStates reads both switches again.
        switch (compoundButton.getId()) {
            case R.id.profile_setup_appstart_used:
            case R.id.profile_setup_appkill_used:
                // update button states
                updateButtonStates();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_setup_sel_app:
                // switch to select apps activity
                Intent appSelectIntent = new Intent(getApplicationContext(), ActivitySelectApps.class);
                // The current start list is sent under "EXTRA_APPS_LIST", the same key
                // onActivityResult reads the answer from.
                appSelectIntent.putExtra("EXTRA_APPS_LIST", profile.startAppPackages);

                // the result is processed in onActivityResult()
                startActivityForResult(appSelectIntent, 2000);
                break;

            case R.id.profile_setup_sel_appkill:
                // switch to select apps activity
                Intent killSelectIntent = new Intent(getApplicationContext(), ActivitySelectApps.class);
                killSelectIntent.putExtra("EXTRA_APPS_LIST", profile.killAppPackages);

                // the result is processed in onActivityResult()
                startActivityForResult(killSelectIntent, 3000);
                break;

            case R.id.profile_appkill_rootbutton:
                // The string resource id doubles as the dialog id; onCreateDialog matches it and
                // also uses it as the message text.
                showDialog(R.string.profile_appkill_rootinfo);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_apps_setup);

        // get the references to the UI views
        appStartSwitch = (Switch) findViewById(R.id.profile_setup_appstart_used);
        // The listener is set before updateViews, so its setChecked calls can already trigger
        // onCheckedChanged. updateButtonStates is still called at the end of onCreate for switches
        // whose state doesn't change.
        appStartSwitch.setOnCheckedChangeListener(this);
        startAppsInfo = (TextView) findViewById(R.id.select_start_apps_info);
        selectAppsButton = (Button) findViewById(R.id.profile_setup_sel_app);
        selectAppsButton.setOnClickListener(this);
        appKillSwitch = (Switch) findViewById(R.id.profile_setup_appkill_used);
        appKillSwitch.setOnCheckedChangeListener(this);
        killAppsInfo = (TextView) findViewById(R.id.select_kill_apps_info);
        selectAppKillButton = (Button) findViewById(R.id.profile_setup_sel_appkill);
        selectAppKillButton.setOnClickListener(this);
        appKillRootButton = (Button) findViewById(R.id.profile_appkill_rootbutton);
        appKillRootButton.setOnClickListener(this);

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

        switch (id) {
            // These ids are string resources, matching what onClick passes to showDialog; in this
            // class only profile_appkill_rootinfo is passed.
            case R.string.profile_appkill_rootinfo:
            case R.string.profile_nfc_rootinfo:
            case R.string.profile_gps_rootinfo:
            case R.string.profile_mobdata_rootinfo:
            case R.string.profile_airplane_rootinfo:

                // The dialog is built and shown right here, with the string for the given id as
                // its message.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(getString(id));
                // The OK button needs no action, because an AlertDialog button closes the dialog
                // when clicked.
                builder.setPositiveButton(getString(R.string.dialog_confirmation_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Do nothing -> Destroy the dialog
                    }
                });
                AlertDialog helpDialog = builder.create();
                helpDialog.show();
        }

        // The return value is whatever the superclass gives for this id; the dialog above is
        // already showing.
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // handle like the back key -> the profile is saved and returned there
                onBackPressed();
                break;
        }

        // By the time the superclass handler runs, onBackPressed has already called finish().
        return super.onOptionsItemSelected(item);
    }
}
