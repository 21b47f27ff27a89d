/*
 * Exercises the app's NFC screens and its entry points for other apps, notifications and the
 * brightness helper, all under Robolectric. ndefTag builds a platform Tag whose tag service is a
 * dynamic proxy, and dispatched wraps it in the intent that the screen's foreground dispatch would
 * deliver. scan resolves the manifest's handler for a profile message, and screens receive tags
 * through newIntent on their controller. Profile switches start ServiceProfileSet, which
 * runProfileService runs on its worker looper. Effects are checked through the brightness setting,
 * the licence's free uses, toasts, the protocol log and the notification shadow.
 */
package de.dravilix.perfectprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import billing.activities.ActivityActionbarTabsPager;
import de.dravilix.perfectprofile.activities.ActivityDummyBrightness;
import de.dravilix.perfectprofile.activities.ActivityExternalIntent;
import de.dravilix.perfectprofile.activities.ActivityNfcImport;
import de.dravilix.perfectprofile.activities.ActivityNfcReadInvisible;
import de.dravilix.perfectprofile.activities.ActivityNfcWrite;
import de.dravilix.perfectprofile.activities.ActivityNotification;
import de.dravilix.perfectprofile.activities.ActivityPopup;
import de.dravilix.perfectprofile.fragments.ProfileFragment;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.protocol.ProtocolEntry;
import de.dravilix.perfectprofile.services.ServiceProfileSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** NFC tags, other apps, notifications, popup and brightness helper. */
public class NfcAndIntentsTest extends AppTest {

    /**
     * The MIME type of profile records; scan uses it to resolve the tag handler, and the write
     * test expects it on written records.
     */
    static final String MIME = "application/org.example.perfectprofile";

    // ---------------------------------------------------------------- helpers

