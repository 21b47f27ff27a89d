/*
 * Edits whether a profile controls the device lockscreen and whether it should enable or disable
 * it. The switch and the radio group are filled from the Profile read from the launching intent;
 * the int lockscreenStatus shows as enable when it is greater than zero and is saved back as
 * exactly 1 or 0. The application context, cast to GlobalData, answers through isAdminActive
 * whether device admin rights are active. That answer picks the status text and icon and, when
 * false, disables every control. As in the other setup screens, the profile is written back and
 * returned as a RESULT_OK result only when the user leaves through back or the home item.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;

/**
 * Implements the Device Lockscreen Setup Activity for the application.
 * Users can choose whether the profile enables or disables the lockscreen of the device.
 * <p>
 * Usage of this activity expects the caller to start it with startActivityForResult and to forward the profile object as intent extra with the appropriate key.
 * The result of this activity is returned with Activity.RESULT_OK and can be retrieved in the onActivityResult method
 * by the same key as an intent extra.
 */
public class ActivityProfileDeviceLockSetup extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Activity's Tag string.
     */
    private static final String TAG = ActivityProfileDeviceLockSetup.class.getSimpleName();

    /**
     * Reference to the action bar object of this activity.
     */
    private android.support.v7.app.ActionBar actionBar = null;

    /**
     * Reference to the lockscreen switch in the UI.
     */
    private Switch lockscreenUsedSwitch = null;

    /**
     * Reference to the lockscreen radio group in the UI.
     */
    private RadioGroup lockscreenStatusGroup = null;

    /**
     * Reference to the enable radio button in the UI.
     */
    private RadioButton enableRadio = null;

    /**
     * Reference to the disable radio button in the UI.
     */
    private RadioButton disableRadio = null;

    /**
     * Reference to the device admin rights status text in the UI.
     */
    private TextView statusText = null;

    /**
     * Reference to the status icon depending on the device admin rights status.
     */
    private ImageView statusIcon = null;

    /**
     * The Profile that is being edited.
     */
    private Profile profile = null;

    /**
     * Reference to the global var object.
     */
    private GlobalData globalData = null;

    /**
     * Initializes the views with the current states as they are set in the profile object.
     */
    private void updateViews() {

        lockscreenUsedSwitch.setChecked(profile.lockscreenUsed);
        // The icon and text start with the values for no admin rights and are replaced below only
        // when isAdminActive returns true.
        int status = R.drawable.actionbar_no;
        String text = getString(R.string.devicelock_status_disabled);

        // Any positive value selects enable, so 1 or 5 both check the enable radio, while 0 or a
        // negative value checks disable.
        if (profile.lockscreenStatus > 0)
            lockscreenStatusGroup.check(R.id.profile_lockscreen_enable);
        else
            lockscreenStatusGroup.check(R.id.profile_lockscreen_disable);

        // choose status text and icon depending on admin privileges
        if (globalData.isAdminActive()) {
            status = R.drawable.actionbar_check;
            text = getString(R.string.devicelock_status_enabled);
        }

        // set the corresponding device admin status text and icon to the view
        statusText.setText(text);
        // Text and icon are set together, so they always come from the same admin check.
        statusIcon.setImageResource(status);
    }


    /**
     * Save all switch states from the UI to the profile object.
     */
    private void saveSwitchStates() {

        // get UI switch states and save them to the current profile object
        profile.lockscreenUsed = lockscreenUsedSwitch.isChecked();

        // Only 1 or 0 is stored, so a loaded value such as 5 is saved back as 1.
        if (enableRadio.isChecked())
            profile.lockscreenStatus = 1;
        else
            profile.lockscreenStatus = 0;
    }

    /**
     * Returns the modified profile object to the calling activity.
     */
    private void returnResult() {

        // build and send result to calling activity
        Intent resultData = getIntent();
        resultData.putExtra(Profile.profileKey, profile);
        setResult(RESULT_OK, resultData);
    }

    /**
     * Updates the control states depending on the lockscreen switch and the device admin rights.
     */
    public void updateControls() {

        // only enable controls if the user has granted device admin rights
        if (globalData.isAdminActive()) {
            // With admin rights, the radio group and both buttons follow the lockscreen switch.
            lockscreenStatusGroup.setEnabled(lockscreenUsedSwitch.isChecked());
            enableRadio.setEnabled(lockscreenUsedSwitch.isChecked());
            disableRadio.setEnabled(lockscreenUsedSwitch.isChecked());
            // The switch's enabled state is set in both branches, so it always matches the current
            // admin check, whatever it was before.
            lockscreenUsedSwitch.setEnabled(true);
        } else {
            // no admin rights disable controls
            lockscreenStatusGroup.setEnabled(false);
            enableRadio.setEnabled(false);
            disableRadio.setEnabled(false);
            // Without admin rights the user can change nothing, and leaving saves the loaded
            // values again, with lockscreenStatus reduced to 1 or 0.
            lockscreenUsedSwitch.setEnabled(false);
        }


    }

    @Override
    public void onBackPressed() {

        // save the switch states before leaving...
        saveSwitchStates();

        // return modified profile to the calling activity
        returnResult();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        switch (compoundButton.getId()) {
            // Only the lockscreen switch registers this listener, so this is the one case that can
            // occur.
            case R.id.profile_lockscreen_used:
                // update button states
                updateControls();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_devicelock_setup);

        // get the references to the UI views
        lockscreenUsedSwitch = (Switch) findViewById(R.id.profile_lockscreen_used);
        // The listener is set here, so the setChecked call in updateViews can run updateControls;
        // for that reason globalData is assigned before updateViews, because both use it.
        lockscreenUsedSwitch.setOnCheckedChangeListener(this);

        lockscreenStatusGroup = (RadioGroup) findViewById(R.id.profile_lockscreen_status);
        enableRadio = (RadioButton) findViewById(R.id.profile_lockscreen_enable);
        disableRadio = (RadioButton) findViewById(R.id.profile_lockscreen_disable);

        statusText = (TextView) findViewById(R.id.devicelock_status);
        // statusText and statusIcon are filled only in updateViews, so they show the admin state
        // as it was when the screen opened.
        statusIcon = (ImageView) findViewById(R.id.devicelock_status_icon);

        // initialize action bar
        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // get the current profile from the original intent
        profile = (Profile) getIntent().getExtras().getSerializable(Profile.profileKey);

        // get reference to the global vars object (-> for device admin access)
        globalData = (GlobalData) getApplicationContext();

        // initialize all views depending on the states of the profile
        updateViews();

        // update button states according to the initialized views
        updateControls();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home item follows the back key path, so the profile is saved and returned the
            // same way.
            case android.R.id.home:
                // handle like the back key -> the profile is saved and returned there
                onBackPressed();
                break;
        }

        // The activity is already finishing through onBackPressed by the time the superclass
        // handler runs.
        return super.onOptionsItemSelected(item);
    }
}
