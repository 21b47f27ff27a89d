/*
 * Robolectric tests for the settings screen, the path and file chooser, the PIN screen and the
 * device admin flow. Robolectric records the screens an activity starts but does not launch them,
 * so the helpers read the recorded intent, build the next screen from it and use handBack to
 * return its result to the screen that started it. Device policy state is faked through the shadow
 * DevicePolicyManager. Stored settings are checked on app.settings and again after app.onCreate.
 */
package de.dravilix.perfectprofile;

import static de.dravilix.perfectprofile.ProtocolAndMoreTest.menu;
import static de.dravilix.perfectprofile.ProtocolAndMoreTest.page;
import static de.dravilix.perfectprofile.ProtocolAndMoreTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import billing.activities.ActivityActionbarTabsPager;
import de.dravilix.perfectprofile.activities.ActivityAdminChangeDetected;
import de.dravilix.perfectprofile.activities.ActivitySelectPathFile;
import de.dravilix.perfectprofile.activities.ActivitySettings;
import de.dravilix.perfectprofile.activities.ActivitySettingsAdmin;
import de.dravilix.perfectprofile.fragments.ProfileFragment;
import de.dravilix.perfectprofile.global.AppSettings;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.utils.AdminReceiver;
import de.dravilix.perfectprofile.utils.elements.IntegerSelection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** Settings, backup and device admin. */
public class SettingsTest extends AppTest {

