/*
 * Drives the Profiles tab through Robolectric as a user would, then checks the app's profile list,
 * the saved Configuration.txt, the device settings and the protocol. Each flow starts the main
 * screen, opens each child screen from the intent its parent started for a result, edits that
 * screen's views, closes it with back (often followed by a confirming yes), and hands its result
 * back with returnTo. That order has to be kept: the request field holds only the latest opened
 * screen, so tests copy it before opening the next one. Persistence is checked with
 * leaveAndReload, which saves by pausing and stopping the main screen and then rebuilds the
 * in-memory state from the file.
 */
package de.dravilix.perfectprofile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import billing.activities.ActivityActionbarTabsPager;
import de.dravilix.perfectprofile.activities.*;
import de.dravilix.perfectprofile.global.AppSettings;
import de.dravilix.perfectprofile.global.mapping.Mapping;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.profile.ProfileExtra;
import de.dravilix.perfectprofile.global.profile.ProfileIntent;
import de.dravilix.perfectprofile.global.protocol.ProtocolEntry;
import de.dravilix.perfectprofile.global.rules.RuleCollection;
import de.dravilix.perfectprofile.services.ServiceProfileSet;
import de.dravilix.perfectprofile.utils.ProfileEndsReceiver;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/**
 * The Profiles tab, used from the main screen as a person would: list, add, edit, delete, clone,
 * order, activate now and for a time, and keeping the profiles in the saved configuration.
 */
public class ProfilesTest extends AppTest {

    /**
     * Controller of the main screen, kept so tests can drive its lifecycle: pause and stop save
     * the configuration, and destroy allows a fresh start.
     */
    private ActivityController<ActivityActionbarTabsPager> mainCtl;
    /**
     * The running main activity, which every list and card helper reads from; it is replaced when
     * the screen is rebuilt.
     */
    private ActivityActionbarTabsPager main;
    /** Request intent of the last activity opened with open(). */
    private Intent request;

    // --- helpers: the screens as the system joins them --------------------------------------

    private void startMain() {
        // setup() takes the activity through create, start and resume, so the profile list exists
        // before idle() runs the work those steps posted.
        mainCtl = Robolectric.buildActivity(ActivityActionbarTabsPager.class).setup();
        main = mainCtl.get();
        idle();
    }

    /** Main screen after the first start (default profile made, intro screen taken away). */
    private void startMainAfterFirstStart() {
        startMain();
        // The first start launches the intro screen; taking that start out of the queue here keeps
        // it away from later checks on started activities.
        shadowOf(main).getNextStartedActivity();
    }



    /** Opens the activity that parent started for a result last. */
    private <T extends Activity> T open(Activity parent, Class<T> cls) {
        // Takes the parent's latest start-for-result and fails at once if it targets another
        // screen. The intent stays in request because returnTo must pass back the exact intent the
        // parent used.
        request = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(cls, sent(request)).setup().get();
    }

    /** Hands the result of the finished child back to the parent that started it. */
    private static void returnTo(Activity parent, Intent req, Activity child) {
        // A screen that refused to close, for example after a validation toast, fails here instead
        // of silently returning nothing.
        assertTrue(child.isFinishing());
        Intent data = shadowOf(child).getResultIntent();
        // The parent matches the result to its request by req, so req must be the intent that
        // opened this child; a missing result intent is passed on as null.
        shadowOf(parent).receiveResult(req, shadowOf(child).getResultCode(), data == null ? null : sent(data));
        idle();
    }

