/*
 * Drives the app's rule engine end to end: each test builds profiles and rule collections in
 * GlobalData, sends the broadcasts, sensor readings, cell changes, locations and alarms the system
 * would deliver, then serves every started service and checks which profile ServiceProfileSet
 * applied, the ring volume, whether the collection is active, wake locks and the protocol text.
 * runServices is the pump the tests rely on after every event: it drains the queue of
 * started-service intents, creates ServicePerfectProfil once and hands later starts to that same
 * instance, and returns the applied profile ids. The table-driven test pairs each rule type with
 * an event that should make it hold and one that should end it.
 */
package de.dravilix.perfectprofile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.Time;

import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.locations.PlaceElement;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.protocol.ProtocolEntry;
import de.dravilix.perfectprofile.global.rules.*;
import de.dravilix.perfectprofile.services.ServicePerfectProfil;
import de.dravilix.perfectprofile.services.ServiceProfileSet;
import de.dravilix.perfectprofile.utils.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class EngineTest extends AppTest {

    /**
     * Null until ServicePerfectProfil is first started; afterwards every start is delivered to
     * this instance as a new onStartCommand instead of building a second service, and one test
     * destroys it.
     */
    private ServiceController<ServicePerfectProfil> monitorService;
    /**
     * Number of simulated GPS fixes so far; each speed() call derives position and both clocks
     * from it, so no two fixes share a place or time.
     */
    private int readings;


    /**
     * The profile sets the ring volume, so which profile was applied can be read back from
     * AudioManager's ring stream.
     */
    private Profile profile(String name, int ring) {
        Profile p = new Profile(name);
        p.ringtoneUsed = true;
        p.ringtoneVolume = ring;
        app.addProfile(p);
        return p;
    }

    /**
     * The collection is registered and the configuration saved, so a reload from the saved
     * configuration also finds it; rules are added in the order given.
     */
    private RuleCollection collection(String name, Profile profile, Rule... rules) {
        RuleCollection c = new RuleCollection();
        c.name = name;
        c.profileId = profile.index;
        for (Rule r : rules) c.addRule(r);
        app.addRule(c);
        app.saveConfiguration();
        return c;
    }

    /** Runs the started services as the system would; returns the ids of the profiles ServiceProfileSet applied. */
    private String runServices() {
        StringBuilder applied = new StringBuilder();
        Intent i;
        // getNextStartedService removes each intent it returns, so the loop ends when the queue is
        // empty, and services started while one is served are handled in the same call.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(ServiceProfileSet.class.getName())) {
                // A fresh ServiceProfileSet per intent; its work is posted to the looper in its
                // mServiceLooper field, read by reflection and idled so the work is done before
                // the id is recorded.
                ServiceProfileSet s = Robolectric.buildService(ServiceProfileSet.class, i).create().startCommand(0, 1).get();
                shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
                // The id is taken from the intent's ProfileId extra; -9 marks a start that carried
                // none.
                applied.append(i.getIntExtra("ProfileId", -9)).append(' ');
            } else if (monitorService == null) {
                monitorService = Robolectric.buildService(ServicePerfectProfil.class, i).create().startCommand(0, 1);
            } else {
                // Later starts all reuse start id 2; only the intent changes.
                monitorService.withIntent(i).startCommand(0, 2);
            }
        }
        // Work the services posted to the main looper runs before the result is returned.
        idle();
        // Ids are space-separated in start order, e.g. "3" or "3 1"; an empty string means no
        // profile was applied.
        return applied.toString().trim();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // The main looper is paused, so the broadcast is only delivered once it is idled;
        // receivers have run when send returns.
        idle();
    }

    /**
     * Extras alternate key and value: send(a, "level", 50, "scale", 100) puts level=50 and
     * scale=100. Each value picks its putExtra overload by type, anything else is taken as a
     * Parcelable such as a NetworkInfo or BluetoothDevice, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private void send(String action, Object... extras) {
        Intent i = new Intent(action);
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
            else if (v instanceof Boolean) i.putExtra((String) extras[k], (Boolean) v);
            else if (v instanceof Long) i.putExtra((String) extras[k], (Long) v);
            else if (v instanceof String) i.putExtra((String) extras[k], (String) v);
            else i.putExtra((String) extras[k], (android.os.Parcelable) v);
        }
        send(i);
    }

    /**
     * Reads entry 0, which the tests treat as the newest; throws if the protocol is empty.
     */
    private String lastLog() {
        return ((ProtocolEntry) app.protocolEntries.get(0)).text;
    }

    /**
     * Looks through every entry for an exact match, for a message that later entries may have
     * followed.
     */
    private boolean logged(String text) {
        for (Object e : app.protocolEntries) if (((ProtocolEntry) e).text.equals(text)) return true;
        return false;
    }

    @Test
    public void chargerBroadcastAppliesCollectionProfile() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        profile("At home", 5);
        Profile car = profile("Car", 2);
        // Only the id is kept: the reload below replaces the collection object, so it is looked up
        // again by id.
        int id = collection("Charging", car, new RuleAcAdapter()).ruleCollectionId;
        // Serves the starts queued during setup, so the next runServices reports only the
        // broadcast's effect.
        runServices();
        // the broadcast finds the app as a new process does: with what it loads from the saved configuration
        app.profiles.clear();
        app.rules.clear();
        app.loadConfiguration();
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals("" + car.index, runServices());
        // Ring volume 2 belongs to Car, so the profile really reached AudioManager and was not
        // only logged.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(app.getRuleById(id).isActive());
        assertEquals("Rule 'Charging' is met and activates the profile 'Car' now", lastLog());
    }

    /**
     * Serves the calendar's weekly events {title, start, end}: the Events table holds each one's first
     * occurrence, a week ago, and no end; Instances holds the occurrence that runs now.
     */
    public static class Calendar extends ContentProvider {
        /**
         * Rows of {title, start, end} in milliseconds; static, so a test can change the events
         * between queries without holding the provider instance.
         */
        static Object[][] events = {};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            boolean now = uri.getPathSegments().get(0).equals("instances");
            // Columns are filled by position, whatever the projection names: 1, the title, an
            // empty string, 1, the start and the end. An Events row starts 7 * 86400000 ms (one
            // week) earlier and has a null end; MatrixCursor throws if the projection does not
            // have six columns.
            for (Object[] e : events) c.addRow(new Object[] {1, e[0], "", 1, now ? e[1] : (long) e[1] - 7 * 86400000L, now ? e[2] : null});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        // Two hex digits make one byte; an odd-length string loses its last digit, and values
        // above 7F turn negative through the byte cast.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** An SMS from +316416009x6 (x given) as the radio delivers it. */
    private Intent sms(int x) {
        Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Only the digit x is spliced into the fixed PDU; everything else in the message is the
        // same on every call.
        i.putExtra("pdus", new Object[] {hex("07911326040000F0040B9113466100" + x + "9F60000208062917314080CC8F71D14969741F977FD07")});
        // The format tells the platform's SmsMessage.createFromPdu how to parse the PDU.
        i.putExtra("format", "3gpp");
        return i;
    }

    private void mobile(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's TYPE_MOBILE info is replaced before the broadcast, so a receiver asking
        // ConnectivityManager sees the new state; the broadcast itself carries no extras.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected));
        send(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Returned, not installed: the wifi state travels in the broadcast's EXTRA_NETWORK_INFO.
     */
    private static NetworkInfo wifi(boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected);
    }

    private void cell(int cid) {
        GsmCellLocation loc = new GsmCellLocation();
        // LAC 7 with the given cell id; the office Place is built from cell 1234 and LAC 7, so
        // cell(1234) is inside it and cell(999) is not.
        loc.setLacAndCid(7, cid);
        // No broadcast is sent: the shadow passes the new location to registered phone-state
        // listeners, and idle lets them run.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(loc);
        idle();
    }

    private void light(float lux) {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Reaches only the listeners registered at that moment, so a reading sent after the
        // monitor service unregistered has no effect.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_LIGHT)).setValues(new float[] {lux}).build());
        idle();
    }

    /** The alarm set for the receiver, or null. */
    private ScheduledAlarm alarm(Class<?> receiver) {
        // Returns the first scheduled alarm whose PendingIntent targets the receiver's class by
        // component name.
        for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return a;
        }
        return null;
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Fires the receiver's alarm as the system does; returns its delay in minutes from now. */
    private long fire(Class<?> receiver) {
        ScheduledAlarm a = alarm(receiver);
        assertNotNull(receiver.getSimpleName(), a);
        shadowOf(alarms()).fireAlarm(a);
        idle();
        // The delay is measured against elapsedRealtime and truncated to whole minutes, e.g. an
        // alarm 5 min 30 s ahead gives 5; firing does not move the clock, so the value is still
        // the delay as set.
        return (a.triggerAtTime - SystemClock.elapsedRealtime()) / 60000;
    }

    /** Fires the service's wake alarm: WakeReceiver starts the service again, which takes a new light reading. */
    private void wake() {
        fire(WakeReceiver.class);
        runServices();
    }

    private void speed(float metersPerSecond) {
        // updates come every 10 s and 50 m at most: each reading is 20 s and about 110 m on
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Each fix is 0.001 degree of latitude further north, so the distance to the previous fix
        // never falls below the update minimum.
        l.setLatitude(0.001 * ++readings);
        l.setElapsedRealtimeNanos(20_000_000_000L * readings);
        l.setTime(20_000L * readings);
        // In the rule table, 10 m/s must make the default RuleVelocity hold and 1 m/s must end it.
        l.setSpeed(metersPerSecond);
        // simulateLocation reaches listeners registered for GPS updates; the rule test enables the
        // provider first.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /**
     * Sets a clock-time window relative to now that wraps at midnight: at 23:50 (m = 1430) with
     * -30 and 30, the start is (1430 - 30 + 1440) % 1440 = 1400, 23:20, and the stop is 2900 %
     * 1440 = 20, 00:20. Adding 1440 keeps negative offsets positive, so offsets must stay above
     * -1440.
     */
    private static RuleTime range(RuleTime r, int fromMinutes, int toMinutes) {
        Time now = new Time();
        now.setToNow();
        int m = now.hour * 60 + now.minute;
        r.mode = 1;
        r.startHour = ((m + fromMinutes + 1440) % 1440) / 60;
        r.startMinute = (m + fromMinutes + 1440) % 60;
        r.stopHour = ((m + toMinutes + 1440) % 1440) / 60;
        r.stopMinute = (m + toMinutes + 1440) % 60;
        return r;
    }

    /**
     * One step of a rule table; it may throw so the table can hold calls with checked exceptions.
     */
    private interface Event { void send() throws Exception; }

    /**
     * Row layout is {rule, event that makes it hold, event that ends it, one-shot flag}; row()
     * marks a state rule whose collection must stay active.
     */
    private static Object[] row(Rule rule, Event match, Event noMatch) {
        return new Object[] {rule, match, noMatch, false};
    }

    /** An event rule: its profile is applied once, the collection does not stay active. */
    private static Object[] once(Rule rule, Event match, Event noMatch) {
        return new Object[] {rule, match, noMatch, true};
    }

    @Test
    public void eachRuleTypeHoldsOnItsEventAndStopsOnTheOpposite() throws Exception {
        profile("At home", 5);
        Profile car = profile("Car", 2);
        Place office = new Place("Office");
        // The single cell, cell 1234 in LAC 7, that cell() can move into.
        office.elements.add(new PlaceElement(1234, 7, -1));
        app.addPlace(office);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor must exist before the monitor service starts, or no brightness listener
        // can be registered on it.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The app's calendar queries go to the Calendar provider above under the CalendarContract
        // authority.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The name differs in case from myCar.friendlyName "mycar", and the row expects the rule
        // to hold, so the match must ignore case.
        shadowOf(device).setName("MyCar");
        long now = System.currentTimeMillis();

        RuleCell inOffice = new RuleCell(); inOffice.placeId = office.id;
        RuleWifi anyWifi = new RuleWifi();
        RuleBattery half = new RuleBattery(); half.minLevel = 20; half.maxLevel = 80;
        RuleBluetooth myCar = new RuleBluetooth(); myCar.mode = 1; myCar.friendlyName = "mycar";
        RuleDock carDock = new RuleDock(); carDock.dockMode = 2;
        RuleScreen screenOff = new RuleScreen(); screenOff.mode = 1;
        RulePhoneState call = new RulePhoneState(); call.phoneMode = 1; call.phoneNumber = "0123";
        RuleBrightness dark = new RuleBrightness(); dark.mode = 0; dark.level = 50;
        RuleCalendar meeting = new RuleCalendar(); meeting.mode = 1; meeting.title = "meeting";
        RuleVelocity fast = new RuleVelocity();
        RuleSms sender = new RuleSms(); sender.mode = 1; sender.number = "+31641600986";
        // The window runs from 30 minutes ago to 30 minutes ahead, so the time rule holds now; its
        // ending event moves it to 60-90 minutes ahead.
        RuleTime time = range(new RuleTime(), -30, 30);
        Object[][] rows = {
            row(time, () -> send(Intent.ACTION_TIME_CHANGED),
                      () -> { range(time, 60, 90); send(Intent.ACTION_TIME_CHANGED); }),
            row(inOffice, () -> cell(1234), () -> cell(999)),
            row(anyWifi, () -> send(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.EXTRA_NETWORK_INFO, wifi(true)),
                         () -> send(WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.EXTRA_NETWORK_INFO, wifi(false))),
            row(half, () -> send(Intent.ACTION_BATTERY_CHANGED, "level", 50, "scale", 100),
                      () -> send(Intent.ACTION_BATTERY_CHANGED, "level", 90, "scale", 100)),
            row(myCar, () -> send(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.EXTRA_DEVICE, device),
                       () -> send(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothDevice.EXTRA_DEVICE, device)),
            row(carDock, () -> send(Intent.ACTION_DOCK_EVENT, Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR),
                         () -> send(Intent.ACTION_DOCK_EVENT, Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED)),
            row(new RuleUsb(), () -> send(UsbManager.ACTION_USB_DEVICE_ATTACHED), () -> send(UsbManager.ACTION_USB_DEVICE_DETACHED)),
            row(new RuleAcAdapter(), () -> send(Intent.ACTION_POWER_CONNECTED), () -> send(Intent.ACTION_POWER_DISCONNECTED)),
            row(new RuleHeadset(), () -> send(Intent.ACTION_HEADSET_PLUG, "state", 1), () -> send(Intent.ACTION_HEADSET_PLUG, "state", 0)),
            row(new RuleAirplane(), () -> send(Intent.ACTION_AIRPLANE_MODE_CHANGED, "state", true),
                                    () -> send(Intent.ACTION_AIRPLANE_MODE_CHANGED, "state", false)),
            row(screenOff, () -> send(Intent.ACTION_SCREEN_OFF), () -> send(Intent.ACTION_SCREEN_ON)),
            row(new RuleMobileData(), () -> mobile(true), () -> mobile(false)),
            row(call, () -> send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING,
                                 TelephonyManager.EXTRA_INCOMING_NUMBER, "0123"),
                      () -> send(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)),
            row(dark, () -> light(10), () -> { wake(); light(100); }),
            row(meeting, () -> { Calendar.events = new Object[][] {{"Meeting", now - 10000, now + 3600000}};
                                 // Robolectric drops the <data> of manifest filters when it delivers broadcasts (the
                                 // package manager does resolve it, see manifestDeclares...): deliver as the system does
                                 new CalendarReceiver().onReceive(app, new Intent(CalendarContract.ACTION_EVENT_REMINDER,
                                         Uri.parse("content://com.android.calendar/1")).putExtra("alarmTime", now - 10000)); },
                         () -> { Calendar.events = new Object[][] {};
                                 // fire asserts that an alarm for this receiver exists, so the
                                 // matching event must have scheduled the end of the calendar
                                 // entry.
                                 fire(CalenderEntryEndsReceiver.class); }),
            row(fast, () -> speed(10), () -> speed(1)),
            once(new RuleBootCompleted(), () -> send(Intent.ACTION_BOOT_COMPLETED), () -> send(Intent.ACTION_TIME_CHANGED)),
            once(sender, () -> send(sms(8)), () -> send(sms(7))),
        };
        // One collection, Any, is reused for every row: each row swaps in a single rule.
        RuleCollection c = collection("Any", car);
        runServices();
        for (Object[] row : rows) {
            Rule rule = (Rule) row[0];
            String type = rule.getClass().getSimpleName();
            // The rules are swapped in place, then the flags are recomputed, the monitor service
            // is started again and its starts are served, all before the row's event is sent.
            c.rules.clear();
            c.addRule(rule);
            app.updateRuleFlags();
            app.startMonitorService();
            runServices();
            ((Event) row[1]).send();
            // The matching event must apply exactly one profile, Car: the result must equal its id
            // alone.
            assertEquals(type, "" + car.index, runServices());
            // State rules leave the collection active; one-shot rules (row[3] true) must not.
            assertEquals(type, !(Boolean) row[3], c.isActive());
            // No wake lock may stay held after an event has been served.
            assertFalse(type, app.wakeLock.isHeld());
            ((Event) row[2]).send();
            // The ending event must apply no profile at all and leave the collection inactive.
            assertEquals(type, "", runServices());
            assertFalse(type, c.isActive());
            assertFalse(type, app.wakeLock.isHeld());
        }
    }

    @Test
    public void exclusiveCollectionBlocksOthersButNotAnotherExclusive() {
        Profile home = profile("At home", 5);
        Profile car = profile("Car", 2);
        RuleCollection work = collection("Work", home, new RuleAcAdapter());
        RuleCollection drive = collection("Drive", car, new RuleAcAdapter());
        RuleCollection night = collection("Night", car, new RuleHeadset());
        work.exclusive = true;
        night.exclusive = true;
        runServices();
        // Work and Drive both hold on the charger; Work is exclusive, so only its profile is
        // applied and Drive is blocked and logged.
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals("" + home.index, runServices());
        assertTrue(work.isActive());
        assertFalse(drive.isActive());
        assertTrue(logged("Rule Drive was not applied because an exclusive rule is active."));
        // Night is exclusive too, so the active exclusive Work does not block it, while Drive
        // stays blocked.
        send(Intent.ACTION_HEADSET_PLUG, "state", 1);
        assertEquals("" + car.index, runServices());
        assertTrue(night.isActive());
        assertFalse(drive.isActive());
    }

    @Test
    public void startAndEndDelaysGoThroughDelayReceiver() {
        Profile home = profile("At home", 5);
        Profile car = profile("Car", 2);
        RuleCollection c = collection("Charging", car, new RuleAcAdapter());
        // Start delay 5 minutes, end delay 10 minutes, and At home is applied once the rule has
        // ended.
        c.delayMinutes = 5;
        c.delayEndMinutes = 10;
        c.afterProfileId = home.index;
        runServices();
        send(Intent.ACTION_POWER_CONNECTED);
        // With a start delay nothing is applied at once; the profile waits for DelayReceiver's
        // alarm.
        assertEquals("", runServices());
        assertEquals("Rule 'Charging' is met; the profile follows in 5 minutes.", lastLog());
        // The alarm lies 5 whole minutes ahead, and firing it applies Car and makes the collection
        // active.
        assertEquals(5, fire(DelayReceiver.class));
        assertEquals("" + car.index, runServices());
        assertTrue(c.isActive());
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals("", runServices());
        // The end goes through the same receiver: 10 minutes ahead, and firing it applies At home.
        assertEquals(10, fire(DelayReceiver.class));
        assertEquals("" + home.index, runServices());
        assertFalse(c.isActive());
    }

    @Test
    public void whenRulesStopHoldingTheAfterProfileOrPreviousStateApplies() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Profile home = profile("At home", 5);
        Profile car = profile("Car", 2);
        RuleCollection c = collection("Charging", car, new RuleAcAdapter());
        runServices();
        // after profile -> ring volume once the charger is pulled: the profile, the profile before (home was
        // applied last), the state before (ring 4), none
        int[][] rows = {{home.index, 5}, {-3, 5}, {-2, 4}, {-1, 2}};
        for (int[] row : rows) {
            c.afterProfileId = row[0];
            // Ring 4 is set directly, not through a profile, each pass, so that -2 has a state
            // before Car to restore.
            audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
            send(Intent.ACTION_POWER_CONNECTED);
            assertEquals("" + car.index, runServices());
            assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
            send(Intent.ACTION_POWER_DISCONNECTED);
            runServices();
            assertEquals("after " + row[0], row[1], audio.getStreamVolume(AudioManager.STREAM_RING));
            assertFalse(c.isActive());
        }
    }

    @Test
    public void powerOffAppliesNoProfile() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        profile("At home", 5);
        Profile car = profile("Car", 2);
        collection("Charging", car, new RuleAcAdapter());
        runServices();
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        // After togglePower the charger event must apply nothing and leave ring 4 as it was.
        app.togglePower();
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals("", runServices());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void timeRuleAlarmAppliesItsProfileAndIsRescheduled() {
        profile("At home", 5);
        Profile car = profile("Car", 2);
        java.util.Date now = new java.util.Date();
        RuleTime at = new RuleTime();
        // The start is the current hour and minute.
        at.startHour = now.getHours();
        at.startMinute = now.getMinutes();
        RuleCollection c = collection("Wake up", car, at);
        runServices();
        app.rescheduleAlarms();
        // the minute now has begun: next start tomorrow
        long minutes = fire(AlarmReceiver.class);
        // Accepts a delay of more than 22 hours and at most 24 hours, i.e. 1320 < minutes <= 1440.
        assertTrue("" + minutes, minutes > 22 * 60 && minutes <= 24 * 60);
        assertEquals("" + car.index, runServices());
        // A time rule fires once: its collection applies Car but does not stay active.
        assertFalse(c.isActive());
        assertNotNull(alarm(AlarmReceiver.class));
        // Both a clock change and a reboot must set the rule alarm again after it has been
        // cancelled through app.ruleAlarmIntent.
        for (String action : new String[] {Intent.ACTION_TIME_CHANGED, Intent.ACTION_BOOT_COMPLETED}) {
            alarms().cancel(app.ruleAlarmIntent);
            assertNull(alarm(AlarmReceiver.class));
            send(action);
            assertNotNull(action, alarm(AlarmReceiver.class));
        }
    }

    @Test
    public void monitorServiceRegistersItsReceiversAndSensorAndKeepsItsWakeAlarm() {
        Profile car = profile("Car", 2);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        collection("Dark", car, new RuleBrightness());
        app.updateRuleFlags();
        app.startMonitorService();
        runServices();
        // The brightness rule makes the running service register app.brightnessListener with the
        // sensor manager.
        assertTrue(shadowOf(sm).hasListener(app.brightnessListener));
        PendingIntent wake = alarm(WakeReceiver.class).operation;
        // The wake alarm's delay in minutes equals settings.cellUpdateTimer.
        assertEquals(app.settings.cellUpdateTimer, fire(WakeReceiver.class));
        // The wake lock taken when the alarm fires stays held until the restarted service has been
        // served, then it is released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        runServices();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // (WakeReceiver re-targets the intent it gets, which under Robolectric is the alarm's own)
        assertTrue(shadowOf(alarms()).getScheduledAlarms().stream().anyMatch(a -> a.operation == wake));
        // While the service runs, a battery broadcast updates the monitor's level to 40.
        send(Intent.ACTION_BATTERY_CHANGED, "level", 40, "scale", 100);
        assertEquals(40, app.monitor.battery.level);
        // After destroy, the light listener is gone and neither a cell change nor a battery
        // broadcast reaches the monitor: the level stays 40.
        monitorService.destroy();
        assertFalse(shadowOf(sm).hasListener(app.brightnessListener));
        cell(4321);
        assertNotEquals(4321, app.monitor.cellState.cellId);
        send(Intent.ACTION_BATTERY_CHANGED, "level", 30, "scale", 100);
        assertEquals(40, app.monitor.battery.level);
    }

    @Test
    public void manifestDeclaresTheReceiversTheSystemDeliversTo() {
        Object[][] rows = {
            {new Intent(Intent.ACTION_POWER_CONNECTED), AcReceiver.class},
            {new Intent(Intent.ACTION_POWER_DISCONNECTED), AcReceiver.class},
            {new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED), AirplaneReceiver.class},
            {new Intent(BluetoothDevice.ACTION_ACL_CONNECTED), BluetoothReceiver.class},
            {new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED), BluetoothReceiver.class},
            {new Intent(Intent.ACTION_BOOT_COMPLETED), BootCompletedReceiver.class},
            {new Intent(CalendarContract.ACTION_EVENT_REMINDER, Uri.parse("content://com.android.calendar/1")), CalendarReceiver.class},
            {new Intent(ConnectivityManager.CONNECTIVITY_ACTION), ConnectivityReceiver.class},
            {new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED), PhoneStateReceiver.class},
            {new Intent("android.provider.Telephony.SMS_RECEIVED"), SmsReceiver.class},
            {new Intent(Intent.ACTION_TIME_CHANGED), TimeSetReceiver.class},
            {new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED), UsbReceiver.class},
            {new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED), UsbReceiver.class},
            {new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION), WifiReceiver.class},
            {new Intent(app, AlarmReceiver.class), AlarmReceiver.class},
            {new Intent(app, DelayReceiver.class), DelayReceiver.class},
            {new Intent(app, CalenderEntryEndsReceiver.class), CalenderEntryEndsReceiver.class},
            {new Intent(app, WakeReceiver.class), WakeReceiver.class},
        };
        // queryBroadcastReceivers resolves through the manifest's filters, <data> included; the
        // explicit intents resolve by their component.
        for (Object[] row : rows) {
            StringBuilder found = new StringBuilder();
            for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers((Intent) row[0], 0)) {
                found.append(r.activityInfo.name).append(' ');
            }
            // contains is enough: other receivers may answer the same intent as well.
            assertTrue(row[0] + " -> " + found, found.toString().contains(((Class<?>) row[1]).getName()));
        }
    }
}