    /**
     * Built fresh before each test; every flow opens settings from it, and the settings result
     * goes back to it.
     */
    ActivityActionbarTabsPager main;
    /**
     * Shadow of the device policy service, used to mark admins active and to read the password
     * last set.
     */
    ShadowDevicePolicyManager dpm;
    ComponentName admin;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(ActivityActionbarTabsPager.class).setup().get();
        idle();
        dpm = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        // The app's own admin component, which the admin request intent and setActiveAdmin calls
        // must match.
        admin = new ComponentName(app, AdminReceiver.class);
    }

    /** Menu Settings of the first tab; returns the settings screen started for request 999. */
    ActivitySettings openSettings() {
        page(main, 0, ProfileFragment.class);
        tap(main, menu(main).findItem(R.id.action_settings));
        // The settings screen is not launched by Robolectric, so it is built here from the intent
        // the menu item recorded; 999 is the request code that handBack later answers.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(999, started.requestCode);
        return Robolectric.buildActivity(ActivitySettings.class, sent(started.intent)).setup().get();
    }


    /** The next screen the given activity started for a result, with the request code checked. */
    static Intent next(Activity activity, int requestCode) {
        // Each call takes the next recorded start, so two calls return two different starts. If
        // nothing was started, started is null and reading requestCode throws, which fails the
        // test.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    static void click(Activity activity, int id) {
        // The click is followed by idle(), as in each helper here, before the caller asserts on
        // what it caused.
        activity.findViewById(id).performClick();
        idle();
    }

    static void answer(int button) {
        // button is an AlertDialog constant such as BUTTON_POSITIVE; if no dialog was shown the
        // lookup fails with an exception.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static String message() {
        // Tests identify which dialog appeared by comparing this text with a resource string.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Hands the result of the finished screen back to the one that started it. */
    static void handBack(Activity from, Activity to, Intent request) {
        // A screen only has a result once it has finished itself, so handing back from a screen
        // still open fails here.
        assertTrue(from.isFinishing());
        Intent result = shadowOf(from).getResultIntent();
        // The result code and data are taken from the finished screen; a missing result intent is
        // passed on as null. request tells receiveResult which of the starting screen's requests
        // is being answered.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), result == null ? null : sent(result));
        idle();
    }

    String pin() {
        // Null when no PIN is stored; the tests only check whether a value is present or has
        // changed, never its content.
        return app.getSharedPreferences("PERFECT_PROFILE_SETTINGS", Context.MODE_PRIVATE).getString("P_VALUE", null);
    }

    /**
     * Kept in step with FIELDS: the box at index i shows the public boolean AppSettings field
     * named at index i, read by reflection. Both arrays hold ten entries, and changing the order
     * of one alone breaks the test.
     */
    static final int[] BOXES = {R.id.settings_protocol_limit, R.id.settings_protocol_debug,
            R.id.settings_dontaskforrating, R.id.settings_brightnessmode, R.id.settings_delete_confirm,
            R.id.settings_show_profile_notification, R.id.settings_rule_check_asap,
            R.id.settings_rule_multi_profile, R.id.settings_rule_priorities, R.id.settings_use_wakelock};
    static final String[] FIELDS = {"shortProtocol", "extendedProtocol", "dontAskForRating",
            "brightnessWorkaround", "deleteConfirmation", "showProfileNotification", "checkRuleAsap",
            "multiProfileActivation", "usePriorities", "useWakeLock"};

    @Test
    public void everySettingShownEditsItsValueAndYesKeepsThem() throws Exception {
        // Taken before the screen opens, so the values after saving can be compared with the
        // values it was opened with.
        AppSettings before = new AppSettings(app.settings);
        ActivitySettings settings = openSettings();
        for (int i = 0; i < BOXES.length; i++) {
            CheckBox box = settings.findViewById(BOXES[i]);
            // The field name is the failure message, so a mismatch tells which box shows the wrong
            // value.
            assertEquals(FIELDS[i], AppSettings.class.getField(FIELDS[i]).getBoolean(before), box.isChecked());
            // Each click flips one box, so after the loop every setting is the inverse of its
            // value in before.
            box.performClick();
        }
        IntegerSelection length = settings.findViewById(R.id.settings_protocol_length);
        IntegerSelection update = settings.findViewById(R.id.settings_service_update);
        assertEquals(before.shortProtocolMax, length.getValue());
        assertEquals(before.cellUpdateTimer, update.getValue());
        // The limit box was already clicked, so if shortProtocol was false the box is now checked
        // and the length selector must be enabled.
        assertEquals(!before.shortProtocol, length.isEnabled()); // follows the limit box
        length.setValue(50);
        update.setValue(7);
        assertFalse(settings.findViewById(R.id.settings_admin_ignore_other).isEnabled()); // no admin

        // Back after changes shows the confirmation dialog instead of leaving.
        settings.onBackPressed();
        assertEquals(settings.getString(R.string.dialog_confirmation_text), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Main receives the result, and the checks below show it has stored the edited values in
        // app.settings.
        handBack(settings, main, settings.getIntent());

        // The second pass runs after app.onCreate, so it proves the values were stored and
        // reloaded, not only held in memory.
        for (int k = 0; k < 2; k++) { // now, and after a restart
            for (String field : FIELDS) {
                assertEquals(field, !AppSettings.class.getField(field).getBoolean(before),
                        AppSettings.class.getField(field).getBoolean(app.settings));
            }
            assertEquals(50, app.settings.shortProtocolMax);
            assertEquals(7, app.settings.cellUpdateTimer);
            app.onCreate();
        }
    }

    @Test
    public void backWithoutChangesLeavesAtOnceAndNoDropsTheChanges() {
        ActivitySettings settings = openSettings();
        // With nothing changed, back finishes at once and no dialog is shown.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        settings = openSettings();
        boolean wasChecked = app.settings.deleteConfirmation;
        click(settings, R.id.settings_delete_confirm);
        settings.onBackPressed();
        // No ends the screen with RESULT_CANCELED, and the setting keeps the value it had before
        // the click.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        handBack(settings, main, settings.getIntent());
        assertEquals(wasChecked, app.settings.deleteConfirmation);
    }

    @Test
    public void resetOfProfileSortOrderSortsByName() {
        app.addProfile(new Profile("Alpha"));
        // The app already holds one profile at index 0, so the new one lands at index 1.
        assertEquals("Alpha", app.profiles.get(1).name); // new profiles go last
        ActivitySettings settings = openSettings();
        // After the reset Alpha sorts first, and positions are renumbered from 1 in the new order.
        click(settings, R.id.settings_profiles_sorting_reset);
        assertEquals("Alpha", app.profiles.get(0).name);
        assertEquals(1, app.profiles.get(0).position);
        assertEquals(2, app.profiles.get(1).position);
        assertEquals(settings.getString(R.string.settings_profiles_sorting_reset_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupSaveWritesADatedFileIntoTheChosenFolderAndLoadStaysOff() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "backups");
        assertTrue(folder.mkdirs());
        // A plain file in the storage root, which the chooser in folder mode must leave out of its
        // list.
        new FileWriter(new File(root, "notes.txt")).close();

        ActivitySettings settings = openSettings();
        assertFalse(settings.findViewById(R.id.settings_backup_load).isEnabled()); // full version only
        click(settings, R.id.settings_backup_save);
        // Save opens the chooser for request 1000; selectStyle 2 is folder mode, which shows the
        // select_folder button.
        Intent request = next(settings, 1000);
        assertEquals(2, request.getIntExtra("selectStyle", 0));
        ActivitySelectPathFile chooser = Robolectric.buildActivity(ActivitySelectPathFile.class, request).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.select_folder).getVisibility());
        ListView list = chooser.findViewById(R.id.select_path_list);
        assertEquals(2, list.getAdapter().getCount()); // ".." and the folder, no files
        assertEquals("backups/", list.getAdapter().getItem(1));
        // Position 1 is the backups folder, after the ".." entry at 0; clicking it moves into that
        // folder.
        list.performItemClick(null, 1, 1);
        assertEquals(folder.getAbsolutePath(), chooser.getCurrentPath());
        click(chooser, R.id.select_folder);
        // The chosen folder goes back to settings in the pathResult extra, and settings writes the
        // backup into it.
        assertEquals(folder.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("pathResult"));
        handBack(chooser, settings, request);

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name must be year-month-day_hour-minute-second_PerfectProfile.pp, with two digits
        // for each part after the year.
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_PerfectProfile\\.pp"));
        // The backup holds at least the name of the first profile.
        assertTrue(new String(Files.readAllBytes(saved[0].toPath())).contains(app.profiles.get(0).name));
        assertEquals(settings.getString(R.string.settings_backup_save_success) + " " + saved[0].getName(),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveFileModeAsksBeforeOverwriting() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "saves");
        assertTrue(folder.mkdirs());
        File old = new File(folder, "old.pp");
        new FileWriter(old).close();
        // selectStyle 4 with the .pp filter is save-file mode, which shows the save controls;
        // extraPath sets the folder the chooser starts in.
        Intent request = new Intent(app, ActivitySelectPathFile.class).putExtra("extraPath", folder.getAbsolutePath())
                .putExtra("selectStyle", 4).putExtra("extraFileFilter", ".pp");
        ActivitySelectPathFile chooser = Robolectric.buildActivity(ActivitySelectPathFile.class, request).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.controls_save).getVisibility());
        ListView list = chooser.findViewById(R.id.select_path_list);
        // Position 1 is old.pp, after ".." at 0.
        list.performItemClick(null, 1, 1); // the existing file gives its name
        EditText name = chooser.findViewById(R.id.save_file_name);
        assertEquals("old.pp", name.getText().toString());

        click(chooser, R.id.save_file);
        // Saving under a name that already exists asks first, with the file name in the message.
        assertEquals(chooser.getString(R.string.fs_save_file_overwrite, "old.pp"), message());
        // No keeps the chooser open so another name can be chosen.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(chooser.isFinishing());
        click(chooser, R.id.save_file);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Yes finishes the chooser with the full path of the existing file.
        assertTrue(chooser.isFinishing());
        assertEquals(old.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("pathResult"));

        // a new name is taken at once
        chooser = Robolectric.buildActivity(ActivitySelectPathFile.class, request).setup().get();
        ((EditText) chooser.findViewById(R.id.save_file_name)).setText("new.pp");
        // No file of that name exists, so no dialog is shown and the chooser finishes at once.
        click(chooser, R.id.save_file);
        assertTrue(chooser.isFinishing());
        assertEquals(new File(folder, "new.pp").getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("pathResult"));
    }

    /** Enters the PIN twice in the PIN screen and presses OK. */
    static ActivitySettingsAdmin enterPin(Intent request, String pin, String confirm) {
        // Built from the request intent, since Robolectric does not launch the PIN screen itself.
        ActivitySettingsAdmin screen = Robolectric.buildActivity(ActivitySettingsAdmin.class, request).setup().get();
        ((EditText) screen.findViewById(R.id.settingsadmin_pin)).setText(pin);
        ((EditText) screen.findViewById(R.id.settingsadmin_pin_confirm)).setText(confirm);
        // OK checks both fields; on a mismatch or an empty PIN it shows a dialog and the screen
        // stays open.
        click(screen, R.id.settingsadmin_ok);
        return screen;
    }

    /** Activates the device admin from the settings screen as the system screen would grant it. */
    Intent activate(ActivitySettings settings) {
        // With no admin active, the status button asks the system to add the app's admin, using
        // request 1002.
        click(settings, R.id.settings_admin_status);
        Intent system = next(settings, 1002);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, system.getAction());
        assertEquals(admin, system.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The admin is marked active before RESULT_OK arrives, as the system would do; settings
        // then opens the PIN screen for request 1003, whose intent is returned.
        dpm.setActiveAdmin(admin);
        shadowOf(settings).receiveResult(system, Activity.RESULT_OK, null);
        return next(settings, 1003);
    }

    @Test
    public void deviceAdminActivatePinChangeAndRemove() {
        ActivitySettings settings = openSettings();
        Button status = settings.findViewById(R.id.settings_admin_status);
        assertEquals(settings.getString(R.string.settings_admin_false), status.getText());
        assertFalse(settings.findViewById(R.id.settings_admin_changepwd).isEnabled());

        Intent request = activate(settings);
        // The two entries differ in their last two digits, so OK must refuse them.
        ActivitySettingsAdmin screen = enterPin(request, "1234", "1243");
        assertEquals(settings.getString(R.string.settingsadmin_pin_mismatch), message());
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.settingsadmin_pin_confirm)).setText("1234");
        click(screen, R.id.settingsadmin_ok);
        handBack(screen, settings, request);
        // The confirmed PIN becomes the device password through the device policy service.
        assertEquals("1234", dpm.getLastSetPassword());
        String stored = pin();
        assertNotNull(stored);
        assertEquals(settings.getString(R.string.settings_admin_true), status.getText());
        assertTrue(settings.findViewById(R.id.settings_admin_changepwd).isEnabled());

        click(settings, R.id.settings_admin_changepwd);
        request = next(settings, 1003);
        // ACTION_EDIT marks a change of an existing PIN, not a first setup; it decides what
        // cancelling does.
        assertTrue(request.getBooleanExtra("ACTION_EDIT", false));
        handBack(enterPin(request, "9876", "9876"), settings, request);
        assertEquals("9876", dpm.getLastSetPassword());
        // The stored preference changes together with the PIN.
        assertNotEquals(stored, pin());

        // With the admin active, the status button removes it and clears the stored PIN at once;
        // the button text only changes once onDisabled arrives.
        click(settings, R.id.settings_admin_status); // remove
        assertFalse(app.isAdminActive());
        assertNull(pin());
        new AdminReceiver().onDisabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)); // the system tells the app
        idle();
        assertEquals(settings.getString(R.string.settings_admin_false), status.getText());
    }

    @Test
    public void pinEntryRefusesEmptyPinAndCancelRemovesOnlyANewAdmin() {
        ActivitySettings settings = openSettings();
        Intent request = activate(settings);
        ActivitySettingsAdmin screen = enterPin(request, "", "");
        // An empty PIN is refused even when both fields agree.
        assertEquals(settings.getString(R.string.settingsadmin_pin_none), message());
        assertFalse(screen.isFinishing());
        // Back from the first setup cancels the PIN screen, and settings then removes the admin it
        // has just added.
        screen.onBackPressed();
        handBack(screen, settings, request);
        assertFalse(app.isAdminActive()); // first setup cancelled: admin removed again

        request = activate(settings);
        handBack(enterPin(request, "1111", "1111"), settings, request);
        click(settings, R.id.settings_admin_changepwd);
        request = next(settings, 1003);
        screen = Robolectric.buildActivity(ActivitySettingsAdmin.class, request).setup().get();
        // Back from a PIN change cancels too, but this time the admin and its stored PIN stay.
        screen.onBackPressed();
        handBack(screen, settings, request);
        assertTrue(app.isAdminActive()); // change cancelled: admin kept
        assertNotNull(pin());
    }

    @Test
    public void showActiveListsTheActiveAdmins() {
        ActivitySettings settings = openSettings();
        // An admin from another package; the list shows package names, not class names.
        dpm.setActiveAdmin(new ComponentName("com.example.mdm", "com.example.mdm.Admin"));
        click(settings, R.id.settings_admin_showactive);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(list);
        assertEquals("com.example.mdm", list.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void pinChangedByAnotherAppRemovesTheAdminAndTellsTheUser() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        dpm.setActiveAdmin(admin);
        // A last update at this moment marks the password change as the app's own, so the receiver
        // keeps the admin.
        app.lastUpdate = System.currentTimeMillis(); // the app's own change: ignored
        new AdminReceiver().onPasswordChanged(app, new Intent());
        assertTrue(app.isAdminActive());
        // With this setting on, a change from another app is accepted as well, and no notice is
        // started.
        app.settings.adminIgnoreOtherApps = true; // the user allows other apps
        new AdminReceiver().onPasswordChanged(app, new Intent());
        assertTrue(app.isAdminActive());
        assertNull(shadowOf(app).getNextStartedActivity());

        app.settings.adminIgnoreOtherApps = false;
        // Neither exception applies, so the receiver removes the admin and starts the notice
        // screen.
        new AdminReceiver().onPasswordChanged(app, new Intent());
        assertFalse(app.isAdminActive());
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAdminChangeDetected.class.getName(), notice.getComponent().getClassName());
        // The notice is started from the application context, not from an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((notice.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity screen = Robolectric.buildActivity(ActivityAdminChangeDetected.class, notice).setup().get();
        // The OK button closes the notice.
        click(screen, R.id.admin_change_ok);
        assertTrue(screen.isFinishing());
    }
}