    /**
     * Precondition: a dialog is showing; its positive button is pressed and the follow-up work is
     * run before returning.
     */
    private static void yes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Under Robolectric the RecyclerView lays out no cards until it is measured and laid out, so
     * each call forces a fixed 480 by 2000 pixel layout, tall enough for the cards these tests
     * make.
     */
    private RecyclerView list() {
        RecyclerView list = main.findViewById(R.id.profile_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * One entry per laid-out card, each ending in "| ": one default card gives "At home 3 settings
     * | ", and an empty list gives "".
     */
    private String listed() {
        RecyclerView list = list();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(AppStartTest.texts(list.getChildAt(i))).append("| ");
        }
        return sb.toString();
    }

    /** The card menu (overflow) of the card at position, answered with the popup's entry. */
    private void cardMenu(int position, int entry) {
        // The overflow button starts ActivityPopup for a result, and the chosen entry's position
        // is the answer: the tests use 0 for a time period, 1 for edit, 2 for delete, 4 for clone,
        // 5 for up and 6 for down.
        list().getChildAt(position).findViewById(R.id.profile_overflow).performClick();
        ActivityPopup popup = open(main, ActivityPopup.class);
        // The request is copied first because the main screen's handling of the result may start
        // another screen, which a test then opens.
        Intent req = request;
        ListView entries = popup.findViewById(R.id.popup_list);
        shadowOf(entries).populateItems();
        shadowOf(entries).performItemClick(entry);
        returnTo(main, req, popup);
    }

    /**
     * setChecked fires the button's change listener just as a tap would, so the screen updates its
     * own state.
     */
    private static void check(Activity a, int id, boolean on) {
        ((CompoundButton) a.findViewById(id)).setChecked(on);
    }

    /**
     * Returns the first profile with exactly this name, or null when none matches, which lets
     * tests assert that a profile was never added.
     */
    private Profile profile(String name) {
        for (Profile p : app.profiles) {
            if (p.name.equals(name)) return p;
        }
        return null;
    }

    /** Saves as leaving the main screen does, then loads the configuration as a new start does. */
    private void leaveAndReload() {
        // Pausing and stopping the main screen writes the configuration; the activity is not
        // destroyed.
        mainCtl.pause().stop();
        // The profiles and settings are dropped first so every value checked afterwards can only
        // have come from the saved file.
        app.profiles.clear();
        app.settings = new AppSettings(app);
        app.loadConfiguration();
    }

    private String saved() {
        try {
            // Reads Configuration.txt from the app's files directory with the platform's default
            // charset.
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(app.getFilesDir(), "Configuration.txt").toPath()));
        } catch (java.io.IOException e) {
            // A missing or unreadable file turns into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private String protocol() {
        StringBuilder sb = new StringBuilder();
        // One line per protocol entry, in list order, so a test can search the joined text for the
        // message it expects.
        for (Object o : app.protocolEntries) sb.append(((ProtocolEntry) o).text).append('\n');
        return sb.toString();
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Runs the ServiceProfileSet start the app asked for, as the system does. */
    private void runProfileService(int profileIndex) {
        Intent started;
        // Other services may have been started first; they are skipped, and the test fails once
        // the queue is empty without a ServiceProfileSet.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("ServiceProfileSet not started", started);
        } while (!ServiceProfileSet.class.getName().equals(started.getComponent().getClassName()));
        // The extra carries the profile's index field, not its position in the list.
        assertEquals(profileIndex, started.getIntExtra("ProfileId", -1));
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as the system would
        // after a startService call.
        ServiceProfileSet service = Robolectric.buildService(ServiceProfileSet.class, started).create()
                .startCommand(0, 1).get();
        // The service does its work on its own looper, held in the mServiceLooper field; that
        // looper is idled before the main looper so its posted results are also handled.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).idle();
        idle();
    }

    // --- 1. first start and later starts ---------------------------------------------------

