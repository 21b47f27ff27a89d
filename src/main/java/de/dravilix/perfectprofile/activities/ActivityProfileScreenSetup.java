/*
 * Lets the user edit the screen options of one Profile passed in through the launching intent:
 * brightness, screen timeout, wallpaper and rotation, each with a switch saying whether the
 * profile applies it. onCreate binds the widgets, reads the Profile from the intent extras, copies
 * its fields into the widgets with loadSettingsIntoViews and then sets which widgets are enabled.
 * While the screen is open, the switches call updateEnabledStates, and the wallpaper button starts
 * an image picker whose result is written straight into the Profile. Leaving via back or the home
 * button copies the widgets back with saveViewsToSettings and returns the Profile as the result
 * under Profile.profileKey.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.Profile;

/**
 * Activity for configuring all ScreenSettings of a single Profile
 */
public class ActivityProfileScreenSetup extends android.support.v7.app.AppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = ActivityProfileScreenSetup.class.getSimpleName();

    private android.support.v7.app.ActionBar actionBar = null;
    private Switch brightnessSwitch = null;
    private Switch brightnessAutoSwitch = null;
    private SeekBar brightnessSeekBar = null;
    private Switch timeoutSwitch = null;
    private RadioGroup timeoutGroup = null;
    private RadioButton timeout15secRadio = null;
    private RadioButton timeout30secRadio = null;
    private RadioButton timeout1minRadio = null;
    private RadioButton timeout2minRadio = null;
    private RadioButton timeout5minRadio = null;
    private RadioButton timeout10minRadio = null;
    private Switch wallpaperSwitch = null;
    private Button wallpaperButton = null;
    private Switch rotationSwitch = null;
    private Switch rotationStatusSwitch = null;
    private RadioGroup rotationModeGroup = null;
    private RadioButton rotation0Radio = null;
    private RadioButton rotation90Radio = null;
    private RadioButton rotation180Radio = null;
    private RadioButton rotation270Radio = null;

    /**
     * Profile being edited; read from the intent in onCreate and, apart from wallpaperUri, only
     * updated from the widgets when the screen is left.
     */
    private Profile profileSettings = null;

    /**
    * Update the label of the wallpaper button to reflect the selected values
    */
    private void updateWallpaperLabel(final String _wallpaperLabel) {
        final String noWallpaperLabel = getString(R.string.profile_wallpaper_sel_button);
        String label;
        // The argument must be non-null. An empty string shows the default button text and clears
        // wallpaperUri; any other string is shown as the label and stored as wallpaperUri at once,
        // so a picked image takes effect without waiting for saveViewsToSettings.
        if (_wallpaperLabel.length() > 0) {
            label = _wallpaperLabel;
            profileSettings.wallpaperUri = _wallpaperLabel;
        } else {
            label = noWallpaperLabel;
            profileSettings.wallpaperUri = "";
        }
        wallpaperButton.setText(label);
    }

    /**
    * Load the position of all input widgets from the settings
    */
    private void loadSettingsIntoViews() {
        // Read current setting values from the profile
        brightnessSwitch.setChecked(profileSettings.brightnessUsed);
        brightnessAutoSwitch.setChecked(profileSettings.brightnessMode);
        // The SeekBar only accepts 0..max, so this relies on onCreate having set the maximum to
        // 255 first; otherwise a stored brightness of 200 would be clamped to the SeekBar's
        // default maximum.
        brightnessSeekBar.setProgress(profileSettings.brightness);

        timeoutSwitch.setChecked(profileSettings.screenTimeoutUsed);
        // Timeouts are stored in milliseconds and only six values have a radio button. Any other
        // stored value, for example 45000, selects the 15-second button, and saveViewsToSettings
        // then writes 15000 back.
        switch (profileSettings.screenTimeout) {
            case 15000:
                timeoutGroup.check(R.id.profile_setup_radio_15sec);
                break;
            case 30000:
                timeoutGroup.check(R.id.profile_setup_radio_30sec);
                break;
            case 60000:
                timeoutGroup.check(R.id.profile_setup_radio_1min);
                break;
            case 120000:
                timeoutGroup.check(R.id.profile_setup_radio_2min);
                break;
            case 300000:
                timeoutGroup.check(R.id.profile_setup_radio_5min);
                break;
            case 600000:
                timeoutGroup.check(R.id.profile_setup_radio_10min);
                break;
            default:
                timeoutGroup.check(R.id.profile_setup_radio_15sec);
        }

        wallpaperSwitch.setChecked(profileSettings.wallpaperUsed);
        updateWallpaperLabel(profileSettings.wallpaperUri);

        rotationSwitch.setChecked(profileSettings.rotationUsed);
        rotationStatusSwitch.setChecked(profileSettings.rotationStatus);
        // rotationOrientation holds an index 0..3 for the 0, 90, 180 and 270 buttons; values
        // outside that range select the 0 button and are saved back as 0.
        switch (profileSettings.rotationOrientation) {
            case 0:
                rotationModeGroup.check(R.id.profile_setup_rotation_mode_0);
                break;
            case 1:
                rotationModeGroup.check(R.id.profile_setup_rotation_mode_90);
                break;
            case 2:
                rotationModeGroup.check(R.id.profile_setup_rotation_mode_180);
                break;
            case 3:
                rotationModeGroup.check(R.id.profile_setup_rotation_mode_270);
                break;
            default:
                rotationModeGroup.check(R.id.profile_setup_rotation_mode_0);
        }
    }

    /**
    * Write all settings values back to the settings object
    */
    private void saveViewsToSettings() {
        // Copies every widget back, including options whose switch is off, so a disabled option
        // keeps its last edited value. The wallpaper URI is not read here because
        // updateWallpaperLabel already stored it.
        profileSettings.brightness = brightnessSeekBar.getProgress();
        profileSettings.brightnessMode = brightnessAutoSwitch.isChecked();
        profileSettings.brightnessUsed = brightnessSwitch.isChecked();

        profileSettings.screenTimeoutUsed = timeoutSwitch.isChecked();
        int timeout;
        // Inverse of the mapping in loadSettingsIntoViews; both switches must list the same radio
        // ids and millisecond values, or a value will not survive a load and save round trip.
        switch (timeoutGroup.getCheckedRadioButtonId()) {
            case R.id.profile_setup_radio_15sec:
                timeout = 15000;
                break;
            case R.id.profile_setup_radio_30sec:
                timeout = 30000;
                break;
            case R.id.profile_setup_radio_1min:
                timeout = 60000;
                break;
            case R.id.profile_setup_radio_2min:
                timeout = 120000;
                break;
            case R.id.profile_setup_radio_5min:
                timeout = 300000;
                break;
            case R.id.profile_setup_radio_10min:
                timeout = 600000;
                break;
            default:
                timeout = 15000;
        }
        profileSettings.screenTimeout = timeout;

        profileSettings.wallpaperUsed = wallpaperSwitch.isChecked();

        profileSettings.rotationUsed = rotationSwitch.isChecked();
        profileSettings.rotationStatus = rotationStatusSwitch.isChecked();

        int rotation;
        // Maps the checked button id back to the index 0..3; when no button is checked the id is
        // -1 and the index falls back to 0.
        switch (rotationModeGroup.getCheckedRadioButtonId()) {
            case R.id.profile_setup_rotation_mode_0:
                rotation = 0;
                break;
            case R.id.profile_setup_rotation_mode_90:
                rotation = 1;
                break;
            case R.id.profile_setup_rotation_mode_180:
                rotation = 2;
                break;
            case R.id.profile_setup_rotation_mode_270:
                rotation = 3;
                break;
            default:
                rotation = 0;
        }
        profileSettings.rotationOrientation = rotation;
    }

    /**
     * Puts the edited Profile into the same intent that started this activity, replacing any value
     * under Profile.profileKey, and marks the result OK. It must run before finish so the result
     * reaches the caller.
     */
    private void returnSettingsResult() {
        final Intent resultIntent = getIntent();
        resultIntent.putExtra(Profile.profileKey, profileSettings);
        setResult(RESULT_OK, resultIntent);
    }

    /**
     * Recomputes the enabled state of every dependent widget from the current switch positions, so
     * it can be called after any toggle. Example: brightness used and auto on leaves the auto
     * switch enabled but the SeekBar disabled, since a manual level is editable only when auto is
     * off. Likewise the rotation buttons are enabled only when rotation is used and the rotation
     * status switch is off.
     */
    public void updateEnabledStates() {
        // disable some values, depending on the state of other values
        brightnessAutoSwitch.setEnabled(brightnessSwitch.isChecked());
        brightnessSeekBar.setEnabled((brightnessSwitch.isChecked()) && (brightnessAutoSwitch.isChecked() == false));

        // Disabling a RadioGroup does not disable its children, so each timeout button is also set
        // individually.
        timeoutGroup.setEnabled(timeoutSwitch.isChecked());
        timeout15secRadio.setEnabled(timeoutSwitch.isChecked());
        timeout30secRadio.setEnabled(timeoutSwitch.isChecked());
        timeout1minRadio.setEnabled(timeoutSwitch.isChecked());
        timeout2minRadio.setEnabled(timeoutSwitch.isChecked());
        timeout5minRadio.setEnabled(timeoutSwitch.isChecked());
        timeout10minRadio.setEnabled(timeoutSwitch.isChecked());

        wallpaperButton.setEnabled(wallpaperSwitch.isChecked());

        rotationStatusSwitch.setEnabled(rotationSwitch.isChecked());
        rotation0Radio.setEnabled((rotationSwitch.isChecked()) && (rotationStatusSwitch.isChecked() == false));
        rotation90Radio.setEnabled((rotationSwitch.isChecked()) && (rotationStatusSwitch.isChecked() == false));
        rotation180Radio.setEnabled((rotationSwitch.isChecked()) && (rotationStatusSwitch.isChecked() == false));
        rotation270Radio.setEnabled((rotationSwitch.isChecked()) && (rotationStatusSwitch.isChecked() == false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one onClick uses to start the image chooser; the two must match.
        // A cancelled pick or a missing URI leaves the current wallpaper unchanged.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        updateWallpaperLabel(uri.toString());
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: widgets are copied into the Profile, the Profile is set as the result,
        // and only then is the activity finished. The super method is not called, so finishing
        // happens only here.
        saveViewsToSettings();
        returnSettingsResult();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checkbox has changed it's state, react to that
        switch (buttonView.getId()) {
            // All six switches registered in onCreate lead to the same full recalculation rather
            // than updating only their own dependents.
            case R.id.profile_setup_brightness_used:
            case R.id.profile_setup_brightness_auto:
            case R.id.profile_setup_timeout_used:
            case R.id.profile_setup_wallpaper_used:
            case R.id.profile_setup_rotation_used:
            case R.id.profile_setup_rotation_status:
                updateEnabledStates();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_setup_sel_image:
                // Asks for any content of an image MIME type through a chooser; the chosen item's
                // URI comes back in onActivityResult under request code 11.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(intent, getString(R.string.profile_wallpaper_select)),
                        11);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen_setup);

        // ==== Init Views ====
        brightnessSwitch = (Switch) findViewById(R.id.profile_setup_brightness_used);
        // Listeners are attached before loadSettingsIntoViews runs, so loading the Profile fires
        // onCheckedChanged for each switch whose state changes.
        brightnessSwitch.setOnCheckedChangeListener(this);
        brightnessAutoSwitch = (Switch) findViewById(R.id.profile_setup_brightness_auto);
        brightnessAutoSwitch.setOnCheckedChangeListener(this);
        brightnessSeekBar = (SeekBar) findViewById(R.id.profile_setup_brightness_value);
        // Brightness range is 0..255; this must precede loadSettingsIntoViews so the stored value
        // is not clamped.
        brightnessSeekBar.setMax(255);

        timeoutSwitch = (Switch) findViewById(R.id.profile_setup_timeout_used);
        timeoutSwitch.setOnCheckedChangeListener(this);
        timeoutGroup = (RadioGroup) findViewById(R.id.profile_setup_timeoutvalue);
        timeout15secRadio = (RadioButton) findViewById(R.id.profile_setup_radio_15sec);
        timeout30secRadio = (RadioButton) findViewById(R.id.profile_setup_radio_30sec);
        timeout1minRadio = (RadioButton) findViewById(R.id.profile_setup_radio_1min);
        timeout2minRadio = (RadioButton) findViewById(R.id.profile_setup_radio_2min);
        timeout5minRadio = (RadioButton) findViewById(R.id.profile_setup_radio_5min);
        timeout10minRadio = (RadioButton) findViewById(R.id.profile_setup_radio_10min);

        wallpaperSwitch = (Switch) findViewById(R.id.profile_setup_wallpaper_used);
        wallpaperSwitch.setOnCheckedChangeListener(this);
        wallpaperButton = (Button) findViewById(R.id.profile_setup_sel_image);
        wallpaperButton.setOnClickListener(this);

        rotationSwitch = (Switch) findViewById(R.id.profile_setup_rotation_used);
        rotationSwitch.setOnCheckedChangeListener(this);
        rotationStatusSwitch = (Switch) findViewById(R.id.profile_setup_rotation_status);
        rotationStatusSwitch.setOnCheckedChangeListener(this);
        rotationModeGroup = (RadioGroup) findViewById(R.id.profile_setup_rotation_mode);
        rotation0Radio = (RadioButton) findViewById(R.id.profile_setup_rotation_mode_0);
        rotation90Radio = (RadioButton) findViewById(R.id.profile_setup_rotation_mode_90);
        rotation180Radio = (RadioButton) findViewById(R.id.profile_setup_rotation_mode_180);
        rotation270Radio = (RadioButton) findViewById(R.id.profile_setup_rotation_mode_270);

        // ==== Init ActionBar ====
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // load profile from intent
        Bundle startParams = getIntent().getExtras();
        // Requires that the launching intent carries a Profile serialized under
        // Profile.profileKey; every later step reads or writes this object.
        profileSettings = (Profile)startParams.getSerializable(Profile.profileKey);

        // update the widget states
        loadSettingsIntoViews();
        // Run last, after every widget holds the Profile's values, because the calls triggered
        // during loading may have seen partly loaded switches.
        updateEnabledStates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up button takes the same save-and-return path as the back key before the super
            // method is consulted.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