    @Before
    public void deviceHasNfc() {
        // Declares the NFC system feature, so the package manager reports NFC hardware for the
        // app.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }


    /**
     * Clears the intro activity and the started services left by the main screen's first start, so
     * later checks only see what the test caused.
     */
    ActivityController<ActivityActionbarTabsPager> mainScreen() {
        ActivityController<ActivityActionbarTabsPager> c =
                Robolectric.buildActivity(ActivityActionbarTabsPager.class).setup();
        idle();
        shadowOf(c.get()).clearNextStartedActivities(); // the first-start intro
        shadowOf(app).clearStartedServices(); // the monitor service
        return c;
    }

    /**
     * Returns the first ProfileFragment among the attached fragments and fails the test when there
     * is none.
     */
    static ProfileFragment profiles(Activity main) {
        for (Fragment f : ((ActivityActionbarTabsPager) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) return (ProfileFragment) f;
        }
        throw new AssertionError("no profile page");
    }

    /** A tag in range with an NDEF area: cached message, size, write protection; writes land in written. */
    static Tag ndefTag(NdefMessage cached, int maxSize, boolean writable, final List<NdefMessage> written) {
        // Ndef reads these extras for its maximum size, read-only or read-write state, tag type
        // and cached message; a null message stands for an empty tag.
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, cached);
        // The proxy records the message passed to ndefWrite. Every call on it answers true, 0 or
        // null by return type, so the other tag service calls succeed.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] {INfcTag.class}, (proxy, m, args) -> {
                    if (m.getName().equals("ndefWrite")) written.add((NdefMessage) args[1]);
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : null;
                });
        Tag tag = new Tag(new byte[] {4, 3, 2, 1}, new int[] {TagTechnology.NDEF}, new Bundle[] {extras}, 1, 7L, service);
        // Marks NDEF as the connected technology, so writes through Ndef are accepted.
        tag.setConnectedTechnology(TagTechnology.NDEF); // what Robolectric's no-op Ndef.connect() leaves out
        return tag;
    }

    /** What the system sends through the screen's foreground dispatch when a tag comes in range. */
    static Intent dispatched(Activity screen, Tag tag) {
        // Fails unless the screen itself enabled foreground dispatch.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(screen);
        assertSame(screen, shadowOf(adapter).getEnabledActivity());
        // Starts from the intent saved in the dispatch PendingIntent, then adds the tag-discovered
        // action and the tag.
        return new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** The intent the system starts for a profile tag scanned with the app closed. */
    Intent scan(NdefMessage message) {
        Intent i = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(MIME)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
        // Resolves through the manifest's filters, proving the invisible reader is the handler of
        // NDEF messages with this MIME type.
        ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
        assertEquals(ActivityNfcReadInvisible.class.getName(), ri.activityInfo.name);
        return i.setClassName(app, ri.activityInfo.name);
    }

    /**
     * A profile that sets a manual brightness value (brightnessMode false) and nothing else.
     */
    Profile brightnessProfile(String name, int brightness) {
        Profile p = new Profile(name);
        p.brightnessUsed = true;
        p.brightnessMode = false;
        p.brightness = brightness;
        return p;
    }

    int brightness() {
        // Returns -1 when the setting was never written.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    String lastLog() {
        // Entry 0 is read as the latest protocol line.
        return ((ProtocolEntry) app.protocolEntries.get(0)).text;
    }

    /** Runs the started ServiceProfileSet as the system does (IntentService worker thread). */
    void runProfileService() {
        // Throws a NullPointerException when no ServiceProfileSet was started, since the queue
        // then runs dry.
        Intent svc = shadowOf(app).getNextStartedService();
        while (!svc.getComponent().getClassName().equals(ServiceProfileSet.class.getName())) {
            svc = shadowOf(app).getNextStartedService(); // skips the monitor service
        }
        IntentService s = Robolectric.buildService(ServiceProfileSet.class, svc).create().startCommand(0, 1).get();
        // IntentService does its work on its own looper, read by reflection; idling it runs the
        // intent before the main looper settles.
        shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
        idle();
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ---------------------------------------------------------------- jobs
    /** Card menu (popup returns entry 3, NFC) → write screen → a tag in range is written. */
    @Test
    public void writesProfileFromCardMenuToTag() {
        ActivityController<ActivityActionbarTabsPager> main = mainScreen();
        RecyclerView list = main.get().findViewById(R.id.profile_list);
        // The first profile card's overflow opens the card menu as an ActivityPopup started for a
        // result.
        list.getChildAt(0).findViewById(R.id.profile_overflow).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(main.get()).getNextStartedActivityForResult();
        // The popup is built from the saved request, so the queue is cleared before the next start
        // is read.
        shadowOf(main.get()).clearNextStartedActivities();

        ActivityPopup popup = Robolectric.buildActivity(ActivityPopup.class, menu.intent).setup().get();
        ListView entries = popup.findViewById(R.id.popup_list);
        // The card menu has 7 entries. Entry 3 is NFC, and the popup returns its index as
        // EXTRA_SELECTED with RESULT_OK.
        assertEquals(7, entries.getCount());
        entries.performItemClick(entries.getAdapter().getView(3, null, entries), 3, 3);
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        Intent chosen = shadowOf(popup).getResultIntent();
        assertEquals(3, chosen.getIntExtra("EXTRA_SELECTED", -1));
        shadowOf(main.get()).receiveResult(menu.intent, Activity.RESULT_OK, chosen);

        // The write screen is started plainly, not for a result.
        Intent write = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityNfcWrite.class.getName(), write.getComponent().getClassName());
        ActivityController<ActivityNfcWrite> writer = Robolectric.buildActivity(ActivityNfcWrite.class, write).setup();
        List<NdefMessage> written = new ArrayList<>();
        // An empty writable tag of 512 bytes in range gets one write.
        writer.newIntent(dispatched(writer.get(), ndefTag(null, 512, true, written)));

        assertEquals(1, written.size());
        NdefRecord record = written.get(0).getRecords()[0];
        assertEquals(NdefRecord.TNF_MIME_MEDIA, record.getTnf());
        assertEquals(MIME, new String(record.getType()));
        // The written message parses back into a valid profile named "At home", the first profile.
        Profile onTag = new Profile(app, written.get(0));
        assertTrue(onTag.valid);
        assertEquals("At home", onTag.name);
        String done = "The profile 'At home' was written to the NFC tag.";
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertEquals(done, lastLog());
        // One free use is counted: 10 becomes 9.
        assertEquals(9, app.licence.getRemaining());

        writer.pause();
        // Pausing disables the foreground dispatch for the write screen.
        assertSame(writer.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).getDisabledActivity());
    }

    /** Error paths: a write-protected tag and a tag too small each give their message, no use counted. */
    @Test
    public void unwritableOrTooSmallTagIsNotWritten() {
        // The write screen is started directly with a profile in its extras, without the main
        // screen.
        Intent write = new Intent(app, ActivityNfcWrite.class).putExtra(Profile.profileKey, new Profile("Office"));
        ActivityController<ActivityNfcWrite> writer = Robolectric.buildActivity(ActivityNfcWrite.class, write).setup();
        List<NdefMessage> written = new ArrayList<>();

        // A read-only tag gives one error and a tag of only 16 bytes another; neither is written
        // and no free use is counted.
        writer.newIntent(dispatched(writer.get(), ndefTag(null, 512, false, written)));
        assertEquals(app.getString(R.string.nfcwrite_error2), ShadowToast.getTextOfLatestToast());

        writer.newIntent(dispatched(writer.get(), ndefTag(null, 16, true, written)));
        assertEquals(app.getString(R.string.nfcwrite_error1), ShadowToast.getTextOfLatestToast());

        assertTrue(written.isEmpty());
        assertEquals(10, app.licence.getRemaining());
    }

    /** Profiles menu → import screen → a tag holding a profile adds it to the list. */
    @Test
    public void importsProfileFromTag() {
        ActivityController<ActivityActionbarTabsPager> main = mainScreen();
        // The profiles menu's import item opens the import screen.
        profiles(main.get()).onOptionsItemSelected(new RoboMenuItem(R.id.action_import_nfc));
        Intent read = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityNfcImport.class.getName(), read.getComponent().getClassName());
        ActivityController<ActivityNfcImport> importer = Robolectric.buildActivity(ActivityNfcImport.class, read).setup();

        NdefMessage message = brightnessProfile("Office", 40).toNfcMessage(app);
        importer.newIntent(dispatched(importer.get(), ndefTag(message, 512, true, new ArrayList<>())));

        // The imported profile is added with id 1 beside the first profile, keeping its name and
        // brightness.
        assertEquals(2, app.profiles.size());
        Profile imported = app.getProfileById(1);
        assertEquals("Office", imported.name);
        assertTrue(imported.brightnessUsed);
        assertEquals(40, imported.brightness);
        String done = "The profile 'Office' was imported from the NFC tag.";
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertEquals(done, lastLog());

        // the free profile limit (2) also holds for profiles from tags
        importer.newIntent(dispatched(importer.get(),
                ndefTag(brightnessProfile("Garden", 9).toNfcMessage(app), 512, true, new ArrayList<>())));
        // The second import is refused by the free profile limit with its toast.
        assertEquals(2, app.profiles.size());
        assertEquals(app.getString(R.string.freeware_limit_profiles), ShadowToast.getTextOfLatestToast());

        importer.get().onBackPressed();
        assertTrue(importer.get().isFinishing());
        // Pausing and resuming the main screen after the import screen closes lets the list show
        // the new profile.
        main.pause().resume();
        idle();
        RecyclerView list = main.get().findViewById(R.id.profile_list);
        assertTrue(AppStartTest.texts(list).contains("Office"));
    }

    /** Error paths: tags without a profile (other record, empty, no NDEF) give the message, nothing added. */
    @Test
    public void tagWithoutProfileIsNotImported() {
        ActivityController<ActivityNfcImport> importer =
                Robolectric.buildActivity(ActivityNfcImport.class, new Intent(app, ActivityNfcImport.class)).setup();
        String noProfile = app.getString(R.string.nfcimport_error1);
        int before = app.profiles.size();

        // Three tags without a profile: a URI record, an empty NDEF area and an NFC-A tag without
        // NDEF. Each gives the same error, and the profile count stays as before.
        NdefMessage uri = new NdefMessage(NdefRecord.createUri("https://example.org"));
        importer.newIntent(dispatched(importer.get(), ndefTag(uri, 512, true, new ArrayList<>())));
        assertEquals(noProfile, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        importer.newIntent(dispatched(importer.get(), ndefTag(null, 512, true, new ArrayList<>())));
        assertEquals(noProfile, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Tag plain = Tag.createMockTag(new byte[] {1}, new int[] {TagTechnology.NFC_A}, new Bundle[] {new Bundle()}, 1L);
        importer.newIntent(dispatched(importer.get(), plain));
        assertEquals(noProfile, ShadowToast.getTextOfLatestToast());

        assertEquals(before, app.profiles.size());
    }

    /** A profile tag scanned with the app closed is applied while free uses last, then refused. */
    @Test
    public void scannedTagAppliesProfileUntilFreeUsesRunOut() {
        Intent scan = scan(brightnessProfile("Car", 51).toNfcMessage(app));
        // Brightness is reset to 200 before each scan, so reading 51 proves the profile was
        // applied again. After use n, 10 - n free uses remain; after use 3, for example, 7 are
        // left.
        for (int use = 1; use <= 10; use++) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
            Activity reader = Robolectric.buildActivity(ActivityNfcReadInvisible.class, scan).setup().get();
            idle();
            assertTrue(reader.isFinishing());
            assertEquals(51, brightness());
            assertEquals(10 - use, app.licence.getRemaining());
        }
        assertEquals("Activating the profile 'Car' now", ShadowToast.getTextOfLatestToast());

        // The eleventh scan finds no free use: brightness stays 200 and the limit toast shows.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Activity reader = Robolectric.buildActivity(ActivityNfcReadInvisible.class, scan).setup().get();
        idle();
        assertTrue(reader.isFinishing());
        assertEquals(200, brightness());
        assertEquals(app.getString(R.string.freeware_limit_nfc), ShadowToast.getTextOfLatestToast());

        // the main screen refuses the NFC screens too
        ShadowToast.reset();
        ActivityController<ActivityActionbarTabsPager> main = mainScreen();
        // With no free uses left, the import menu item also starts nothing and shows the same
        // limit toast.
        profiles(main.get()).onOptionsItemSelected(new RoboMenuItem(R.id.action_import_nfc));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.freeware_limit_nfc), ShadowToast.getTextOfLatestToast());
    }

    /** Error paths: a tag message that is no profile gives its message, uses no free use. */
    @Test
    public void scannedTagWithoutProfileIsRefused() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        // A record with the profile MIME type whose payload does not parse as a profile.
        NdefMessage other = new NdefMessage(NdefRecord.createMime(MIME, new byte[] {1, 2, 3}));
        Robolectric.buildActivity(ActivityNfcReadInvisible.class, scan(other)).setup();
        idle();
        assertEquals(app.getString(R.string.nfcread_error_profile), ShadowToast.getTextOfLatestToast());
        assertEquals(200, brightness());
        assertEquals(10, app.licence.getRemaining());
    }

    /** Another app activates a profile by name; an unknown name is logged and changes nothing. */
    @Test
    public void otherAppActivatesProfileByName() {
        mainScreen();
        // The action resolves to ActivityExternalIntent. The name "at HOME" differs in case from
        // "At home", and the switch to profile 0 shows that the lookup ignores case.
        Intent send = new Intent("de.dravilix.perfectprofile.action.ACTIVATE_PROFILE").putExtra("PROFILE_NAME", "at HOME");
        ResolveInfo ri = app.getPackageManager().resolveActivity(send, 0);
        assertEquals(ActivityExternalIntent.class.getName(), ri.activityInfo.name);
        send.setClassName(app, ri.activityInfo.name);

        Activity ext = Robolectric.buildActivity(ActivityExternalIntent.class, send).setup().get();
        assertTrue(ext.isFinishing());
        runProfileService();
        assertEquals(0, app.settings.currentProfileId);
        assertEquals("Activating the profile 'At home' now", lastLog());

        // currentProfileId is reset to -1, so an unchanged -1 later shows the unknown name
        // switched nothing.
        app.settings.currentProfileId = -1;
        send.putExtra("PROFILE_NAME", "Nowhere");
        Robolectric.buildActivity(ActivityExternalIntent.class, send).setup();
        // For an unknown name no profile service starts, and the message goes to both a toast and
        // the protocol log.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(-1, app.settings.currentProfileId);
        assertEquals(app.getString(R.string.intent_profile_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.intent_profile_not_found), lastLog());
    }

    /** The recording notification's stop button (reason 222) ends place recording. */
    @Test
    public void notificationStopsPlaceRecording() {
        // An active place added directly; updatePlaceFlag then shows the recording notification
        // under id 222.
        Place place = new Place("Work");
        place.active = true;
        app.places.add(place);
        app.updatePlaceFlag();
        ShadowNotificationManager nm = shadowOf(notifications());
        Notification recording = nm.getNotification(222);
        Intent stop = shadowOf(recording.actions[0].actionIntent).getSavedIntent();

        // The stop action ends recording and clears the app flag. It removes the notification and
        // sends LOCATIONS_UPDATE as the latest broadcast.
        Activity a = Robolectric.buildActivity(ActivityNotification.class, stop).setup().get();
        idle();
        assertTrue(a.isFinishing());
        assertFalse(place.active);
        assertFalse(app.placeActive);
        assertNull(nm.getNotification(222));
        assertEquals("LOCATIONS_UPDATE", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    /** Reason 333 applies the profile of EXTRA_PROFILE_ID. */
    @Test
    public void notificationAppliesProfile() {
        mainScreen();
        Intent i = new Intent(app, ActivityNotification.class).putExtra("EXTRA_REASON", 333).putExtra("EXTRA_PROFILE_ID", 0);
        // The activity finishes at once after applying profile 0 and shows the activation toast.
        Activity a = Robolectric.buildActivity(ActivityNotification.class, i).setup().get();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(0, app.settings.currentProfileId);
        assertEquals("Activating the profile 'At home' now", ShadowToast.getTextOfLatestToast());
    }

    /** With the setting on, switching a profile shows its notification, which opens the main screen. */
    @Test
    public void profileNotificationOpensMainScreen() {
        ActivityController<ActivityActionbarTabsPager> main = mainScreen();
        RecyclerView list = main.get().findViewById(R.id.profile_list);
        // Tapping the first profile card starts the switch, and running the service shows
        // notification 444 titled with the profile.
        list.getChildAt(0).findViewById(R.id.profile_cardview).performClick();
        runProfileService();

        Notification shown = shadowOf(notifications()).getNotification(444);
        assertEquals("At home", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityActionbarTabsPager.class.getName(), open.getComponent().getClassName());
        // The notification opens the main screen with reason 444, which builds with its five tabs.
        assertEquals(444, open.getIntExtra("EXTRA_REASON", -1));
        assertEquals(5, Robolectric.buildActivity(ActivityActionbarTabsPager.class, open).setup().get().getSupportActionBar().getTabCount());

        notifications().cancelAll();
        // With the setting off, a new switch shows no notification; cancelAll first removes the
        // earlier one.
        app.settings.showProfileNotification = false;
        list.getChildAt(0).findViewById(R.id.profile_cardview).performClick();
        runProfileService();
        assertNull(shadowOf(notifications()).getNotification(444));
    }

    /** A profile switch with the brightness workaround starts the helper, which sets the window and closes. */
    @Test
    public void brightnessHelperSetsWindowAndCloses() {
        // With the workaround on, applying a brightness profile also starts the helper activity.
        app.settings.brightnessWorkaround = true;
        Robolectric.buildActivity(ActivityNfcReadInvisible.class, scan(brightnessProfile("Dim", 51).toNfcMessage(app))).setup();
        Intent helper = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDummyBrightness.class.getName(), helper.getComponent().getClassName());

        Activity dummy = Robolectric.buildActivity(ActivityDummyBrightness.class, helper).setup().get();
        // The window brightness matches 51 on the 0–255 setting scale: 51 / 255 = 0.2.
        assertEquals(0.2f, dummy.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(dummy.isFinishing());
        // The helper stays open at first and is finishing once the main looper's clock has moved
        // on one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dummy.isFinishing());
    }
}