    @Test
    public void firstStartCreatesDefaultProfileThenLaterStartListsSaved() {
        startMain();
        // A first start opens the intro screen and creates exactly one default profile, "At home",
        // which shows 3 settings.
        assertEquals(ActivityFirstStart.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("At home 3 settings | ", listed());
        ImageView icon = list().getChildAt(0).findViewById(R.id.profile_icon);
        // The default profile uses the icon resource for icon id 0.
        assertEquals(ThemeUtils.getIconResource(0), shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Index 1 of the card background gradient is the profile colour, here 0xff6666ff.
        assertEquals(0xff6666ff, ((GradientDrawable) icon.getBackground()).getColors()[1]);
        assertTrue(saved().contains("\"At home\""));

        // a later start: the saved configuration is read, no default profile and no intro
        mainCtl.pause().stop().destroy();
        // Unlike leaveAndReload, the screen is destroyed here, so startMain below builds a new
        // main screen over the reloaded configuration.
        app.profiles.clear();
        app.settings = new AppSettings(app);
        app.loadConfiguration();
        startMain();
        // With a saved configuration there is no intro screen and no second default profile.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, app.profiles.size());
        assertEquals("At home 3 settings | ", listed());
    }

    // --- 2. add a profile ------------------------------------------------------------------

    @Test
    public void addProfileThroughSetupScreenIsListedAndSaved() {
        startMainAfterFirstStart();
        // The ring volume is set to 3 before the setup screen opens; the new profile's
        // ringtoneVolume of 3 shows that the setup screen starts from the device's current values.
        audio().setStreamVolume(AudioManager.STREAM_RING, 3, 0);

        shadowOf(main).clickMenuItem(R.id.action_add);
        ActivityProfileSetup setup = open(main, ActivityProfileSetup.class);
        // Kept because request is overwritten by each sub-screen opened from the setup screen.
        Intent addRequest = request;
        assertEquals(app.getString(R.string.profile_title_new), setup.getTitle());
        ((EditText) setup.findViewById(R.id.profile_setup_name)).setText("Work");
        check(setup, R.id.profile_setup_vibration_used, true);
        check(setup, R.id.profile_setup_vibration_status, true);

        // colour: a touch on the left edge, halfway down, is pure red
        setup.findViewById(R.id.profile_setup_sel_color).performClick();
        ActivityColorSelection colors = open(setup, ActivityColorSelection.class);
        View picker = colors.findViewById(R.id.color_selector);
        // The picker maps touch coordinates onto its colour field, so it needs a size: at 360 by
        // 360, the point x 0, y 180 is the left edge halfway down.
        picker.layout(0, 0, 360, 360);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 180, 0));
        // Back ends the colour screen with its picked colour as the result.
        colors.onBackPressed();
        returnTo(setup, request, colors);

        // icon: the fifth row
        setup.findViewById(R.id.profile_setup_sel_icon).performClick();
        ActivityIconSelection icons = open(setup, ActivityIconSelection.class);
        ListView iconList = icons.findViewById(R.id.iconlist_icon);
        shadowOf(iconList).populateItems();
        // The fifth row, position 4, becomes iconId 4.
        shadowOf(iconList).performItemClick(4);
        returnTo(setup, request, icons);

        // Back on a setup screen asks whether to save, and yes saves and finishes it.
        setup.onBackPressed();
        yes();
        returnTo(main, addRequest, setup);

        Profile work = profile("Work");
        assertEquals(2, app.profiles.size());
        assertTrue(work.vibrationUsed && work.vibrationStatus);
        assertEquals(0xFFFF0000, work.color);
        assertEquals(4, work.iconId);
        // The 3 comes from the ring volume set before the screen was opened, not from any control
        // on it.
        assertEquals(3, work.ringtoneVolume);
        assertTrue(listed().contains("Work"));

        // Colour, icon and vibration have to survive a save and load.
        leaveAndReload();
        work = profile("Work");
        assertNotNull(work);
        assertEquals(0xFFFF0000, work.color);
        assertEquals(4, work.iconId);
        assertTrue(work.vibrationUsed && work.vibrationStatus);
    }

