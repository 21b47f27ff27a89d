package de.dravilix.perfectprofile.global;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import billing.activities.ActivityActionbarTabsPager;
import billing.activities.ActivityBilling;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityNotification;
import de.dravilix.perfectprofile.activities.ActivitySettings;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.mapping.Mapping;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.protocol.ProtocolEntry;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleBrightness;
import de.dravilix.perfectprofile.global.rules.RuleCell;
import de.dravilix.perfectprofile.global.rules.RuleCollection;
import de.dravilix.perfectprofile.global.rules.RuleTime;
import de.dravilix.perfectprofile.global.rules.RuleTimeComparator;
import de.dravilix.perfectprofile.global.rules.RuleVelocity;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.global.rules.state.TimeRuleElement;
import de.dravilix.perfectprofile.services.ServicePerfectProfil;
import de.dravilix.perfectprofile.utils.AdminReceiver;
import de.dravilix.perfectprofile.utils.AlarmReceiver;
import de.dravilix.perfectprofile.utils.BrightnessSensorListener;
import de.dravilix.perfectprofile.utils.ProfileEndsReceiver;
import de.dravilix.perfectprofile.utils.ThemeUtils;
import de.dravilix.perfectprofile.widgets.WidgetProfile;
import de.dravilix.perfectprofile.widgets.WidgetProfileMultiple;
import de.dravilix.perfectprofile.widgets.WidgetProfileMultipleLarge;
import de.dravilix.perfectprofile.widgets.WidgetProfileTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalData extends Application {

    // Constants
    private final static String TAG = GlobalData.class.getSimpleName();

    private static int HEADER_SIZE      = 14;
    private static int CHECKSUM_SIZE    = 4;

    private static String    PROFILES_FILE      = "Profiles.txt";
    private static String    WIDGETS_FILE       = "Widgets.txt";
    private static String    RULES_FILE         = "Rules.txt";
    private static String    SETTINGS_FILE      = "Settings.txt";
    private static String    LOCATIONS_FILE     = "Locations.txt";
    private static String    BINARY_FILE        = "Binary.bin";
    private static String    PROTOCOL_FILE      = "Protocol.txt";

    public  static String[] ruleTypeNames = {
                    "RuleTime", "RuleCell", "RuleWifi", "RuleBattery", "RuleBluetooth",
                    "RuleDock", "RuleUsb", "RuleAcAdapter", "RuleHeadset", "RuleAirplane",
                    "RuleScreen", "RuleMobileData", "RuleBootCompleted", "RulePhoneState", "RuleSms",
                    "RuleBrightness", "RuleCalendar", "RuleVelocity" };

    // Critical regions
    private static boolean rulesLocked = false;
    private static boolean storageLocked = false;

    // Collection of all profiles
    public ArrayList<Profile> profiles = null;

    // Collection of all widget profile mappings
    public ArrayList widgetMappings = null;

    // Collection of all collected rules
    public ArrayList rules = null;

    // List of all recorded places
    public ArrayList<Place> places = null;

    // List of all protocol entries
    public ArrayList protocolEntries = null;

    // mainSettings instance
    public AppSettings settings = null;

    // Instance owning current Rulestate
    public RuleMonitor monitor = null;

    // Contains device-specific license activation info
    public DeviceKey licence = null;

    // Flag to determine last update time
    public long lastUpdate = 0;

    // Saves place record state
    public boolean   placeActive = false;

    public boolean   cellRuleActive = false;
    public boolean   velocityRuleActive = false;
    public boolean   brightnessRuleActive = true;

    // Instance to sensor manager
    public SensorManager sensorManager = null;

    // Instance to the brightness sensor listener
    public BrightnessSensorListener brightnessListener = null;

    // Timed profile intent
    public PendingIntent profileIntent = null;

    // Timed rule intent
    public PendingIntent ruleAlarmIntent = null;

    // Timed profile stop intent
    public PendingIntent profileTimerIntent = null;

    // WakeLock instance
    public PowerManager.WakeLock wakeLock = null;

    // Profile holding the values from before a timed profile was started
    public Profile previousProfile = null;


    private void addProtocolEntry(String source, String message, boolean addToSystemLog,
            int eventType, int iconId, int color) {

        ProtocolEntry protocolEntry = new ProtocolEntry(source, message, false, eventType, iconId, color);

        // Add at beginning
        protocolEntries.add(0, protocolEntry);

        // If a short protocol is desired, delete oldest entries
        if (settings.shortProtocol) {
            while (protocolEntries.size() > settings.shortProtocolMax) {
                protocolEntries.remove(protocolEntries.size()-1);
            }
        }

        // Notify listeners (basic protocol activity)
        Intent intent = new Intent("PROTOCOL_UPDATE");
        sendBroadcast(intent);

        // Maybe on console ?
        if (addToSystemLog) {
            Log.d(source, message);
        }
    }


    /**
     * Some strings are saved with double-quotes (places etc.)
     * Strip them before displaying somewhere
     *
     * @param str string to strip
     * @return stripped string
     */
    public static String stripQuotes(String str) {
         return str.replace("\"", "").replace(System.lineSeparator(), "");
    }


    /**
     * Tokenize strings so the quotes ("") can be used to get words
     * wit whitespaces (not cutted), while others are cutted at whitespace.
     *
     * @param inline information string
     * @return arraylist containing separated tokens
     */
    private ArrayList tokenize(String inline) {
        ArrayList list = new ArrayList();

        Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(inline);
        while (m.find()) list.add(m.group(1).replace("\"", ""));

        return list;
    }


    /** Get the associated profile from saved widget ID
     * @param widgetId - System-assigned ID of the widget
     * @param offset - Requested widgets index value, first is 0
     * @return found profile or null if not found
     */
    public Profile getProfileForWidget(int widgetId, int offset) {
        Profile profile = null;

        for (int i = 0; i < widgetMappings.size(); i++) {
            Mapping mapping = (Mapping) widgetMappings.get(i);
            if (mapping.profileId == widgetId) {
                if (mapping.ruleIds.length > offset) {
                    profile = getProfileById(mapping.ruleIds[offset]);
                }
                break;
            }
        }

        return profile;
    }


    /**
     * Looks in global database for location with requested id
     *
     * @param id of location
     * @return found instance or null
     */
    public Place getPlaceById(int id) {
        Place result = null;

        for (int i = 0; i < places.size(); i++) {
            Place place = (Place) places.get(i);
            if (place.id == id) {
                result = place;
                break;
            }
        }

        return result;
    }


    /**
     * Try to acquire a wakelock that ensures that the processor stays awake
     * and that all the required background jobs can be handled.
     */
    public void acquireWakeLock() {
        if (wakeLock != null) {
            if (settings.useWakeLock == true) {
                wakeLock.acquire();
                Log.w(TAG, "*** WakeLockStart() *** Wakelock aquired!");
            }
        }
    }


    /**
     * Open the options
     *
     * @param activity
     */
    public void openSettings(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ActivitySettings.class);
        intent.putExtra("settings", this.settings);
        activity.startActivityForResult(intent, 999);
    }


    /**
     * Add the received profile to global profile collection
     *
     * @param profile -> to add
     */
    public void addProfile(Profile profile) {

        // Look for magic keyword for secret feature
        if (profile.name.toUpperCase().equals("FULLVERSION RESET")) {
            licence.activated = false;
            licence.trialActive = false;
            settings.profileFirstTime = true;
            Toast.makeText(getApplicationContext(), getString(R.string.settings_reset_full), Toast.LENGTH_SHORT).show();
        }

        // Enable debug mode with magic keyword
        if (profile.name.toUpperCase().equals("DEBUG PROTOCOL")) {
            settings.debugProtocol = true;
            Toast.makeText(getApplicationContext(), getString(R.string.settings_debug_on), Toast.LENGTH_SHORT).show();
        }

        // Release debug mode with magic keyword
        if (profile.name.toUpperCase().equals("RELEASE PROTOCOL")) {
            settings.debugProtocol = false;
            Toast.makeText(getApplicationContext(), getString(R.string.settings_debug_off), Toast.LENGTH_SHORT).show();
        }

        // Check if we reached kind of limit
        if (profiles.size() >= licence.getProfileLimit()) {
            Toast.makeText(getApplicationContext(), getString(R.string.freeware_limit_profiles), Toast.LENGTH_SHORT).show();
        } else {
            // Look for a non-existing index to use as ID
            boolean runAgain = false;
            int id = 0;
            do {
                runAgain = false;
                for (int i = 0; i < profiles.size(); i++) {
                    Profile p = (Profile) profiles.get(i);
                    if (p.index == id) {
                        id ++;
                        runAgain = true;
                    }
                }
            } while (runAgain == true);

            profile.index = id;
            profiles.add(profile);

            // Also update collection (Note: future enumerations are still alphabetical)
            sortProfiles();

            // Forward changes to all affected widgets
            updateTableWidget();
        }
    }


    /**
     * Start a profile for a limited time
     */
    public void startTimedProfile(Profile profile, int mins) {

        // If the AlarmMangers system service isn't running, return immediately
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // Cancel a timed profile that is realy running
        cancelProfileTimer();

        // Create the profile that keeps the previous values
        if (previousProfile == null) {
            previousProfile = new Profile(getString(R.string.profile_previous));
            previousProfile.enableAllOptions();
        }

        // Save the values from previous profile, load from system
        previousProfile.readSystemState(this);

        // Calculate ID that identifies profile stop intent
        int intentId = profile.index;

        // Create and assign an intent;
        Intent intent = new Intent(this, ProfileEndsReceiver.class);
        intent.putExtra("EXTRA_PROFILE_ID", profile.index);

        profileTimerIntent = PendingIntent.getBroadcast(
                getApplicationContext(), intentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Alarm wakes the device when the time period ends
        long requestCode = mins * 60000L;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + requestCode, profileTimerIntent);

        // Write the time period to the log
        String entry = String.format(getString(R.string.globaldata_profile_time_limited_set), mins);
        logExtended(TAG, entry);

        // Activate the profile for the specified time
        Handler handler = new Handler();

        profile.timePeriodMode = true;
        profile.apply(this, null, handler, 0, false);

        // Notify listeners
        Intent intent2 = new Intent("PROFILES_UPDATE");
        sendBroadcast(intent2);
    }


    /**
     * Add the received place to global collection
     *
     * @param place -> to add
     */
    public void addPlace(Place place) {

        // Check if we reached kind of limit
        if (places.size() >= licence.getLocationLimit()) {
            Toast.makeText(getApplicationContext(), getString(R.string.freeware_limit_locations), Toast.LENGTH_SHORT).show();
        } else {
            // Look for a non-existing index to use as ID
            boolean runAgain = false;
            int id = places.size();
            do {
                runAgain = false;
                for (int i = 0; i < places.size(); i++) {
                    Place p = (Place) places.get(i);
                    if (p.id == id) {
                        id ++;
                        runAgain = true;
                    }
                }
            } while (runAgain == true);

            place.id = id;
            places.add(place);
        }
    }


    /**
     * Add the received rule to the global rules array
     *
     * @param rule -> to add
     */
    public void addRule(RuleCollection rule) {

        // Check if we reached kind of limit
        if (rules.size() >= licence.getRuleLimit()) {
            Toast.makeText(getApplicationContext(), getString(R.string.freeware_limit_rules), Toast.LENGTH_SHORT).show();
        } else {
            // Look for a non-existing index to use as ID
            boolean runAgain = false;
            int id = 0;
            do {
                runAgain = false;
                for (int i = 0; i < rules.size(); i++) {
                    RuleCollection r = (RuleCollection) rules.get(i);
                    if (r.ruleCollectionId == id) {
                        id ++;
                        runAgain = true;
                    }
                }
            } while (runAgain == true);

            rule.ruleCollectionId = id;
            for (int i = 0; i < rule.rules.size(); i++) {
                Rule r = (Rule) rule.rules.get(i);
                r.position = rule.ruleCollectionId;
            }

            rules.add(rule);

            // Also update collection (+ future enumerations are still alphabetical)
            sortRules();
        }
    }


    /**
     * Loads a profile from string into global profile collection
     *
     * @param inline information string
     */
    public void loadProfileLine(String inline) {

        ArrayList list = tokenize(inline);

        if (list.size() >= 4) {
            String type = (String) list.get(0);

            if (type.equals(Profile.profileKey)) {

                // Next tokens are index
                int index = Integer.parseInt((String) list.get(1));

                // Test: Maybe profile with id is already here ?
                Profile profile = getProfileById(index);

                // No profile loaded: Create dummy (maybe rule uses it, load after)
                if (profile == null) {
                    Profile tempProfile = new Profile("Dummy");
                    tempProfile.index = index;

                    tempProfile.parseSetup(getApplicationContext(), list);
                    profiles.add(tempProfile);
                } else {
                    // Parse values that can be simply loaded by parser itselfe
                    profile.parseSetup(getApplicationContext(), list);
                }
            }
        }
    }


    /**
     * Write message to debug & the  application protocol buffer
     *
     * @param source of the log entry
     * @param message text to log
     */
    public void logExtended(String source, String message) {
        if (settings.extendedProtocol) {
            addProtocolEntry(source, message, true, 4, -1, 0);
        }
    }


    /**
     * Write message to the application protocol buffer (always active)
     *
     * @param message text to log
     */
    public void logBasic(String source, String message) {
        addProtocolEntry(source, message, true, 0, -1, 0);
    }


    /**
     * Write message to the application protocol buffer (saves a rule event)
     *
     * @param message text to log
     */
    public void logRuleEvent(String source, String message, int iconId) {
        if (settings.extendedProtocol) {
            addProtocolEntry(source, message, true, 3, iconId, 0);
        }
    }


    /**
     * Write message to the application protocol buffer (saves a profile menu event)
     *
     * @param message text to log
     */
    public void logProfileEvent(String source, String message, Profile profile) {
        int iconId = 0;
        int color  = 0xffaaaaaa;

        if (profile != null) {
            iconId = profile.iconId;
            color  = profile.color;
        }

        addProtocolEntry(source, message, true, 6, iconId, color);
    }


    /**
     * Write message to the application protocol buffer (saves a profile switch event)
     *
     * @param message text to log
     */
    public void logProfileSwitch(String source, String message, Profile profile, boolean strong) {
        int iconId = 0;
        int color  = 0xffaaaaaa;
        int event  = 1;

        if (strong == false) {
            event = 2;
        }

        if (profile != null) {
            iconId = profile.iconId;
            color  = profile.color;
        }

        addProtocolEntry(source, message, true, event, iconId, color);
    }


    public void scheduleTimeRules(ArrayList restrictToPositions) {

        // Get device AlarmManager
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {

            // Kill old intents to enable next scan
            if (ruleAlarmIntent != null) {
                alarmManager.cancel(ruleAlarmIntent);
                ruleAlarmIntent = null;
            }

            // Get time rules of active collections
            ArrayList timeRules = new ArrayList();
            ArrayList timeElements = new ArrayList();
            timeRules = getRulesByType(ruleTypeNames[RuleTime.RULE_ID], true);

            if (timeRules.size() != 0) {

                ArrayList alarmCandidates = new ArrayList();
                for (int i = 0; i < timeRules.size(); i++) {
                    RuleTime timeRule = (RuleTime) timeRules.get(i);
                    alarmCandidates.add(timeRule);
                }

                Date now = new Date();

                // Resort to determine next switch at top (sort will determine next start rule OR next stop rule)
                Collections.sort(alarmCandidates, new RuleTimeComparator(now, restrictToPositions));

                // First candidate holds the next switch
                RuleTime selected = (RuleTime)alarmCandidates.get(0);
                RuleCollection collection = getRuleById(selected.position);

                // Seconds until the next switch
                int nextEvent = selected.getNextTriggerTime(now, restrictToPositions);

                // Get all rules elements that are active on this point in time
                for (int i = 0; i < alarmCandidates.size(); i++) {
                    RuleTime timeRule = (RuleTime)alarmCandidates.get(i);
                    RuleCollection timeCollection = getRuleById(timeRule.position);

                    int nextEvent2 = timeRule.getNextTriggerTime(now, null);

                    // Element does not match ?
                    if (nextEvent != nextEvent2) {
                        break;
                    }

                    int profileId = timeRule.stopIsNext == 0 ? timeCollection.profileId : timeCollection.afterProfileId;
                    timeElements.add(new TimeRuleElement(timeRule.index, timeCollection.ruleCollectionId, timeRule.stopIsNext, profileId));
                }

                // Schedule the alarm for the next time rule event
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.setAction("ACTION_TIMERULE_ALARM");
                intent.putExtra("RULE_ELEMENTS", timeElements);

                ruleAlarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nextEvent * 1000L, ruleAlarmIntent);

                // Calculate timer trigger time in a more readable format for the protocol
                int days  = nextEvent / 86400;
                int hours = (nextEvent - days * 86400) / 3600;
                int mins  = (nextEvent - days*86400 - hours*60*60) / 60;

                // Generate and write entry to protocol
                String entry = String.format(getString(R.string.globaldata_alarm_set), days, hours, mins);
                logExtended(TAG, entry);
            }
        }
    }


    public void cleanupWidgetMappings(boolean updateWidgets) {

        // Flag every instance as old
        for (int i = 0; i < widgetMappings.size(); i++) {
            Mapping mapping = (Mapping)widgetMappings.get(i);
            mapping.active = true;
        }

        // Test for each mapping either widgettype
        for (int i = 0; i < 3; i++) {

            Class<?> widgetByType = null;

            if (i == 0) {
                widgetByType = WidgetProfile.class;
            } else if (i == 1) {
                widgetByType = WidgetProfileMultiple.class;
            } else {
                widgetByType = WidgetProfileMultipleLarge.class;
            }

            int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), widgetByType));

            // Loop through all widgets
            for (int k = 0; k < widgetMappings.size(); k++) {
                Mapping mapping = (Mapping)widgetMappings.get(k);
                for (int j=0; j < ids.length; j++) {
                    if (mapping.profileId == ids[j]) {
                        mapping.active = false;
                        break;
                    }
                }
            }
        }

        // Remove long time non-existing mappings
        boolean removed = true;
        while (removed == true) {
            removed = false;
            for (int i = 0; i < widgetMappings.size(); i++) {
                Mapping mapping = (Mapping)widgetMappings.get(i);
                if (mapping.active) {
                    widgetMappings.remove(i);
                    removed = true;
                    break;
                }
            }
        }

        // Update existing Widgets by removing lost references
        if (updateWidgets == true) {
            for (int i = 0; i < 3; i++) {

                Class<?> widgetByType = null;

                if (i == 0) {
                    widgetByType = WidgetProfile.class;
                } else if (i == 1) {
                    widgetByType = WidgetProfileMultiple.class;
                } else {
                    widgetByType = WidgetProfileMultipleLarge.class;
                }

                // Send an update requester to system
                int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), widgetByType));
                Intent intent = new Intent(this, widgetByType);

                if (i == 0) {
                    intent.setAction("ACTION_UPDATE_PROFILE");
                } else if (i == 1) {
                    intent.setAction("ACTION_UPDATE_PROFILES");
                } else {
                    intent.setAction("ACTION_UPDATE_PROFILES_LARGE");
                }

                // Notify all widgets of changed conditions
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                this.sendBroadcast(intent);
            }
        }
    }


    /**
     * External retriggering of all rules
     *
     * @param caller - calling context
     * @return (if) the current profile has changed
     */
    public boolean triggerRules(Context caller, int trigger, RuleState ruleState) {
        return applyRules(caller, trigger, ruleState, false);
    }

    /**
     * Re-evaluate rules and determine new "active" profile
     *
     * @param caller - calling context
     * @return (if) the current profile has changed
     */
    public boolean applyRules(Context caller, int trigger, RuleState ruleState, boolean skipShortWaitPeriod) {

        // Only one rule-evaluation may be run at once.
        // Do it by locking a critical region.
        // The flag is a global referenced in all service-instances
        while (rulesLocked == true);
        rulesLocked = true;

        // Execute each rule configuration; return value signals if anything was matched
        boolean matched = false;

        // Trigger exclusive rules first
        for (int i = 0; i < rules.size(); i++) {
            RuleCollection collection = (RuleCollection)rules.get(i);
            if (collection.exclusive) {
                matched = collection.evaluate(caller, ruleState, trigger, false, skipShortWaitPeriod) ? true : matched;
            }
        }

        // Trigger not exclusive rules last
        for (int i = 0; i < rules.size(); i++) {
            RuleCollection collection = (RuleCollection)rules.get(i);
            if (collection.exclusive == false) {
                matched =  collection.evaluate(caller, ruleState, trigger, false, skipShortWaitPeriod) ? true : matched;
            }
        }

        // Notify listeners that there is a new rules information
        Intent intent = new Intent("RULES_UPDATE");
        caller.sendBroadcast(intent);

        rulesLocked = false;

        return matched;
    }

    /**
     * Saves the global entities (use cursor to traverse collection)
     *
     * @param filename - name of file to write to
     * @param absolute - (yes) used to pass an absolute path, (no) to use default data dir
     * @return (success) true = action successful, (else) false
     */
    public boolean saveData(String filename, boolean absolute) {
        boolean result = true;

        // Only one storageaction may be run at once.
        // Do it by locking a critical region.
        // The flag is a global referenced in all service-instances of the GlobalData class
        while (storageLocked == true);
        storageLocked = true;

        // Write contents in one row per entry
        try {
            FileOutputStream stream = null;

            if (absolute) {
                stream = new FileOutputStream(new File(filename));
            } else {
                stream = openFileOutput(filename, Context.MODE_PRIVATE);
            }

            // Save profiles to stream
            for (int i = 0; i < profiles.size(); i++) {
                Profile profile = (Profile) profiles.get(i);
                String key = "";

                profile.writeTo(getApplicationContext(), key, stream);
            }

            // Save special profile "previous" to stream
            if (this.previousProfile != null) {
                this.previousProfile.writeTo(getApplicationContext(), "previous ", stream);
            }

            // Save mappings to stream
            if (absolute == false) {
                for (int i = 0; i < widgetMappings.size(); i++) {
                    Mapping mapping = (Mapping) widgetMappings.get(i);
                    mapping.write(getApplicationContext(), stream);
                }
            }

            // Save rules to stream
            for (int i = 0; i < rules.size(); i++) {
                RuleCollection rule = (RuleCollection) rules.get(i);
                rule.save(getApplicationContext(), stream);
            }

            // Save locations to stream
            for (int i = 0; i < places.size(); i++) {
                Place place = (Place) places.get(i);
                place.writeTo(getApplicationContext(), stream);
            }

            // Save settings to stream
            settings.save(stream);

            // End of stream
            stream.close();

        } catch (Exception e) {
            logInfo(TAG, getString(R.string.globaldata_error_write));
            result = false;
        }

        // Save protocol entries to stream
        if (absolute == false) {
            try {
                FileOutputStream stream = openFileOutput(PROTOCOL_FILE, Context.MODE_PRIVATE);

                // Save each entry in one line
                for (int i = 0; i < protocolEntries.size(); i++) {
                    ProtocolEntry entry = (ProtocolEntry) protocolEntries.get(i);
                    entry.writeTo(getApplicationContext(), stream, i);
                }
                stream.close();
            } catch (Exception e) {
                // Protocol is optional => no error
            }
        }


        // Write the license entry to disk
        if (absolute == false) {
            try {
                FileOutputStream stream = null;
                stream = openFileOutput(BINARY_FILE, android.content.Context.MODE_PRIVATE);

                // Layout: 19|78|0|1|length|androidId|random bytes|activated|trialActive|remaining
                byte androidIdLen = (byte)licence.androidId.length();
                byte[] something  = new byte[HEADER_SIZE + androidIdLen];
                something[0] = 19;
                something[1] = 78;
                something[2] = 0;
                something[3] = 1;

                // Length and bytes of the android id
                int index = 4;
                something[index] = androidIdLen;
                index++;

                for (int i = 0; i < androidIdLen; i++) {
                    something[index + i] = licence.androidId.getBytes()[i];
                }
                index += androidIdLen;


                // Create pseudo-random bytes and sum them up as checksum
                Random r = new Random();
                int number = 0;
                for (int i = 0; i < CHECKSUM_SIZE; i++) {
                    int b = r.nextInt(255)+1;
                    number = (number + b);
                    something[index + i] = (byte) b;
                }

                // The checksum marks the activation flags that are set
                byte hi = (byte) (number >> 8);
                byte lo = (byte) (number & 0xff);
                index += CHECKSUM_SIZE;

                if (licence.activated == true) {
                    something[index + 0] = hi;
                    something[index + 1] = lo;
                } else {
                    something[index + 0] = 0;
                    something[index + 1] = 0;
                }
                index += 2;

                if (licence.trialActive == true) {
                    something[index + 0] = hi;
                    something[index + 1] = lo;
                } else {
                    something[index + 0] = 0;
                    something[index + 1] = 0;
                }
                index += 2;

                // The last byte holds the remaining value of the licence
                something[index++] = (byte)licence.getRemaining();

                // Write the whole block
                stream.write(something);
                stream.close();

            } catch (Exception e) {
                logBasic(TAG, getString(R.string.globaldata_error_write_binary));
            }

        }

        storageLocked = false;

        return result;
    }


    /**
     * Get a rule (outside-accessing object)
     *
     * @param position
     * @param id
     * @return found rule or null
     */
    public Rule getRule(int position, int id) {
        Rule rule = null;
        RuleCollection collection = getRuleById(position);

        if (collection != null) {
            for (int i = 0; i < collection.rules.size(); i++) {
                Rule r = (Rule) collection.rules.get(i);
                if (r.index == id) {
                    rule = r;
                    break;
                }
            }
        }

        return rule;
    }


    /**
     * Try to release a p-wakelock
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                Log.w(TAG, "*** WakeLockStop() *** Wakelock released!");
            }
        }
    }


    /**
     * Start purchase activity
     */
    public void openBilling(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ActivityBilling.class);
        activity.startActivityForResult(intent, 9999);
    }


    /**
     * Show time information and bring user to the application by click
     *
     * @param profile profile that was set
     */
    public void showProfileNotification(Profile profile) {

        String ts;
        String text = "";
        String title = "";

        Intent intent;
        PendingIntent pendingIntent;
        Notification notification;

        // Create the intent
        intent = new Intent(getApplicationContext(), ActivityActionbarTabsPager.class);
        intent.putExtra("EXTRA_REASON", 444);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 4000, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Get the timestamp from the current client locale
        Date now = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat();
        ts = getApplicationContext().getString(R.string.profile_notify_set_text) + " " + fmt.format(now);

        title = profile.name;
        text = ts;

        notification = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(ThemeUtils.getIconResource(profile.iconId))
                .setOngoing(true)
                .setContentIntent(pendingIntent).build();

        // Show new notification item
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.notify(444, notification);
    }


    /**
     * Function that restores profile state saved during timed profile
     */
    public void loadPreviousProfile(String inline) {
        ArrayList list = tokenize(inline);

        if (list.size() >= 5) {
            String keyword = (String) list.get(0);
            String type = (String) list.get(1);

            if (keyword.equals("previous")) {
                if (type.equals(Profile.profileKey)) {

                    // No profile loaded: Create dummy
                    if (this.previousProfile == null) {
                        this.previousProfile = new Profile(getString(R.string.profile_previous));
                        this.previousProfile.enableAllOptions();
                    }

                    // Parse values that can be simply loaded by parser itself
                    // The previousProfile is no element of the main profilelist and is not
                    // given a profile-id. So we pass 1 for offset
                    previousProfile.parseSetupEntry(getApplicationContext(), list, 1);
                }
            }
        }
    }


    /**
     * Checks if the profile is assigned to any widget
     *
     * @param profileId
     * @return (yes/no) profile is used by a widget mapping
     */
    public boolean isWidgetMapped(int profileId) {
        boolean result = false;

        for (int i = 0; i < widgetMappings.size(); i++) {
            Mapping mapping = (Mapping) widgetMappings.get(i);
            for (int id : mapping.ruleIds) {
                if (id == profileId) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Checks if a rule that is higher prioritized than the provide one
     * is also active
     *
     * @param rule
     * @return true = found a active hight prio rule
     */
    public boolean hasConflictingRule(RuleCollection rule) {
        boolean found = false;

        if ((settings.usePriorities == false) || (rule == null) || (rule.exclusive)) {
            return found;
        }

        for (int i = 0; i < rules.size(); i++) {
            RuleCollection r = (RuleCollection) rules.get(i);

            if (rule.ruleCollectionId != r.ruleCollectionId) {
                if (r.priority < rule.priority) {
                    if (r.getProfileActivity() == true) {
                        if (r.isActive() == true) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * Loads the global entities (use cursor to traverse collection)
     *
     * @param filename - name of file to load from
     * @param absolute - (yes) used to pass an absolute path, (no) to use default data dir
     * @return (success) true = action successful, (else) false
     */
    public boolean loadData(String filename, boolean absolute) {
        boolean result = true;

        boolean profilesOk = true;
        boolean widgetsOk = true;
        boolean rulesOk = true;
        boolean locationsOk = true;
        boolean settingsOk = true;


        if (absolute == false) {

            // Profile File: Load contents of single file
            try {
                StringBuffer buffer = new StringBuffer("");
                byte[] chunk = new byte[1024];
                int bytesRead = 0;
                FileInputStream stream = null;

                stream = openFileInput(PROFILES_FILE);
                while ((bytesRead = stream.read(chunk)) != -1) {
                    String readString = new String(chunk, 0, bytesRead);
                    buffer.append(readString);
                }

                // Process each line of the array
                String inline = "";
                int position = 0;
                int parsed = 0;

                boolean parsing = true;
                while (parsing == true) {
                    int nl = buffer.indexOf("\n", position);
                    if (nl == -1) {
                        nl = buffer.length()-1;
                    }

                    inline = buffer.substring(position, nl);
                    loadProfileLine(inline);

                    position = nl + 1;
                    parsed++;
                    if (position >= buffer.length()) {
                        parsing = false;
                    }
                }

                stream.close();

            } catch (Exception e) {
                profilesOk = false;
            }

            // Widgets File: Load widget mappings
            try {
                StringBuffer buffer = new StringBuffer("");
                byte[] chunk = new byte[1024];
                int bytesRead = 0;
                FileInputStream stream = null;

                stream = openFileInput(WIDGETS_FILE);
                while ((bytesRead = stream.read(chunk)) != -1) {
                    String readString = new String(chunk, 0, bytesRead);
                    buffer.append(readString);
                }

                // Process each line of the array
                String inline = "";
                int position = 0;
                int parsed = 0;

                boolean parsing = true;
                while (parsing == true) {
                    int nl = buffer.indexOf("\n", position);
                    if (nl == -1) {
                        nl = buffer.length()-1;
                    }

                    inline = buffer.substring(position, nl);
                    loadWidgetMapping(inline);

                    position = nl + 1;
                    parsed++;
                    if (position >= buffer.length()) {
                        parsing = false;
                    }
                }

                stream.close();

            } catch (Exception e) {
                widgetsOk = false;
            }

            // Load protocol entries from stream
            try {
                StringBuffer buffer = new StringBuffer("");
                byte[] chunk = new byte[1024];
                int bytesRead = 0;
                FileInputStream stream = null;

                stream = openFileInput(PROTOCOL_FILE);
                while ((bytesRead = stream.read(chunk)) != -1){
                    String readString = new String(chunk, 0, bytesRead);
                    buffer.append(readString);
                }

                // Process each line of the array
                String inline = "";
                int position = 0;
                int parsed = 0;

                boolean parsing = true;
                while (parsing == true) {
                    int nl = buffer.indexOf("\n", position);
                    if (nl == -1) {
                        nl = buffer.length()-1;
                    }

                    inline = buffer.substring(position, nl);
                    loadProtocolEntry(inline);

                    position = nl + 1;
                    parsed++;
                    if (position >= buffer.length()) {
                        parsing = false;
                    }
                }

                stream.close();

            } catch (Exception e) {
                // Protocol voluntary => no error
            }

            // Rules File: Load contents of single file
            try {
                StringBuffer buffer = new StringBuffer("");
                byte[] chunk = new byte[1024];
                int bytesRead = 0;
                FileInputStream stream = null;

                stream = openFileInput(RULES_FILE);
                while ((bytesRead = stream.read(chunk)) != -1) {
                    String readString = new String(chunk, 0, bytesRead);
                    buffer.append(readString);
                }

                // Process each line of the array
                String inline = "";
                int position = 0;
                int parsed = 0;

                boolean parsing = true;
                while (parsing == true) {
                    int nl = buffer.indexOf("\n", position);
                    if (nl == -1) {
                        nl = buffer.length()-1;
                    }

                    inline = buffer.substring(position, nl);
                    loadRule(inline);

                    position = nl + 1;
                    parsed++;
                    if (position >= buffer.length()) {
                        parsing = false;
                    }
                }

                stream.close();

            } catch (Exception e) {
                rulesOk = false;
            }

            // Locations File: Load contents of single file
            try {
                StringBuffer buffer = new StringBuffer("");
                byte[] chunk = new byte[1024];
                int bytesRead = 0;
                FileInputStream stream = null;

                stream = openFileInput(LOCATIONS_FILE);
                while ((bytesRead = stream.read(chunk)) != -1) {
                    String readString = new String(chunk, 0, bytesRead);
                    buffer.append(readString);
                }

                // Process each line of the array
                String inline = "";
                int position = 0;
                int parsed = 0;

                boolean parsing = true;
                while (parsing == true) {
                    int nl = buffer.indexOf("\n", position);
                    if (nl == -1) {
                        nl = buffer.length()-1;
                    }

                    inline = buffer.substring(position, nl);
                    loadPlace(inline);

                    position = nl + 1;
                    parsed++;
                    if (position >= buffer.length()) {
                        parsing = false;
                    }
                }

                stream.close();

            } catch (Exception e) {
                locationsOk = false;
            }

            // Settings File: Load contents of single file
            try {
                StringBuffer buffer = new StringBuffer("");
                byte[] chunk = new byte[1024];
                int bytesRead = 0;
                FileInputStream stream = null;

                stream = openFileInput(SETTINGS_FILE);
                while ((bytesRead = stream.read(chunk)) != -1) {
                    String readString = new String(chunk, 0, bytesRead);
                    buffer.append(readString);
                }

                // Process each line of the array
                String inline = "";
                int position = 0;
                int parsed = 0;

                boolean parsing = true;
                while (parsing == true) {
                    int nl = buffer.indexOf("\n", position);
                    if (nl == -1) {
                        nl = buffer.length()-1;
                    }

                    inline = buffer.substring(position, nl);
                    loadSetting(inline);

                    position = nl + 1;
                    parsed++;
                    if (position >= buffer.length()) {
                        parsing = false;
                    }
                }

                stream.close();

            } catch (Exception e) {
                settingsOk = false;
            }

        } else {
            // (Special mode) Assume everything is ok, we load it from elsewhere
            profilesOk  = true;
            widgetsOk   = true;
            rulesOk     = true;
            locationsOk = true;
            settingsOk  = true;
        }

        // No single file was loaded, or an absolute path is given: load the combined file
        if ((profilesOk == false && widgetsOk == false && rulesOk == false && locationsOk == false && settingsOk == false) || absolute == true) {
            try {
                StringBuffer buffer = new StringBuffer("");
                byte[] chunk = new byte[1024];
                int bytesRead = 0;
                FileInputStream stream = null;

                if (absolute) {
                    stream = new FileInputStream(new File(filename));
                } else {
                    stream = openFileInput(filename);
                }
                while ((bytesRead = stream.read(chunk)) != -1) {
                    String readString = new String(chunk, 0, bytesRead);
                    buffer.append(readString);
                }

                // Process each line of the array, every parser picks its own lines
                String inline = "";
                int position = 0;
                int parsed = 0;

                boolean parsing = true;
                while (parsing == true) {
                    int nl = buffer.indexOf("\n", position);
                    if (nl == -1) {
                        nl = buffer.length()-1;
                    }

                    inline = buffer.substring(position, nl);
                    loadProfileLine(inline);
                    loadWidgetMapping(inline);
                    loadRule(inline);
                    loadPlace(inline);
                    loadSetting(inline);
                    loadPreviousProfile(inline);

                    position = nl + 1;
                    parsed++;
                    if (position >= buffer.length()) {
                        parsing = false;
                    }
                }

                stream.close();
                result = true;

            } catch (Exception e) {
                logBasic(TAG, getString(R.string.globaldata_error_read));
                result = false;
            }
        } else {

            // Single files were loaded: remove them
            deleteFile(PROFILES_FILE);
            deleteFile(WIDGETS_FILE);
            deleteFile(RULES_FILE);
            deleteFile(LOCATIONS_FILE);
            deleteFile(SETTINGS_FILE);

            result = false;
        }


        ///
        // BINARY SECTION
        ///

        // Binary File: Load contents of single file
        if (absolute == false) {

            try {
                StringBuffer buffer = new StringBuffer("");
                byte[] len = new byte[256];
                int readen = 0;
                FileInputStream stream = null;

                // Read the file
                stream = openFileInput(BINARY_FILE);
                readen = stream.read(len);

                // Whole file must exceed certain minimum
                if (readen > HEADER_SIZE) {

                    // Check magic header data
                    if ((len[0] == 19) && (len[1] == 78) && (len[3] == 1)) {

                        // Read the declared number of unique ID bytes
                        if (readen == HEADER_SIZE + len[4]) {
                            String androidId = "";

                            for (int i = 0; i < len[4]; i++) {
                                androidId += (char) len[i+5];
                            }

                            // Test: Does registered ID match with the one from this device ?
                            if (androidId.length() > 0) {
                                if (licence.androidId.equals(androidId)) {

                                    // Read the license data
                                    int shift = len[4]+5;
                                    int value = 0;

                                    // Sum up all the key bytes that come before the verification word
                                    for (int i = 0; i < CHECKSUM_SIZE; i++) {
                                        int n = len[shift+i];
                                        if (n < 0) {
                                            n += 256;
                                        }
                                        value += n;
                                    }

                                    // Restore stored integer values from bytes
                                    int i = 0;
                                    int number1 = 0;
                                    int number2 = 0;

                                    i = (len[4]+5) + CHECKSUM_SIZE + 0;
                                    number1 = (len[len[4]+5+CHECKSUM_SIZE+0] < 0 ? len[len[4]+5+CHECKSUM_SIZE+0]+256 : len[len[4]+5+CHECKSUM_SIZE+0]) << 8;
                                    number1 += (len[len[4]+5+CHECKSUM_SIZE+1] < 0 ? len[len[4]+5+CHECKSUM_SIZE+1]+256 : len[len[4]+5+CHECKSUM_SIZE+1]);

                                    i = ((len[4]+5) + CHECKSUM_SIZE) + 2;
                                    number2 = (len[len[4]+5+CHECKSUM_SIZE+2] < 0 ? len[len[4]+5+CHECKSUM_SIZE+2]+256 : len[len[4]+5+CHECKSUM_SIZE+2]) << 8;
                                    number2 += (len[len[4]+5+CHECKSUM_SIZE+3] < 0 ? len[len[4]+5+CHECKSUM_SIZE+3]+256 : len[len[4]+5+CHECKSUM_SIZE+3]);

                                    // A flag is set if its stored value matches the checksum
                                    if (number1 == value) {
                                        licence.activated = true;
                                    }
                                    if (number2 == value) {
                                        licence.trialActive = true;
                                    }

                                    // The last byte follows the two activation words
                                    byte remaining = len[len[4]+5+CHECKSUM_SIZE+4];
                                    licence.setRemaining(remaining);

                                } else {
                                    logInfo(TAG, getString(R.string.globaldata_error_license_androidid));
                                }
                            } else {
                                logInfo(TAG, getString(R.string.globaldata_error_license_androidid));
                            }
                        } else {
                            logInfo(TAG, getString(R.string.globaldata_error_license_file));
                        }

                    } else {
                        logInfo(TAG, getString(R.string.globaldata_error_license_header));
                    }
                } else {
                    logInfo(TAG, String.format(getString(R.string.globaldata_error_license_short), readen));
                }

                stream.close();

            } catch (Exception e) {
                logBasic(TAG, getString(R.string.globaldata_error_read_binary));
            }
        }



        // * POST LOAD PROCESSING *

        // Order rules and profiles
        sortRules();
        sortProfiles();
        sortPlaces();

        // Update the table widget
        updateTableWidget();

        // After all rules were loaded, inspect the rules for active criterias
        updateRuleFlags();

        if (placeActive || cellRuleActive || brightnessRuleActive || velocityRuleActive) {
            startMonitorService();
        }

        return result;
    }

    /**
     * Collects a list for all rules of a type
     *
     * @param type - type of rule
     * @param activeOnly - this list contains only active types
     * @return - list containing  this rule type part
     */
    public ArrayList getRulesByType(String type, boolean activeOnly) {
        ArrayList result = new ArrayList();

        for (int i = 0; i < rules.size(); i++) {
            RuleCollection collection = (RuleCollection)rules.get(i);
            if ((collection.rules.size() != 0) && ((activeOnly == false) || (collection.getProfileActivity()))) {
                for (int j = 0; j < collection.rules.size(); j++) {
                    Rule rule = (Rule)collection.rules.get(j);
                    if (rule.getClass().getSimpleName().equals(type)) {
                        result.add(rule);
                    }
                }
            }
        }

        return result;
    }


    /**
     * Forward on / off to all profiletable widgets
     */
    public void updateTableWidget() {
        // Simply just update table widget
        int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProfileTable.class));
        Intent intent = new Intent(this, WidgetProfileTable.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }


    /**
     * Load a widget ID to profile ID mapping from file
     *
     * @param inline information string
     */
    public void loadWidgetMapping(String inline) {

        ArrayList list = tokenize(inline);
        if (list.size() >= 3) {
            String type = (String) list.get(0);

            if (type.equals("mapping")) {
                int widgetId = Integer.parseInt((String) list.get(1));
                int profileId = Integer.parseInt((String) list.get(2));
                Mapping mapping;

                mapping = new Mapping(profileId, widgetId);
                widgetMappings.add(mapping);

            } else if (type.equals("mapping_multiple")) {
                int widgetId = Integer.parseInt((String) list.get(1));

                int count = list.size()-2;
                if (count > 0) {
                    int array[] = new int[count];
                    Mapping mapping;

                    for (int i = 0; i < count; i++) {
                        array[i] = Integer.parseInt((String) list.get(i+2));
                    }

                    mapping = new Mapping(widgetId, array, 1);
                    widgetMappings.add(mapping);
                }
            } else if (type.equals("mapping_multiple_large")) {
                int widgetId = Integer.parseInt((String) list.get(1));

                int count = list.size()-2;
                if (count > 0) {
                    int array[] = new int[count];
                    Mapping mapping;

                    for (int i = 0; i < count; i++) {
                        array[i] = Integer.parseInt((String) list.get(i+2));
                    }

                    mapping = new Mapping(widgetId, array, 2);
                    widgetMappings.add(mapping);
                }
            }
        }
    }


    /**
     * Write message to the application protocol buffer (saves a protocol information)
     *
     * @param message text to log
     */
    public void logInfo(String source, String message) {
        addProtocolEntry(source, message, true, 5, -1, 0);
    }


    public boolean isProfileReferenced(int id) {
        boolean result = false;

        for (int i = 0; i < rules.size(); i++) {
            RuleCollection rule = (RuleCollection)rules.get(i);
            if (rule.profileId == id || rule.afterProfileId == id) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Tell all profile widgets to update
     */
    public void updateAllWidgets() {
        // Simply just update all widgets
        int[] ids = null;
        Intent intent = null;

        // 1 Small
        ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProfile.class));
        intent = new Intent(this, WidgetProfile.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);

        // 2 Medium
        ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProfileMultiple.class));
        intent = new Intent(this, WidgetProfileMultiple.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);

        // 3  Large
        ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProfileMultipleLarge.class));
        intent = new Intent(this, WidgetProfileMultipleLarge.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }


    /**
     * Load an application protocol entry from file
     *
     * @param inline information string
     */
    public void loadProtocolEntry(String inline) {

        ArrayList list = tokenize(inline);
        if (list.size() >= 4) {
            String type = (String) list.get(0);

            if (type.equals("protocol")) {
                int index = Integer.parseInt((String) list.get(1));

                // The following parameters are parsed by the entry class itself

                if (index < protocolEntries.size()) {
                    ProtocolEntry protocolEntry = (ProtocolEntry)protocolEntries.get(index);
                    protocolEntry.readFrom(getApplicationContext(), list, index);
                } else {
                    ProtocolEntry protocolEntry = new ProtocolEntry("NewEntry", "NewText", false, 0, -1, 0xff6666ff);
                    protocolEntry.readFrom(getApplicationContext(), list, index);
                    protocolEntries.add(protocolEntry);
                }
            }
        }
    }


    public boolean isCellUsedByRule(int id) {
        boolean result = false;

        dance:
        for (int i = 0; i < rules.size(); i++) {
            RuleCollection rule = (RuleCollection)rules.get(i);

            for (int j = 0; j < rule.rules.size(); j++) {
                Rule element = (Rule)rule.rules.get(j);
                if (element instanceof RuleCell) {
                    RuleCell r = (RuleCell)element;
                    if (r.placeId == id) {
                        result = true;
                        break dance;
                    }
                }
            }
        }

        return result;
    }


    /**
     * Looks in global database for profile with requested id
     *
     * @param id of the profile
     * @return found instance or null
     */
    public Profile getProfileById(int id) {
        Profile result = null;

        for (int i = 0; i < profiles.size(); i++) {
            Profile profile = (Profile) profiles.get(i);
            if (profile.index == id) {
                result = profile;
                break;
            }
        }

        return result;
    }


    // Sort the rules and write new priority into class instance
    public void sortRules() {
        Collections.sort(rules);

        for (int i = 0; i < rules.size(); i++) {
            RuleCollection rule = (RuleCollection)rules.get(i);
            rule.priority = i+1;
        }
    }


    /**
     * Loads a rule from string into global rule collection
     *
     * @param inline information string
     */
    public void loadRule(String inline) {

        ArrayList list = tokenize(inline);

        if (list.size() >= 4) {
            String type = (String) list.get(0);

            if (type.equals(RuleCollection.KEYWORD)) {

                // Next token is the index
                int index = Integer.parseInt((String) list.get(1));

                // Test: Maybe a collection with this index is already loaded ?
                RuleCollection rule = getRuleById(index);

                // No rule loaded: Create dummy
                if (rule == null) {
                    RuleCollection rc = new RuleCollection();
                    rc.ruleCollectionId = index;

                    rc.parse(getApplicationContext(), list);
                    rules.add(rc);
                } else {
                    rule.parse(getApplicationContext(), list);
                }
            }
        }
    }


    /**
     * Looks in global database for rule collection with requested id, which might
     * be used in one of the stored time-rules
     *
     * @param id of the rule , which is assigned after loading
     * @return found instance or null
     */
    public RuleCollection getRuleById(int id) {
        RuleCollection result = null;

        for (int i = 0; i < rules.size(); i++) {
            RuleCollection rule = (RuleCollection) rules.get(i);
            if (rule.ruleCollectionId == id) {
                result = rule;
                break;
            }
        }

        return result;
    }


    // Sort the profiles and write new position into class instance
    public void sortProfiles() {
        Collections.sort(profiles);

        for (int i = 0; i < profiles.size(); i++) {
            Profile profile = (Profile)profiles.get(i);
            profile.position = i+1;
        }
    }


    // Sort the locations
    public void sortPlaces() {
        Collections.sort(places);
    }


    /**
     * Loads a location from string into global location collection
     *
     * @param inline information string
     */
    public void loadPlace(String inline) {

        ArrayList list = tokenize(inline);

        if (list.size() >= 4) {
            String type = (String) list.get(0);

            if (type.equals(Place.keyword)) {

                // Next tokens are index
                int index = Integer.parseInt((String) list.get(1));

                // Test: Maybe location with this id is already here ?
                Place place = getPlaceById(index);

                // No location loaded: Create dummy
                if (place == null) {
                    Place otherPlace = new Place("Dummy");
                    otherPlace.id = index;

                    otherPlace.readFrom(getApplicationContext(), list);
                    places.add(otherPlace);
                } else {
                    // Parse values that can be simply loaded by parser itselfe
                    place.readFrom(getApplicationContext(), list);
                }
            }
        }
    }


    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }


    /**
     * Loads settings from file into mainSettings instance
     *
     * @param inline information string
     */
    public void loadSetting(String inline) {

        ArrayList list = tokenize(inline);

        if (list.size() == 3) {
            String keyword = (String) list.get(0);

            if (keyword.equals("settings")) {
                String key = (String) list.get(1);
                String val = (String) list.get(2);

                if (key.equals("CellUpdateTimer")) {
                    settings.cellUpdateTimer = Integer.parseInt(val);
                } else if (key.equals("DebugProtocol")) {
                    if (val.equals("true")) {
                        settings.debugProtocol = true;
                    } else {
                        settings.debugProtocol = false;
                    }
                } else if (key.equals("ShortProtocol")) {
                    if (val.equals("true")) {
                        settings.shortProtocol = true;
                    } else {
                        settings.shortProtocol = false;
                    }
                } else if (key.equals("ShortProtocolMax")) {
                    settings.shortProtocolMax = Integer.parseInt(val);
                } else if (key.equals("WakeupOnAlarm")) {
                    if (val.equals("true")) {
                        settings.wakeupOnAlarm = true;
                    } else {
                        settings.wakeupOnAlarm = false;
                    }
                } else if (key.equals("DeleteConfirmation")) {
                    if (val.equals("true")) {
                        settings.deleteConfirmation = true;
                    } else {
                        settings.deleteConfirmation = false;
                    }
                } else if (key.equals("ProfileFirstTime")) {
                    if (val.equals("true")) {
                        settings.profileFirstTime = true;
                    } else {
                        settings.profileFirstTime = false;
                    }
                } else if (key.equals("RuleFirstTime")) {
                    if (val.equals("true")) {
                        settings.ruleFirstTime = true;
                    } else {
                        settings.ruleFirstTime = false;
                    }
                } else if (key.equals("LocationFirstTime")) {
                    if (val.equals("true")) {
                        settings.locationFirstTime = true;
                    } else {
                        settings.locationFirstTime = false;
                    }
                } else if (key.equals("CheckRuleAsap")) {
                    if (val.equals("true")) {
                        settings.checkRuleAsap = true;
                    } else {
                        settings.checkRuleAsap = false;
                    }
                } else if (key.equals("RatingDone")) {
                    if (val.equals("true")) {
                        settings.ratingDone = true;
                    } else {
                        settings.ratingDone = false;
                    }
                } else if (key.equals("RatingLastCheckHours")) {
                    settings.ratingLastCheckHours = Integer.parseInt(val);
                } else if (key.equals("ShowProfileNotification")) {
                    if (val.equals("true")) {
                        settings.showProfileNotification = true;
                    } else {
                        settings.showProfileNotification = false;
                    }
                } else if (key.equals("UseWakeLock")) {
                    if (val.equals("true")) {
                        settings.useWakeLock = true;
                    } else {
                        settings.useWakeLock = false;
                    }
                } else if (key.equals("ExtendedProtocol")) {
                    if (val.equals("true")) {
                        settings.extendedProtocol = true;
                    } else {
                        settings.extendedProtocol = false;
                    }
                } else if (key.equals("DontAskForRating")) {
                    if (val.equals("true")) {
                        settings.dontAskForRating = true;
                    } else {
                        settings.dontAskForRating = false;
                    }
                } else if (key.equals("Active")) {
                    if (val.equals("true")) {
                        settings.active = true;
                    } else {
                        settings.active = false;
                    }
                } else if (key.equals("BrightnessWorkaround")) {
                    if (val.equals("true")) {
                        settings.brightnessWorkaround = true;
                    } else {
                        settings.brightnessWorkaround = false;
                    }
                } else if (key.equals("PreviousProfileId")) {
                    settings.previousProfileId = Integer.parseInt(val);
                } else if (key.equals("CurrentProfileId")) {
                    settings.currentProfileId = Integer.parseInt(val);
                } else if (key.equals("MultiProfileActivation")) {
                    if (val.equals("true")) {
                        settings.multiProfileActivation = true;
                    } else {
                        settings.multiProfileActivation = false;
                    }
                } else if (key.equals("UsePriorities")) {
                    if (val.equals("true")) {
                        settings.usePriorities = true;
                    } else {
                        settings.usePriorities = false;
                    }
                } else if (key.equals("AdminIgnoreOtherApps")) {
                    if (val.equals("true")) {
                        settings.adminIgnoreOtherApps = true;
                    } else {
                        settings.adminIgnoreOtherApps = false;
                    }
                }
            }
        }
    }


    public void saveConfiguration() {
        this.saveData("Configuration.txt", false);
    }


    public void loadConfiguration() {
        this.loadData("Configuration.txt", false);
    }


    // Creates new alarm for each modified/updated time rule
    public void rescheduleAlarms() {
        this.scheduleTimeRules(null);
    }


    public int countActiveRules() {
        int result = 0;

        for (int i = 0; i < rules.size(); i++) {
            RuleCollection rule = (RuleCollection) rules.get(i);
            // Only consider collections that can cause profile switch, and are active
            if (rule.exclusive) {
                if ((rule.isActive() == true) && (rule.getProfileActivity() == true)) {
                    result ++;
                }
            }
        }

        return result;
    }


    /**
     * Show the permanent notification while places are recorded
     */
    public void showRecordingNotification() {
        Intent intent;
        PendingIntent pendingIntent;
        Notification.Builder builder;

        // Create the intent
        intent = new Intent(getApplicationContext(), ActivityNotification.class);
        intent.putExtra("EXTRA_REASON", 222);
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        builder = new Notification.Builder(this)
                .setContentTitle(getApplicationContext().getString(R.string.notification_recording_title))
                .setContentText(getApplicationContext().getString(R.string.notification_recording_text))
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.notify_record)
                .setOngoing(true);

        builder.addAction(0, getApplicationContext().getString(R.string.location_place_recording_stop_short), pendingIntent);

        // Show new notification item
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) mNotificationManager.notify(222, builder.build());
    }


    /**
     * Remove the place recording notification
     */
    public void cancelRecordingNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) mNotificationManager.cancel(222);
    }


    /**
     * Remove the profile notification
     */
    public void cancelProfileNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) mNotificationManager.cancel(444);
    }


    /**
     * After all rules were loaded, inspect the rules for active criterias
     *
     * */
    public void updateRuleFlags() {
        this.cellRuleActive       = false;
        this.brightnessRuleActive = false;
        this.velocityRuleActive   = false;

        for (int i = 0; i < rules.size(); i++) {
            RuleCollection collection = (RuleCollection)rules.get(i);
            if (collection.getProfileActivity() == true) {
                for (int j = 0; j < collection.rules.size(); j++) {
                    Rule rule = (Rule) collection.rules.get(j);
                    if (rule instanceof RuleCell) {
                        cellRuleActive = true;
                    }
                    if (rule instanceof RuleBrightness) {
                        brightnessRuleActive = true;
                    }
                    if (rule instanceof RuleVelocity) {
                        velocityRuleActive = true;
                    }
                }
            }
        }
    }


    @Override
    public void onCreate() {

        // Init. the arrays now
        this.profiles        = new ArrayList();
        this.widgetMappings  = new ArrayList();
        this.rules           = new ArrayList();
        this.places          = new ArrayList();
        this.protocolEntries = new ArrayList();
        this.settings        = new AppSettings(this);

        // Init. the rulestate object for the service
        this.monitor   = new RuleMonitor(this);
        this.licence = new DeviceKey(this);

        // Loads the latest configuration
        loadConfiguration();

        // Get the system sensor manager
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        // Create the wakelock instance
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PerfectProfile");

        // Start the application service that is running in background
        startService(new Intent(this, ServicePerfectProfil.class));

        // Check the rules
        this.applyRules(this, -1, null, true);
    }


    // Test for a activated place rule, update global place flag
    public void updatePlaceFlag() {
        placeActive = false;

        for (int i = 0; i < places.size(); i++) {
            Place place = (Place)places.get(i);
            if (place.active == true) {
                placeActive = true;
                break;
            }
        }

        // If active, add notification to nofification bar
        if (placeActive) {
            showRecordingNotification();
        } else {
            cancelRecordingNotification();
        }
    }


    /**
     * Start application timer that runs in any case
     */
    public void startMonitorService() {
        Intent i = new Intent(this, ServicePerfectProfil.class);
        i.setClass(this, ServicePerfectProfil.class);
        startService(i);

        // Write to protocol
        logExtended(TAG, getString(R.string.globaldata_service_started));
    }


    /**
     * Stops a possible active profile timer and we also
     * reset the active flag in profile
     */
    public void cancelProfileTimer() {

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {

            // Kill old intent that stops the time-limited profile
            if (profileTimerIntent != null) {
                alarmManager.cancel(profileTimerIntent);
                profileTimerIntent = null;
            }
        }

        // Reset any profile time period activation
        for (int i = 0; i < profiles.size(); i++) {
            Profile profile = (Profile) profiles.get(i);
            profile.timePeriodMode = false;
        }

        // Also update profile list after possible timed profile stop
        Intent intent = new Intent("PROFILES_UPDATE");
        sendBroadcast(intent);
    }


    /**
     * Check if the device admin permission is granted; if not, drop the stored value
     *
     * @return true = we have permission, false: no permit granted
     */
    public boolean isAdminActive() {
        boolean result = true;

        // Just test if we have admin permit
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName cm = new ComponentName(this, AdminReceiver.class);

        result = dpm.isAdminActive(cm);

        if (!result) {
            SharedPreferences.Editor editor = this.getSharedPreferences("PERFECT_PROFILE_SETTINGS", Context.MODE_PRIVATE).edit();
            editor.remove("P_VALUE");
            editor.commit();
        }

        return result;
    }


    /**
     * Remove the device admin permission and the stored value
     */
    public void removeAdmin() {

        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName cm = new ComponentName(this, AdminReceiver.class);

        dpm.removeActiveAdmin(cm);

        SharedPreferences.Editor editor = this.getSharedPreferences("PERFECT_PROFILE_SETTINGS", Context.MODE_PRIVATE).edit();
        editor.remove("P_VALUE");
        editor.commit();
    }


    // Toggle function for system state
    public void togglePower() {
        settings.active = !settings.active;

        if (settings.active == true) {
            logBasic(GlobalData.TAG, getString(R.string.menu_power_enabled));
        } else {
            logBasic(GlobalData.TAG, getString(R.string.menu_power_disabled));
        }

        updateTableWidget();
    }
}
