/*
 * Edits a single Profile through a form screen and returns it to the caller. onCreate binds the
 * switches, buttons and status labels, loads the profile from the launching intent's extras (or
 * creates one named "Default"), and keeps a separate baseline copy in originalProfile. Detail
 * screens and the color and icon pickers are opened with startActivityForResult, and
 * onActivityResult merges what they send back into profile before refreshing the labels through
 * updateStatusTexts. Switch and name edits stay in the widgets until readViews copies them into
 * profile, which happens before each detail screen opens and on back. On back, profile is compared
 * with the baseline: if they differ, dialog 100 asks about saving, otherwise the screen finishes.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.profile.ProfileIntent;
import de.dravilix.perfectprofile.utils.ThemeUtils;

public class ActivityProfileSetup extends android.support.v7.app.AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // --------------------------------------------------------

    private static final String TAG = ActivityProfileSetup.class.getSimpleName();

    /**
     * Request codes for the screens started from onClick; onActivityResult switches on them, so
     * each value must stay unique within this activity.
     */
    private static final int REQUEST_COLOR_SELECTION = 9;
    private static final int REQUEST_ICON_SELECTION = 10;
    private static final int REQUEST_SETUP_SOUNDS = 11;
    private static final int REQUEST_SETUP_CONNECTIONS = 12;
    private static final int REQUEST_SETUP_VOLUMES = 13;
    private static final int REQUEST_SETUP_SCREEN = 14;
    private static final int REQUEST_SETUP_APPS = 15;
    private static final int REQUEST_SETUP_LOCKSCREEN = 16;
    private static final int REQUEST_SETUP_INTENTS = 17;

    // --------------------------------------------------------

    private android.support.v7.app.ActionBar actionBar = null;

    /**
     * Form widgets, all bound in onCreate and null before then, so populateViews, readViews and
     * updateStatusTexts may only run after the lookups in onCreate.
     */
    EditText nameInput = null;
    private Switch vibrationUsed = null;
    private Switch vibrationStatus = null;
    private Switch airplaneUsed = null;
    private Switch airplaneStatus = null;
    private Button airplaneRootButton = null;
    private ImageView colorPreview = null;
    private Button selectColorButton = null;
    private Button selectIconButton = null;
    private Switch syncUsed = null;
    private Switch syncStatus = null;
    private Switch carmodeUsed = null;
    private Switch carmodeStatus = null;
    private Switch carmodeHomescreen = null;

    /**
     * Buttons that open the detail screens; each one has a status label below it that summarizes
     * how many of its settings are in use.
     */
    private Button connectionsButton = null;
    private Button volumeButton = null;
    private Button screenButton = null;
    private Button appsButton = null;
    private Button soundsButton = null;
    private Button lockButton = null;
    private Button intentsButton = null;

    /**
     * These labels are written only by updateStatusTexts and show "none", "one" or a formatted
     * count.
     */
    private TextView connectionsStatus = null;
    private TextView volumeStatus = null;
    private TextView screenStatus = null;
    private TextView appsStatus = null;
    private TextView soundsStatus = null;
    private TextView lockStatus = null;
    private TextView intentsStatus = null;

    /* STATES */

    private int selectedElement = -1;

    /**
     * Read from the "PROFILE_EDIT" extra (false if absent) and used only to pick the screen title.
     */
    private boolean editMode = false;

    /**
     * profile is the working copy that every screen edits; originalProfile is a separate snapshot
     * taken once in onCreate and used only by onBackPressed to detect unsaved changes.
     */
    private Profile profile = null;
    private Profile originalProfile = null;

    // --------------------------------------------------------

    /**
     * Populates the view elements with data from profile.
     */
    private void populateViews() {

        // setChecked fires onCheckedChanged when a switch's state actually changes, so filling the
        // "used" switches here can trigger updateStatusTexts; profile must already be assigned
        // before this runs. Color, icon and detail settings are not shown here; updateStatusTexts
        // renders those.
        nameInput.setText(profile.name);
        vibrationUsed.setChecked(profile.vibrationUsed);
        vibrationStatus.setChecked(profile.vibrationStatus);
        airplaneUsed.setChecked(profile.airplaneUsed);
        airplaneStatus.setChecked(profile.airplaneStatus);
        syncUsed.setChecked(profile.syncUsed);
        syncStatus.setChecked(profile.syncStatus);
        carmodeUsed.setChecked(profile.carModeUsed);
        carmodeStatus.setChecked(profile.carMode);
        carmodeHomescreen.setChecked(profile.carModeHome);
    }

    /**
     * Reads status of view elements and updates profile object.
     */
    private void readViews() {

        // Mirror of populateViews. Until this runs, switch and name changes exist only in the
        // widgets, so it has to run before profile is compared or sent to another screen. Disabled
        // status switches are read too, so they keep their last value.
        profile.name = nameInput.getText().toString();
        profile.vibrationUsed = vibrationUsed.isChecked();
        profile.vibrationStatus = vibrationStatus.isChecked();
        profile.airplaneUsed = airplaneUsed.isChecked();
        profile.airplaneStatus = airplaneStatus.isChecked();
        profile.syncUsed = syncUsed.isChecked();
        profile.syncStatus = syncStatus.isChecked();
        profile.carModeUsed = carmodeUsed.isChecked();
        profile.carMode = carmodeStatus.isChecked();
        profile.carModeHome = carmodeHomescreen.isChecked();
    }

    // --------------------------------------------------------

    final void finishWithResult() {

        // Reuses the launching intent instead of building a new one, so its other extras go back
        // to the caller too; putExtra replaces the profile and selected-element entries under the
        // same keys.
        Intent intent = getIntent();

        intent.putExtra(Profile.profileKey, profile);
        // selectedElement is -1 unless onCreate read "PROFILE_SELECTED_ELEMENT"; it is passed back
        // unchanged.
        intent.putExtra("PROFILE_SELECTED_ELEMENT", selectedElement);

        // Only records the result; closing the activity is left to whoever calls this.
        setResult(RESULT_OK, intent);
    }

    // --------------------------------------------------------

    public void updateColorPreview(int color, int iconId) {

        // Create gradient
        int shade = ThemeUtils.getDarkerShade(color);

        // Two-stop diagonal gradient from bottom-left to top-right, running from the shade
        // ThemeUtils derives for the color to the color itself; the rounded rectangle uses the
        // shared card corner dimension.
        GradientDrawable myGrad = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] { shade, color });
        myGrad.setShape(GradientDrawable.RECTANGLE);
        myGrad.setCornerRadius(getResources().getDimension(R.dimen.corner_size_cardview_universal));

        colorPreview.setBackgroundDrawable(myGrad);
        colorPreview.setImageResource(ThemeUtils.getIconResource(iconId));
    }

    // --------------------------------------------------------

    public void updateStatusTexts() {

        // Each status switch can be edited only while its matching "used" switch is on. The
        // car-mode home-screen switch also follows carmodeUsed. Disabling a switch keeps its
        // checked state.
        vibrationStatus.setEnabled(vibrationUsed.isChecked());
        airplaneStatus.setEnabled(airplaneUsed.isChecked());

        updateColorPreview(profile.color, profile.iconId);

        syncStatus.setEnabled(syncUsed.isChecked());
        carmodeStatus.setEnabled(carmodeUsed.isChecked());
        carmodeHomescreen.setEnabled(carmodeUsed.isChecked());

        // Count active connections.

        String newStatusText = getString(R.string.profile_subactivites_state_none);
        // Every section below uses the same scheme: count the enabled flags, then show the "none"
        // text for 0, the "one" text for 1, or the "more" string formatted with the count. For
        // example, with only wlanUsed and gpsUsed set the counter reaches 2, and 2 is passed to
        // String.format.
        int connectionCounter = 0;

        if (profile.wlanUsed) {
            connectionCounter++;
        }

        if (profile.bluetoothUsed) {
            connectionCounter++;
        }

        if (profile.mobileDataUsed) {
            connectionCounter++;
        }

        if (profile.gpsUsed) {
            connectionCounter++;
        }

        if (profile.netUsed) {
            connectionCounter++;
        }

        if (profile.nfcUsed) {
            connectionCounter++;
        }

        // The counter can reach at most 6 here, one for each connection flag checked above.
        if (connectionCounter == 1) {
            newStatusText = getString(R.string.profile_subactivites_state_one);
        } else if (connectionCounter > 1) {
            newStatusText = String.format(getString(R.string.profile_subactivites_state_more), connectionCounter);
        }

        connectionsStatus.setText(newStatusText);

        // Count active volume settings.

        newStatusText = getString(R.string.profile_subactivites_state_none);
        // The counter is reused for the five volume flags, so the result ranges from 0 to 5.
        connectionCounter = 0;

        if (profile.ringtoneUsed) {
            connectionCounter++;
        }

        if (profile.playbackUsed) {
            connectionCounter++;
        }

        if (profile.notifyUsed) {
            connectionCounter++;
        }

        if (profile.systemUsed) {
            connectionCounter++;
        }

        if (profile.alarmUsed) {
            connectionCounter++;
        }

        if (connectionCounter == 1) {
            newStatusText = getString(R.string.profile_subactivites_state_one);
        } else if (connectionCounter > 1) {
            newStatusText = String.format(getString(R.string.profile_subactivites_state_more), connectionCounter);
        }

        volumeStatus.setText(newStatusText);

        // Count active screen settings.

        newStatusText = getString(R.string.profile_subactivites_state_none);
        // Four screen flags: brightness, timeout, rotation and wallpaper.
        connectionCounter = 0;

        if (profile.brightnessUsed) {
            connectionCounter++;
        }

        if (profile.screenTimeoutUsed) {
            connectionCounter++;
        }

        if (profile.rotationUsed) {
            connectionCounter++;
        }

        if (profile.wallpaperUsed) {
            connectionCounter++;
        }

        if (connectionCounter == 1) {
            newStatusText = getString(R.string.profile_subactivites_state_one);
        } else if (connectionCounter > 1) {
            newStatusText = String.format(getString(R.string.profile_subactivites_state_more), connectionCounter);
        }

        screenStatus.setText(newStatusText);

        // Count applications.

        newStatusText = getString(R.string.profile_subactivites_state_none);
        // Two app flags, so the "more" branch shows 2 only when both starting and killing an app
        // are enabled.
        connectionCounter = 0;

        if (profile.startAppUsed) {
            connectionCounter++;
        }

        if (profile.killAppUsed) {
            connectionCounter++;
        }

        if (connectionCounter == 1) {
            newStatusText = getString(R.string.profile_subactivites_state_one);
        } else if (connectionCounter > 1) {
            newStatusText = String.format(getString(R.string.profile_subactivites_state_more), connectionCounter);
        }

        appsStatus.setText(newStatusText);

        // Count sounds.

        newStatusText = getString(R.string.profile_subactivites_state_none);
        // Sound count covers the three custom-URI flags, not the volume flags counted above.
        connectionCounter = 0;

        if (profile.ringtoneUriUsed) {
            connectionCounter++;
        }

        if (profile.notifyUriUsed) {
            connectionCounter++;
        }

        if (profile.alarmUriUsed) {
            connectionCounter++;
        }

        if (connectionCounter == 1) {
            newStatusText = getString(R.string.profile_subactivites_state_one);
        } else if (connectionCounter > 1) {
            newStatusText = String.format(getString(R.string.profile_subactivites_state_more), connectionCounter);
        }

        soundsStatus.setText(newStatusText);

        // Count lockscreen settings.

        newStatusText = getString(R.string.profile_subactivites_state_none);
        // Only one lockscreen flag exists, so the counter never goes above 1 and the label is
        // always "none" or "one".
        connectionCounter = 0;

        if (profile.lockscreenUsed) {
            connectionCounter++;
        }

        if (connectionCounter == 1) {
            newStatusText = getString(R.string.profile_subactivites_state_one);
        } else if (connectionCounter > 1) {
            newStatusText = String.format(getString(R.string.profile_subactivites_state_more), connectionCounter);
        }

        lockStatus.setText(newStatusText);

        // Status text and amount of broadcast intents.

        newStatusText = getString(R.string.profile_subactivites_state_none);

        // Intents are counted by list size and only while intentUsed is true. A non-empty list
        // with intentUsed false shows "none", and so does an empty list with intentUsed true;
        // three intents with the flag set show the "more" text formatted with 3.
        if ((profile.intentUsed) && (profile.intents.size() == 1)) {
            newStatusText = getString(R.string.profile_subactivites_state_one);
        } else if ((profile.intentUsed) && (profile.intents.size() > 1)) {
            newStatusText = String.format(getString(R.string.profile_subactivites_state_more), profile.intents.size());
        }

        intentsStatus.setText(newStatusText);
    }

    // --------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Calls the superclass first so its own result handling runs before this activity's
        // dispatch.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

        case ActivityProfileSetup.REQUEST_COLOR_SELECTION:

            // Every branch ignores results that are not RESULT_OK, so a cancelled detail screen
            // leaves profile as it was.
            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                // The extra key is the string resource value, the same key used when the color
                // picker is launched in onClick; the fixed number is the fallback when the extra
                // is missing.
                int colorValue = extras.getInt(getString(R.string.profile_setup_color), 8355711);
                profile.color = colorValue;
                updateStatusTexts();
            }
            break;

        case ActivityProfileSetup.REQUEST_ICON_SELECTION:

            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                // Icon id falls back to 0 if the picker returns no icon extra.
                int iconValue = extras.getInt(getString(R.string.profile_setup_icon_id), 0);
                profile.iconId = iconValue;
                updateStatusTexts();
            }
            break;

        case ActivityProfileSetup.REQUEST_SETUP_SOUNDS:

            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                Profile result = (Profile) extras.getSerializable(Profile.profileKey);
                // The returned Profile is copied into the existing object instead of replacing the
                // reference, so profile and originalProfile stay separate objects. Switches are
                // not refilled here; they already held the values that readViews sent out.
                profile.copyFrom(result);
                updateStatusTexts();
            }
            break;

        case ActivityProfileSetup.REQUEST_SETUP_CONNECTIONS:

            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                Profile result = (Profile) extras.getSerializable(Profile.profileKey);
                profile.copyFrom(result);
                updateStatusTexts();
            }
            break;

        case ActivityProfileSetup.REQUEST_SETUP_VOLUMES:

            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                Profile result = (Profile) extras.getSerializable(Profile.profileKey);
                profile.copyFrom(result);
                updateStatusTexts();
            }
            break;

        case ActivityProfileSetup.REQUEST_SETUP_SCREEN:

            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                Profile result = (Profile) extras.getSerializable(Profile.profileKey);
                profile.copyFrom(result);
                updateStatusTexts();
            }
            break;

        case ActivityProfileSetup.REQUEST_SETUP_APPS:

            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                Profile result = (Profile) extras.getSerializable(Profile.profileKey);
                profile.copyFrom(result);
                updateStatusTexts();
            }
            break;

        case ActivityProfileSetup.REQUEST_SETUP_LOCKSCREEN:

            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                Profile result = (Profile) extras.getSerializable(Profile.profileKey);
                profile.copyFrom(result);
                updateStatusTexts();
            }
            break;

        case ActivityProfileSetup.REQUEST_SETUP_INTENTS:

            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                @SuppressWarnings("unchecked")
                ArrayList<ProfileIntent> result = (ArrayList<ProfileIntent>) extras.getSerializable("EXTRA_INTENT_LIST");
                // getBoolean returns false when "EXTRA_CONSIDER" is absent. The list is cleared
                // and refilled element by element, so profile keeps its own list object and stores
                // the returned entries.
                profile.intentUsed = extras.getBoolean("EXTRA_CONSIDER");
                profile.intents.clear();

                for (int i = 0; i < result.size(); i++) {

                    ProfileIntent intent = result.get(i);
                    profile.intents.add(intent);
                }

                updateStatusTexts();
            }
            break;
        }
    }

    // --------------------------------------------------------

    @Override
    public void onBackPressed() {

        // Reading the widgets first makes name and switch edits count in the comparison. Otherwise
        // a change made only on this screen would be missed and the screen would finish without
        // asking.
        readViews();

        if (profile.differsFrom(originalProfile)) {
            // 100 is the confirmation dialog id that onCreateDialog handles.
            showDialog(100);
        } else {
            finish();
        }
    }

    // --------------------------------------------------------

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the "used" switches refresh the screen, because they control which status switches
        // are enabled. Status switches share this listener but match no case.
        switch (buttonView.getId()) {

        case R.id.profile_setup_sync_used:
        case R.id.profile_setup_carmode_used:
        case R.id.profile_setup_airplane_used:
        case R.id.profile_setup_vibration_used:
            updateStatusTexts();
            break;
        }
    }

    // --------------------------------------------------------

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {

        // The dialog id is itself a string resource id; onCreateDialog uses that same id as the
        // dialog message.
        case R.id.profile_airplane_rootbutton:
            showDialog(R.string.profile_airplane_rootinfo);
            break;

        case R.id.profile_mobdata_rootbutton:
            showDialog(R.string.profile_mobdata_rootinfo);
            break;

        case R.id.profile_gps_rootbutton:
            showDialog(R.string.profile_gps_rootinfo);
            break;

        case R.id.profile_nfc_rootbutton:
            showDialog(R.string.profile_nfc_rootinfo);
            break;

        case R.id.profile_connections_button:
            // readViews runs first so the profile sent to the detail screen carries the current
            // switch states and name. The screen returns a whole Profile that onActivityResult
            // copies back over profile.
            readViews();
            intent = new Intent(getApplicationContext(), ActivityProfileConnectionsSetup.class);
            intent.putExtra(Profile.profileKey, profile);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_SETUP_CONNECTIONS);
            break;

        case R.id.profile_volume_button:
            readViews();
            intent = new Intent(getApplicationContext(), ActivityProfileVolumesSetup.class);
            intent.putExtra(Profile.profileKey, profile);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_SETUP_VOLUMES);
            break;

        case R.id.profile_screen_button:
            readViews();
            intent = new Intent(getApplicationContext(), ActivityProfileScreenSetup.class);
            intent.putExtra(Profile.profileKey, profile);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_SETUP_SCREEN);
            break;

        case R.id.profile_apps_button:
            readViews();
            intent = new Intent(getApplicationContext(), ActivityProfileAppsSetup.class);
            intent.putExtra(Profile.profileKey, profile);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_SETUP_APPS);
            break;

        case R.id.profile_sounds_button:
            readViews();
            intent = new Intent(getApplicationContext(), ActivityProfileSoundsSetup.class);
            intent.putExtra(Profile.profileKey, profile);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_SETUP_SOUNDS);
            break;

        case R.id.profile_lock_button:
            readViews();
            intent = new Intent(getApplicationContext(), ActivityProfileDeviceLockSetup.class);
            intent.putExtra(Profile.profileKey, profile);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_SETUP_LOCKSCREEN);
            break;

        case R.id.profile_intents_button:
            readViews();
            // The intents screen receives only the list and the flag under separate keys, not the
            // whole profile, and onActivityResult reads its result back under those same keys.
            intent = new Intent(getApplicationContext(), ActivityProfileIntentsSetup.class);
            intent.putExtra("EXTRA_INTENT_LIST", profile.intents);
            intent.putExtra("EXTRA_CONSIDER", profile.intentUsed);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_SETUP_INTENTS);
            break;

        case R.id.profile_setup_sel_color:
            // No readViews is needed here: only the color is sent, and the result changes only
            // profile.color. The switch widgets keep their unsaved values meanwhile.
            intent = new Intent(getApplicationContext(), ActivityColorSelection.class);
            intent.putExtra(getString(R.string.profile_setup_color), profile.color);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_COLOR_SELECTION);
            break;

        case R.id.profile_setup_sel_icon:
            intent = new Intent(getApplicationContext(), ActivityIconSelection.class);
            // The icon picker also receives the current color; only the icon id is read from its
            // result.
            intent.putExtra(getString(R.string.profile_setup_color), profile.color);
            intent.putExtra(getString(R.string.profile_setup_icon_id), profile.iconId);
            startActivityForResult(intent, ActivityProfileSetup.REQUEST_ICON_SELECTION);
            break;
        }
    }

    // --------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById lookup below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_profile_setup);

        connectionsButton = (Button) findViewById(R.id.profile_connections_button);
        connectionsButton.setOnClickListener(this);

        volumeButton = (Button) findViewById(R.id.profile_volume_button);
        volumeButton.setOnClickListener(this);

        screenButton = (Button) findViewById(R.id.profile_screen_button);
        screenButton.setOnClickListener(this);

        appsButton = (Button) findViewById(R.id.profile_apps_button);
        appsButton.setOnClickListener(this);

        soundsButton = (Button) findViewById(R.id.profile_sounds_button);
        soundsButton.setOnClickListener(this);

        lockButton = (Button) findViewById(R.id.profile_lock_button);
        lockButton.setOnClickListener(this);

        connectionsStatus = (TextView) findViewById(R.id.profile_connections_status);
        volumeStatus = (TextView) findViewById(R.id.profile_volume_status);
        screenStatus = (TextView) findViewById(R.id.profile_screen_status);
        appsStatus = (TextView) findViewById(R.id.profile_apps_status);
        soundsStatus = (TextView) findViewById(R.id.profile_sounds_status);
        lockStatus = (TextView) findViewById(R.id.profile_lock_status);

        intentsButton = (Button) findViewById(R.id.profile_intents_button);
        intentsButton.setOnClickListener(this);
        intentsStatus = (TextView) findViewById(R.id.profile_intents_status);

        // Listeners are registered before populateViews runs further down, so filling the "used"
        // switches during setup already goes through onCheckedChanged.
        airplaneUsed = (Switch) findViewById(R.id.profile_setup_airplane_used);
        airplaneUsed.setOnCheckedChangeListener(this);

        airplaneStatus = (Switch) findViewById(R.id.profile_setup_airplane_status);
        airplaneStatus.setOnCheckedChangeListener(this);

        airplaneRootButton = (Button) findViewById(R.id.profile_airplane_rootbutton);
        airplaneRootButton.setOnClickListener(this);

        vibrationUsed = (Switch) findViewById(R.id.profile_setup_vibration_used);
        vibrationUsed.setOnCheckedChangeListener(this);

        vibrationStatus = (Switch) findViewById(R.id.profile_setup_vibration_status);
        vibrationStatus.setOnCheckedChangeListener(this);

        syncUsed = (Switch) findViewById(R.id.profile_setup_sync_used);
        syncUsed.setOnCheckedChangeListener(this);

        syncStatus = (Switch) findViewById(R.id.profile_setup_sync_status);
        syncStatus.setOnCheckedChangeListener(this);

        carmodeStatus = (Switch) findViewById(R.id.profile_setup_carmode_status);
        carmodeStatus.setOnCheckedChangeListener(this);

        carmodeUsed = (Switch) findViewById(R.id.profile_setup_carmode_used);
        carmodeUsed.setOnCheckedChangeListener(this);

        carmodeHomescreen = (Switch) findViewById(R.id.profile_setup_carmode_homescreen);
        carmodeHomescreen.setOnCheckedChangeListener(this);

        nameInput = (EditText) findViewById(R.id.profile_setup_name);

        colorPreview = (ImageView) findViewById(R.id.profile_setup_color);
        colorPreview.setOnClickListener(this);

        selectColorButton = (Button) findViewById(R.id.profile_setup_sel_color);
        selectColorButton.setOnClickListener(this);

        selectIconButton = (Button) findViewById(R.id.profile_setup_sel_icon);
        selectIconButton.setOnClickListener(this);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        /* EXTRACT EXTRAS */

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // profile is assigned before populateViews, which needs it because setChecked can
            // trigger updateStatusTexts.
            profile = (Profile) extras.getSerializable(Profile.profileKey);
            editMode = extras.getBoolean("PROFILE_EDIT", false);
            populateViews();
            // Bundle.getInt returns 0 if the key is missing; when there are no extras at all,
            // selectedElement stays -1.
            selectedElement = extras.getInt("PROFILE_SELECTED_ELEMENT");

        } else {

            // The widgets show the new profile, so the first readViews reads back what it holds.
            profile = new Profile("Default");
            populateViews();
        }

        // The baseline is built as a new object filled by copyFrom, so later field changes on
        // profile leave it as it was when loaded.
        originalProfile = new Profile("Default");
        originalProfile.copyFrom(profile);

        // Sets the initial enabled states, the color preview and all section labels once profile
        // is available.
        updateStatusTexts();

        if (editMode) {
            setTitle(getString(R.string.profile_title_edit));
        } else {
            setTitle(getString(R.string.profile_title_new));
        }
    }

    // --------------------------------------------------------

    @Override
    protected Dialog onCreateDialog(int id) {

        // The root-info ids are string resources that double as the dialog message; 100 is the
        // unsaved-changes prompt. In both cases the dialog is built and shown here, and the button
        // listeners receive this activity.
        switch (id) {

        case R.string.profile_airplane_rootinfo:
        case R.string.profile_appkill_rootinfo:
        case R.string.profile_gps_rootinfo:
        case R.string.profile_mobdata_rootinfo:
        case R.string.profile_nfc_rootinfo:

            AlertDialog.Builder rooterDialog = new AlertDialog.Builder(this);
            rooterDialog.setCancelable(true);
            rooterDialog.setMessage(getString(id));
            rooterDialog.setPositiveButton(getString(R.string.dialog_confirmation_okay), new ProfileSetupNoOpListener(
                    this));
            rooterDialog.create().show();
            break;

        case 100:

            AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
            confirmationDialog.setCancelable(true);
            confirmationDialog.setMessage(getString(R.string.dialog_confirmation_text));
            // The positive and negative buttons get different listeners, each constructed with
            // this activity.
            confirmationDialog.setPositiveButton(getString(R.string.dialog_confirmation_yes), new ProfileSaveListener(
                    this));
            confirmationDialog.setNegativeButton(getString(R.string.dialog_confirmation_no),
                    new ProfileSetupFinishListener(this));
            confirmationDialog.create().show();
            break;
        }

        return super.onCreateDialog(id);
    }

    // --------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.actionbar_profile_setup, menu);

        return super.onCreateOptionsMenu(menu);
    }

    // --------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        // Reloads profile from the device state and pushes the values into the switches; the
        // name and switches are read first, so typed edits survive. The section labels are
        // recomputed only if a "used" switch changes state and fires onCheckedChanged.
        case R.id.action_refresh:
            readViews();
            profile.readSystemState(getApplicationContext());
            populateViews();
            break;

        // The action-bar home button is routed through onBackPressed, so the unsaved-changes check
        // applies here too.
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            break;
        }

        // Every item, handled or not, still falls through to the superclass, and its return value
        // is passed on.
        return super.onOptionsItemSelected(item);
    }

    // --------------------------------------------------------

}