    @Test
    public void setupSubScreensReturnTheirSettingsIntoTheProfile() {
        startMainAfterFirstStart();
        // Registers the app's admin receiver as an active device admin before the device lock
        // sub-screen is used.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, "de.dravilix.perfectprofile.utils.AdminReceiver"));
        shadowOf(main).clickMenuItem(R.id.action_add);
        ActivityProfileSetup setup = open(main, ActivityProfileSetup.class);
        Intent addRequest = request;
        ((EditText) setup.findViewById(R.id.profile_setup_name)).setText("Night");

        setup.findViewById(R.id.profile_connections_button).performClick();
        Activity screen = open(setup, ActivityProfileConnectionsSetup.class);
        check(screen, R.id.profile_setup_wlan_used, true);
        check(screen, R.id.profile_setup_wlan_status, false);
        check(screen, R.id.profile_setup_bluetooth_used, true);
        check(screen, R.id.profile_setup_bluetooth_status, true);
        screen.onBackPressed();
        returnTo(setup, request, screen);

        setup.findViewById(R.id.profile_volume_button).performClick();
        screen = open(setup, ActivityProfileVolumesSetup.class);
        check(screen, R.id.profile_setup_alarm_used, true);
        ((SeekBar) screen.findViewById(R.id.profile_setup_alarm_volume)).setProgress(2);
        screen.onBackPressed();
        returnTo(setup, request, screen);

        setup.findViewById(R.id.profile_screen_button).performClick();
        screen = open(setup, ActivityProfileScreenSetup.class);
        check(screen, R.id.profile_setup_brightness_used, true);
        check(screen, R.id.profile_setup_brightness_auto, false);
        ((SeekBar) screen.findViewById(R.id.profile_setup_brightness_value)).setProgress(40);
        check(screen, R.id.profile_setup_timeout_used, true);
        ((RadioGroup) screen.findViewById(R.id.profile_setup_timeoutvalue)).check(R.id.profile_setup_radio_2min);
        check(screen, R.id.profile_setup_rotation_used, true);
        ((RadioGroup) screen.findViewById(R.id.profile_setup_rotation_mode)).check(R.id.profile_setup_rotation_mode_90);
        screen.onBackPressed();
        returnTo(setup, request, screen);

        setup.findViewById(R.id.profile_sounds_button).performClick();
        Activity sounds = open(setup, ActivityProfileSoundsSetup.class);
        Intent soundsRequest = request;
        check(sounds, R.id.profile_setup_ringtone_uri_used, true);
        sounds.findViewById(R.id.profile_setup_ringtone_uri_select).performClick();
        // Picking a sound starts the system ringtone picker; the test answers it directly instead
        // of opening it.
        Intent picker = shadowOf(sounds).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registers a 1000 ms clip for this URI with the shadow MediaPlayer, so the sounds screen
        // can load the picked tone.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, tone),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // A picker result with the picked URI, which the sounds screen stores as the profile's
        // ringtone URI.
        shadowOf(sounds).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        sounds.onBackPressed();
        returnTo(setup, soundsRequest, sounds);

        setup.findViewById(R.id.profile_lock_button).performClick();
        screen = open(setup, ActivityProfileDeviceLockSetup.class);
        check(screen, R.id.profile_lockscreen_used, true);
        ((RadioGroup) screen.findViewById(R.id.profile_lockscreen_status)).check(R.id.profile_lockscreen_enable);
        screen.onBackPressed();
        returnTo(setup, request, screen);

        setup.findViewById(R.id.profile_apps_button).performClick();
        Activity apps = open(setup, ActivityProfileAppsSetup.class);
        Intent appsRequest = request;
        check(apps, R.id.profile_setup_appstart_used, true);
        apps.findViewById(R.id.profile_setup_sel_app).performClick();
        ActivitySelectApps select = open(apps, ActivitySelectApps.class);
        ListView appList = select.findViewById(R.id.select_apps_list);
        shadowOf(appList).populateItems();
        shadowOf(appList).performItemClick(0);
        // Reads the package of the first app row from the screen's private appList, to compare
        // with what the profile stores.
        String chosen = ((de.dravilix.perfectprofile.utils.elements.AppInfo) ((java.util.List) ReflectionHelpers.getField(select, "appList")).get(0)).getPackageName();
        select.onBackPressed();
        // Leaving the app selection asks for confirmation, like the setup screen.
        yes();
        returnTo(apps, request, select);
        apps.onBackPressed();
        returnTo(setup, appsRequest, apps);

        setup.onBackPressed();
        yes();
        returnTo(main, addRequest, setup);

        Profile p = profile("Night");
        assertTrue(p.wlanUsed && !p.wlanStatus && p.bluetoothUsed && p.bluetoothStatus);
        assertTrue(p.alarmUsed);
        assertEquals(2, p.alarmVolume);
        assertTrue(p.brightnessUsed && !p.brightnessMode);
        assertEquals(40, p.brightness);
        assertTrue(p.screenTimeoutUsed);
        // The 2 minute radio button is stored as 120000 ms.
        assertEquals(120000, p.screenTimeout);
        assertTrue(p.rotationUsed);
        // The 90 degree rotation radio button is stored as orientation 1.
        assertEquals(1, p.rotationOrientation);
        assertTrue(p.ringtoneUriUsed);
        assertEquals(tone.toString(), p.ringtoneUri);
        assertTrue(p.lockscreenUsed);
        // "Enable" on the lock screen radio group is stored as status 1.
        assertEquals(1, p.lockscreenStatus);
        assertTrue(p.startAppUsed);
        assertEquals(chosen, p.startAppPackages.get(0));
    }

    @Test
    public void emptyNameIsRefusedAndTheFreeLicenceRefusesAThirdProfile() {
        startMainAfterFirstStart();
        shadowOf(main).clickMenuItem(R.id.action_add);
        ActivityProfileSetup setup = open(main, ActivityProfileSetup.class);
        Intent addRequest = request;
        // One setting is switched on so the profile has content and only the missing name can
        // block saving.
        check(setup, R.id.profile_setup_sync_used, true);
        setup.onBackPressed();
        yes();
        // Saving without a name shows the error_rulename toast and keeps the setup screen open.
        assertEquals(app.getString(R.string.error_rulename), ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());

        ((EditText) setup.findViewById(R.id.profile_setup_name)).setText("Second");
        setup.onBackPressed();
        yes();
        returnTo(main, addRequest, setup);
        assertEquals(2, app.profiles.size());

        // A third profile is edited and confirmed like the second, but the main screen declines to
        // add it.
        shadowOf(main).clickMenuItem(R.id.action_add);
        setup = open(main, ActivityProfileSetup.class);
        addRequest = request;
        ((EditText) setup.findViewById(R.id.profile_setup_name)).setText("Third");
        setup.onBackPressed();
        yes();
        returnTo(main, addRequest, setup);
        // The free licence limit toast; the list and the saved profiles keep only two entries.
        assertEquals(app.getString(R.string.freeware_limit_profiles), ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.profiles.size());
        assertNull(profile("Third"));
        assertFalse(listed().contains("Third"));
    }

    // --- 3. edit ---------------------------------------------------------------------------

    @Test
    public void editReplacesTheValuesAndRefreshReadsTheDeviceAgain() {
        startMainAfterFirstStart();
        // Entry 1 opens the same setup screen in edit mode for this card's profile.
        cardMenu(0, 1);
        ActivityProfileSetup setup = open(main, ActivityProfileSetup.class);
        Intent editRequest = request;
        assertEquals(app.getString(R.string.profile_title_edit), setup.getTitle());
        ((EditText) setup.findViewById(R.id.profile_setup_name)).setText("Home");
        check(setup, R.id.profile_setup_sync_used, true);

        // the device changes; Refresh reads it, the typed values stay
        Settings.System.putInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
        // The refresh menu item is called directly; it re-reads the device for the device-backed
        // controls and keeps the typed name and ticked boxes.
        setup.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_refresh));
        // Vibrate-when-ringing was set to 1 just before, so the refreshed switch is on.
        assertTrue(((CompoundButton) setup.findViewById(R.id.profile_setup_vibration_status)).isChecked());
        assertEquals("Home", ((EditText) setup.findViewById(R.id.profile_setup_name)).getText().toString());
        assertTrue(((CompoundButton) setup.findViewById(R.id.profile_setup_sync_used)).isChecked());

        setup.onBackPressed();
        yes();
        returnTo(main, editRequest, setup);
        // Editing replaces the profile in place: still one profile, still index 0.
        assertEquals(1, app.profiles.size());
        Profile p = (Profile) app.profiles.get(0);
        assertEquals("Home", p.name);
        // wlanUsed is not touched on the screen; it keeps the default profile's value through the
        // edit.
        assertEquals(0, p.index);
        assertTrue(p.syncUsed && p.vibrationStatus);
        assertTrue(p.wlanUsed);
        assertTrue(listed().startsWith("Home "));
    }

    // --- 4. delete, clone and order --------------------------------------------------------

    @Test
    public void deleteIsRefusedWhileUsedAndAsksFirst() {
        startMainAfterFirstStart();
        Profile home = (Profile) app.profiles.get(0);

        // A rule pointing at the profile's index blocks deletion with error1; the rule is removed
        // afterwards so the next check reaches the widget case.
        RuleCollection rule = new RuleCollection();
        rule.profileId = home.index;
        app.rules.add(rule);
        cardMenu(0, 2);
        assertEquals(app.getString(R.string.frag_profile_delete_error1), ShadowToast.getTextOfLatestToast());
        app.rules.clear();

        // A widget mapping (widget 77) to the profile blocks deletion with error2, and the profile
        // stays.
        app.widgetMappings.add(new Mapping(77, home.index));
        cardMenu(0, 2);
        assertEquals(app.getString(R.string.frag_profile_delete_error2), ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.profiles.size());
        app.widgetMappings.clear();

        // With deleteConfirmation on, delete first asks with a message that names the profile in
        // quotes, and only yes removes it.
        assertTrue(app.settings.deleteConfirmation);
        cardMenu(0, 2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("\"At home\""));
        assertEquals(1, app.profiles.size());
        yes();
        assertEquals(0, app.profiles.size());
        // With no profiles the list has no cards, so listed() is empty.
        assertEquals("", listed());
        // The deletion is saved: reloading brings back no profile and no new default.
        leaveAndReload();
        assertEquals(0, app.profiles.size());
    }

    @Test
    public void cloneAndMoveUpDownReorderAndPersist() {
        startMainAfterFirstStart();
        // Entry 4 clones the profile as "Copy from At home" with the same settings and a different
        // index, placed after the original.
        cardMenu(0, 4);
        assertEquals(2, app.profiles.size());
        Profile copy = profile("Copy from At home");
        assertTrue(copy.wlanUsed && copy.ringtoneUsed);
        // The copy needs its own index, since rules, widgets and ProfileId extras refer to
        // profiles by index.
        assertNotEquals(0, copy.index);
        assertTrue(listed().startsWith("At home"));

        // Entry 5 on card 1 moves the copy up to the top.
        cardMenu(1, 5);
        assertTrue(listed().startsWith("Copy from At home"));
        cardMenu(0, 5);   // the top one cannot move up: unchanged
        assertTrue(listed().startsWith("Copy from At home"));
        cardMenu(0, 6);
        assertTrue(listed().startsWith("At home"));
        cardMenu(1, 6);   // the last one cannot move down: unchanged
        assertTrue(listed().startsWith("At home"));
        // the screen is rebuilt (rotation) while the card menu is open: its answer still moves the card
        main = answerMenuAfterRebuild(mainCtl, list().getChildAt(0).findViewById(R.id.profile_overflow), 6);
        assertTrue(listed().startsWith("Copy from At home"));

        // The new order is saved: list position 0 after reload is the copy.
        leaveAndReload();
        assertEquals("Copy from At home", ((Profile) app.profiles.get(0)).name);
        assertEquals("At home", ((Profile) app.profiles.get(1)).name);
    }

    // --- 5. activate now -------------------------------------------------------------------

    @Test
    public void tapOnCardAppliesTheProfileAndRootSettingsOnlyLogTheirError() {
        startMainAfterFirstStart();
        Profile home = (Profile) app.profiles.get(0);
        // Fields are set directly on the in-memory profile, since activation reads the profile
        // object and not the saved file.
        home.playbackUsed = true;
        home.playbackVolume = 4;
        home.brightnessUsed = true;
        home.brightnessMode = false;
        home.brightness = 77;
        home.screenTimeoutUsed = true;
        home.screenTimeout = 60000;
        home.rotationUsed = true;
        home.rotationStatus = false;
        home.rotationOrientation = 3;
        home.vibrationUsed = true;
        home.vibrationStatus = true;
        home.syncUsed = true;
        home.syncStatus = true;
        home.airplaneUsed = true;   // root
        home.airplaneStatus = true;
        home.gpsUsed = true;        // root
        home.gpsStatus = true;
        home.ringtoneUriUsed = true;
        home.ringtoneUri = "content://media/internal/audio/media/9";
        home.startAppUsed = true;
        home.startAppPackages.add(app.getPackageName());
        ProfileIntent quiet = new ProfileIntent("org.example.QUIET");
        quiet.extras.add(new ProfileExtra("level", 3));
        home.intents.add(quiet);
        home.intentUsed = true;
        // The device is put opposite to what the profile asks: Wi-Fi off, ring volume 1, Bluetooth
        // on; the assertions expect the default settings to turn ring to its maximum, Wi-Fi on and
        // Bluetooth off.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        audio().setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        android.bluetooth.BluetoothAdapter bt = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        bt.enable();

        // Emptied so the scans below see only what this activation started or sent.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearBroadcastIntents();
        list().getChildAt(0).findViewById(R.id.profile_cardview).performClick();
        // A tap on the card body starts ServiceProfileSet for this profile's index, run here to
        // completion.
        runProfileService(home.index);

        // Ring is at the stream's maximum and playback at the profile's 4.
        assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_RING), audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        android.content.ContentResolver res = app.getContentResolver();
        assertEquals(77, Settings.System.getInt(res, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(60000, Settings.System.getInt(res, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        // rotationStatus false switches accelerometer rotation off (0) and fixes the user rotation
        // to the profile's orientation 3.
        assertEquals(0, Settings.System.getInt(res, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(3, Settings.System.getInt(res, Settings.System.USER_ROTATION, -1));
        assertEquals(1, Settings.System.getInt(res, Settings.System.VIBRATE_WHEN_RINGING, -1));
        assertTrue(android.content.ContentResolver.getMasterSyncAutomatically());
        assertEquals(home.ringtoneUri,
                String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));
        assertEquals(home.index, app.settings.currentProfileId);
        String started = "";
        // Drains every started activity; an intent with a component adds its class name, otherwise
        // its action followed by its "level" extra, so the profile intent with level 3 adds
        // "org.example.QUIET3".
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The app started through startAppPackages shows up as the main activity's class name.
            started += i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + i.getIntExtra("level", 0);
        }
        assertTrue(started, started.contains(ActivityActionbarTabsPager.class.getName()));
        assertTrue(started, started.contains("org.example.QUIET3"));
        boolean widgetsUpdated = false;
        // Activation must broadcast at least one app widget update.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            widgetsUpdated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(b.getAction());
        }
        assertTrue(widgetsUpdated);

        String log = protocol();
        // The protocol records the fulfilled message with the profile name and, for airplane mode
        // and GPS, a message instead of a change.
        assertTrue(log, log.contains(app.getString(R.string.profile_fulfilled_5) + " 'At home' "));
        assertTrue(log, log.contains(app.getString(R.string.error_no_root_airplane)));
        assertTrue(log, log.contains(app.getString(R.string.profilehelper_gps)));
    }

    // --- 6. activate for a time ------------------------------------------------------------

    @Test
    public void activateForAPeriodSetsEndAlarmAndTheEndRestoresThePreviousState() {
        startMainAfterFirstStart();
        Profile home = (Profile) app.profiles.get(0);
        // The stream's maximum is read first, because the default profile's ring setting is
        // expected to raise the ring volume to it.
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_RING);
        audio().setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        audio().setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        home.alarmUsed = true;
        home.alarmVolume = 5;
        // Wi-Fi on but not connected to a network
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        // Entry 0 opens a dialog listing activation periods instead of a new screen.
        cardMenu(0, 0);
        // Taken just before the choice, so the alarm's trigger time can be compared with it.
        long now = android.os.SystemClock.elapsedRealtime();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 5 minutes
        idle();
        assertEquals(max, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(home.timePeriodMode);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm end = alarms.getNextScheduledAlarm();
        // The alarm is expected 5 minutes (300000 ms) after now, within 1000 ms; both values are
        // elapsed-realtime times.
        assertEquals(5 * 60000.0, end.triggerAtTime - now, 1000);

        // The alarm's PendingIntent targets ProfileEndsReceiver; calling onReceive with that
        // intent stands for the alarm going off.
        Intent fired = shadowOf(end.operation).getSavedIntent();
        assertEquals(ProfileEndsReceiver.class.getName(), fired.getComponent().getClassName());
        new ProfileEndsReceiver().onReceive(app, fired);
        idle();
        // The end restores the volumes saved before activation: ring 2 and alarm 1.
        assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(1, audio().getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(wifi.isWifiEnabled());
        assertFalse(home.timePeriodMode);
        // The end alarm is gone once it has fired, so no alarm is left scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void customPeriodComesFromTheTimePeriodScreen() {
        startMainAfterFirstStart();
        cardMenu(0, 0);
        // The last dialog item, position 7, opens ActivityTimePeriod for a custom length.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);   // custom period
        idle();
        // The period screen was started for a result by the main screen, so open reads it from
        // there.
        ActivityTimePeriod period = open(main, ActivityTimePeriod.class);
        TimePicker time = period.findViewById(R.id.timeperiod_time);
        time.setHour(1);
        time.setMinute(15);
        // Taken before OK so the alarm offset can be measured from it.
        long now = android.os.SystemClock.elapsedRealtime();
        ((Button) period.findViewById(R.id.timeperiod_ok)).performClick();
        returnTo(main, request, period);

        ShadowAlarmManager.ScheduledAlarm end = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // 1 hour 15 minutes is 75 minutes, 4500000 ms, within 1000 ms.
        assertEquals(75 * 60000.0, end.triggerAtTime - now, 1000);
        assertTrue(((Profile) app.profiles.get(0)).timePeriodMode);
    }

    // --- 7. keep: intents and extras through save and load ---------------------------------

    private void addExtra(ActivityProfileIntentsActionSetup action, String name, int type, String value) {
        // Adds one extra through its own screen; type is the spinner position, and the tests use 0
        // for a string, 1 for an int and 2 for a double.
        action.findViewById(R.id.profile_intents_edit_extra_add).performClick();
        ActivityProfileIntentsExtraSetup extra = open(action, ActivityProfileIntentsExtraSetup.class);
        ((EditText) extra.findViewById(R.id.profile_intents_extra_extra_value)).setText(name);
        ((Spinner) extra.findViewById(R.id.profile_intents_extra_type_value)).setSelection(type);
        ((EditText) extra.findViewById(R.id.profile_intents_extra_value_value)).setText(value);
        // Back ends the extra screen with the new extra as its result.
        extra.onBackPressed();
        returnTo(action, request, extra);
    }

    @Test
    public void profileWithIntentsAndExtrasComesBackTheSameAfterSaveAndLoad() {
        startMainAfterFirstStart();
        // Edits the default profile so the intent is added to a profile that is already saved.
        cardMenu(0, 1);
        ActivityProfileSetup setup = open(main, ActivityProfileSetup.class);
        Intent editRequest = request;

        setup.findViewById(R.id.profile_intents_button).performClick();
        ActivityProfileIntentsSetup intents = open(setup, ActivityProfileIntentsSetup.class);
        Intent intentsRequest = request;
        // Without this box the profile's intentUsed stays off even when intents are listed.
        check(intents, R.id.profile_intents_config_consider, true);
        intents.findViewById(R.id.profile_intents_config_add).performClick();
        ActivityProfileIntentsActionSetup action = open(intents, ActivityProfileIntentsActionSetup.class);
        Intent actionRequest = request;
        ((EditText) action.findViewById(R.id.profile_intents_edit_action_name)).setText("org.example.ACTION_QUIET");
        // Each extra gets a different type, so the save and load below check string, int and
        // double separately.
        addExtra(action, "label", 0, "quiet hours");
        addExtra(action, "max level", 1, "42");
        addExtra(action, "time factor", 2, "2.5");
        action.onBackPressed();
        returnTo(intents, actionRequest, action);

        // edit only an existing extra: the change must come back
        ListView intentList = intents.findViewById(R.id.profile_intents_config_list);
        shadowOf(intentList).populateItems();
        // Row 0 reopens the intent just added, in edit mode, with its three extras.
        shadowOf(intentList).performItemClick(0);
        action = open(intents, ActivityProfileIntentsActionSetup.class);
        actionRequest = request;
        ListView extraList = action.findViewById(R.id.profile_intents_edit_extra_list);
        shadowOf(extraList).populateItems();
        // Row 1 is "max level", changed from 42 to 43; only this value is edited.
        shadowOf(extraList).performItemClick(1);
        ActivityProfileIntentsExtraSetup extra = open(action, ActivityProfileIntentsExtraSetup.class);
        ((EditText) extra.findViewById(R.id.profile_intents_extra_value_value)).setText("43");
        extra.onBackPressed();
        returnTo(action, request, extra);
        action.onBackPressed();
        // The intent screen must finish with RESULT_OK for the edited extra to reach the intent
        // list.
        assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
        returnTo(intents, actionRequest, action);

        intents.onBackPressed();
        returnTo(setup, intentsRequest, intents);
        setup.onBackPressed();
        yes();
        returnTo(main, editRequest, setup);

        Profile home = (Profile) app.profiles.get(0);
        assertTrue(home.intentUsed);
        assertEquals(1, home.intents.size());
        assertEquals(43, ((ProfileExtra) ((ProfileIntent) home.intents.get(0)).extras.get(1)).intValue);
        // A snapshot taken through the copy constructor before reloading; the name is assigned
        // from home so it is compared too.
        Profile before = new Profile(home);
        before.name = home.name;

        leaveAndReload();
        Profile loaded = (Profile) app.profiles.get(0);
        // differsFrom returns false only if the reloaded profile matches the snapshot.
        assertFalse(loaded.differsFrom(before));
        ProfileIntent pi = (ProfileIntent) loaded.intents.get(0);
        assertEquals("org.example.ACTION_QUIET", pi.intentName);
        assertEquals(3, pi.extras.size());
        ProfileExtra s = (ProfileExtra) pi.extras.get(0);
        assertEquals("label", s.name);
        assertEquals("quiet hours", s.stringValue);
        assertEquals("max level", ((ProfileExtra) pi.extras.get(1)).name);
        assertEquals(43, ((ProfileExtra) pi.extras.get(1)).intValue);
        assertEquals("time factor", ((ProfileExtra) pi.extras.get(2)).name);
        // The double extra comes back exactly as 2.5, with zero tolerance.
        assertEquals(2.5, ((ProfileExtra) pi.extras.get(2)).doubleValue, 0.0);
    }
}
