/*
 * Static helpers that switch device features for a profile: the lock screen password through
 * device admin, killing a process by name, mobile data, the GPS and network location providers,
 * NFC and airplane mode. Older API levels use reflection or direct settings writes. Newer ones run
 * shell commands as root through RootUtils, often with binder transaction codes that are looked up
 * from an interface name and a method name. Most failures are not thrown but are logged as string
 * resource messages on GlobalData, which is reached by casting the application context, so that
 * context must be a GlobalData.
 */
package de.dravilix.perfectprofile.global.profile;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.utils.AdminReceiver;
import de.dravilix.perfectprofile.utils.RootUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

// Helper-Class
public class ProfileHelper {
    private static final String TAG = ProfileHelper.class.getSimpleName();

    private static String CONNECTIVITY_IFACE =  "android.net.IConnectivityManager";
    /**
     * Interface names that RootUtils.getTransactionCode uses to find the numeric codes for the
     * shell "service call" commands below. The telephony one serves the mobile data methods and
     * the NFC one serves setNfc.
     */
    private static String TELEPHONY_IFACE =  "com.android.internal.telephony.ITelephony";
    private static String NFC_IFACE =  "android.nfc.INfcAdapter";

    // LockScreen mode: 0 = remove, 1 = set
    public static void setLockScreen(Context context, int mode) {
        // Without an active device admin nothing changes and only an info message is logged.
        GlobalData global = (GlobalData)context.getApplicationContext();
        if (global.isAdminActive()) {
            ComponentName DeviceAdmin = new ComponentName(context, AdminReceiver.class);
            DevicePolicyManager devPolMgr = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (devPolMgr != null) {
                // Modes other than 0 and 1 fall through both cases and do nothing.
                switch (mode) {
                    case 0: {
                        global.lastUpdate = System.currentTimeMillis();
                        // The required quality is lowered to unspecified first so that
                        // resetPassword can accept the empty password that removes the lock.
                        devPolMgr.setPasswordQuality(DeviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                        // resetPassword reports rejection through its boolean result rather than
                        // by throwing, so the result is checked and logged.
                        boolean result = devPolMgr.resetPassword("", 0);
                        if (!result) {
                            global.logInfo(TAG, context.getString(R.string.profilehelper_setlockscreen_failed_disable));
                        }
                        break;
                    }
                    case 1:
                        // P_VALUE is read as a hex string with two digits per character. An empty
                        // or odd-length value cannot be split into pairs and is rejected with a
                        // log entry.
                        SharedPreferences prefs = context.getSharedPreferences("PERFECT_PROFILE_SETTINGS", Context.MODE_PRIVATE);
                        String value = prefs.getString("P_VALUE", "");   // read stored lockscreen pass
                        if ((value.length() == 0) || (value.length() % 2 != 0)) {
                            global.logInfo(TAG, context.getString(R.string.profilehelper_setlockscreen_failed_setpwd));
                        } else {    // decript p_value and set password
                            String pVal = "";
                            // For pair index i, the two hex digits are parsed, i is subtracted and
                            // the bits are inverted. A negative result can only fall in -256..-1,
                            // so adding 256 brings it into 0..255 before it becomes one character.
                            for (int i = 0; i < value.length()/2; i++) {
                                int c = ~(Integer.parseInt(value.substring(i*2, (i*2)+2), 16) - i);
                                if (c < 0) c = c + 256;
                                pVal += Character.toChars(c)[0];
                            }
                            global.lastUpdate = System.currentTimeMillis();
                            devPolMgr.setPasswordQuality(DeviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                            boolean result = devPolMgr.resetPassword(pVal, 0);
                            if (!result) {
                                global.logInfo(TAG, context.getString(R.string.profilehelper_setlockscreen_failed_enable));
                            }
                        }
                        break;
                }
            }
        } else {
            global.logInfo(TAG, context.getString(R.string.profilehelper_setlockscreen));
        }
    }

    /**
     * Takes the first running process whose name matches myProcessName, ignoring case, and sends
     * it SIGKILL from a root shell. If no process matches, nothing runs and nothing is logged.
     */
    public static void killProcess(Context context, String myProcessName) {
        ActivityManager systemManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = systemManager.getRunningAppProcesses();
        // -1 marks "not found", since a real pid is never -1.
        int myPid = -1;
        for (int i = 0; i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = processes.get(i);
            if (info.processName.equalsIgnoreCase(myProcessName)) {
                myPid = info.pid;
                break;
            }
        }
        if (myPid != -1) { // process found
            // A runAsRoot result of "ERROR" is the only failure this method reports.
            String res = RootUtils.runAsRoot(context, "kill -KILL " + Integer.toString(myPid));
            if (res.equals("ERROR")) {
                GlobalData global = (GlobalData) context.getApplicationContext();
                global.logInfo(TAG, global.getString(R.string.profilehelper_killprocess));
            }
        }
    }

    // set MobileData on/off
    public static void setMobileData(Context context, boolean mode) {
        // On API 20 and below the setting is changed through reflection. The code reaches the
        // connectivity service object held in ConnectivityManager's private mService field and
        // calls its setMobileDataEnabled(boolean).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            String errMsg = "";
            Method setMobileDataEnabled = null;
            ConnectivityManager dataManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (dataManager != null) {
                Object connectivityService = null;
                Class connectClass = null;
                Class serviceClass = null;
                Field connectField = null;
                // failStage keeps the number of the last stage that failed, 1 to 8, and errMsg
                // keeps that exception's message. Each later step runs only when the step before
                // produced a non-null object, so the first failure skips the rest of the chain.
                int failStage = 0;

                try { // get connectivity service class
                    // getDeclaredField only searches the class it is called on, so the runtime
                    // class of the manager instance must itself declare mService, or stage 2
                    // fails.
                    connectClass = Class.forName(dataManager.getClass().getName());
                } catch (ClassNotFoundException e) {
                    failStage = 1;
                    errMsg = e.getMessage();
                }

                if (connectClass != null) { // get connectivity field
                    try {
                        connectField = connectClass.getDeclaredField("mService");
                    } catch (NoSuchFieldException e) {
                        failStage = 2;
                        errMsg = e.getMessage();
                    }
                }

                if (connectField != null) { // get connectivity service
                    // setAccessible is needed to read the private field. Any exception from get,
                    // such as IllegalAccessException, is caught as stage 3.
                    connectField.setAccessible(true);
                    try {
                        connectivityService = connectField.get(dataManager);
                    } catch (Exception e) {
                        failStage = 3;
                        errMsg = e.getMessage();
                    }
                }

                if (connectivityService != null) { // get service class now
                    try {
                        serviceClass = Class.forName(connectivityService.getClass().getName());
                    } catch (ClassNotFoundException e) {
                        failStage = 4;
                        errMsg = e.getMessage();
                    }
                }

                if (serviceClass != null) { // get set method of service
                    try {
                        // The method is looked up on the service's own class, with a single
                        // primitive boolean parameter.
                        setMobileDataEnabled = serviceClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                    } catch (NoSuchMethodException e) {
                        failStage = 5;
                        errMsg = e.getMessage();
                    }
                }

                if (setMobileDataEnabled != null) { // invoke set method
                    setMobileDataEnabled.setAccessible(true);
                    try {
                        // mode is autoboxed to a Boolean for invoke. Exceptions thrown inside the
                        // target arrive wrapped and count as stage 6.
                        setMobileDataEnabled.invoke(connectivityService, mode);
                    } catch (Exception e) {
                        failStage = 6;
                        errMsg = e.getMessage();
                    }
                }

                // The fallback runs after any failed stage. It calls the setMobileDataEnabled
                // declared on ConnectivityManager itself against the manager instance, and a
                // successful invoke resets failStage to 0, so nothing is logged.
                if (failStage > 0) {
                    // try to get the set method directly from ConnectivityManager
                    try {
                        setMobileDataEnabled = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                    } catch (NoSuchMethodException e) {
                        failStage = 7;
                        errMsg = e.getMessage();
                    }

                    if (setMobileDataEnabled != null) { // invoke set method
                        setMobileDataEnabled.setAccessible(true);
                        try {
                            setMobileDataEnabled.invoke(dataManager, mode);
                            failStage = 0;
                        } catch (Exception e) {
                            failStage = 8;
                            errMsg = e.getMessage();
                        }
                    }

                }

                // Only a failure that the fallback did not cure is logged, with the last stored
                // exception message appended.
                if (failStage > 0) {
                    GlobalData global = (GlobalData) context.getApplicationContext();
                    global.logInfo(TAG, global.getString(R.string.profilehelper_setmobiledata) + " " + errMsg);
                }
            }
        } else if (Build.VERSION.SDK_INT == 21){    //-- lolipop
            int methodId = RootUtils.getTransactionCode(TELEPHONY_IFACE,  "setDataEnabled");
            if (methodId > -1) {
                int m = mode ? 1 : 0;
                String res = RootUtils.runAsRoot(context, "service call phone " + Integer.toString(methodId) + " i32 "+ Integer.toString(m));
                if (res.equals("ERROR")) {
                    GlobalData global = (GlobalData) context.getApplicationContext();
                    global.logInfo(TAG, global.getString(R.string.profilehelper_setmobiledata_root));
                }
            }
        } else {   // > lolipop
            int methodId = RootUtils.getTransactionCode(TELEPHONY_IFACE,  "setDataEnabled");
            if (methodId > -1) {
                int m = mode ? 1 : 0;
                SubscriptionManager telephonyMgr = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> subscriptions = telephonyMgr.getActiveSubscriptionInfoList();
                // Above API 21 the call is sent once for each active subscription, and a null list
                // or an empty list means no call at all. A failing call is logged each time it
                // fails.
                int max = subscriptions != null ? subscriptions.size() : 0;
                for (int i=0; i < max; i++) {
                    int subs = subscriptions.get(i).getSubscriptionId();
                    // The subscription id goes first and the flag second: with code 50,
                    // subscription 1 and mode off the command is "service call phone 50 i32 1 i32
                    // 0".
                    String res = RootUtils.runAsRoot(context, "service call phone " + Integer.toString(methodId) + " i32 "+ subs + " i32 "+ Integer.toString(m));
                    if (res.equals("ERROR")) {
                        GlobalData global = (GlobalData) context.getApplicationContext();
                        global.logInfo(TAG, global.getString(R.string.profilehelper_setmobiledata_root));
                    }
                }
            }
        }
    }

    // get MobileData is ON
    public static boolean isMobileDataEnabled(Context context) {
        // The value starts as false, so every path that cannot read the state reports mobile data
        // as off.
        boolean mobileDataEnabled = false;
        // On API 20 and below the code follows the same reflection chain as setMobileData, with
        // the getter getMobileDataEnabled, which takes no arguments, and the same stage numbers.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            String errMsg = "";
            Method getMobileDataEnabled = null;
            ConnectivityManager dataManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (dataManager != null) {
                Object connectivityService = null;
                Class connectClass = null;
                Class serviceClass = null;
                Field connectField = null;
                int failStage = 0;

                try { // get connectivity service class
                    connectClass = Class.forName(dataManager.getClass().getName());
                } catch (ClassNotFoundException e) {
                    failStage = 1;
                    errMsg = e.getMessage();
                }

                if (connectClass != null) { // get connectivity field
                    try {
                        connectField = connectClass.getDeclaredField("mService");
                    } catch (NoSuchFieldException e) {
                        failStage = 2;
                        errMsg = e.getMessage();
                    }
                }

                if (connectField != null) { // get connectivity service
                    connectField.setAccessible(true);
                    try {
                        connectivityService = connectField.get(dataManager);
                    } catch (Exception e) {
                        failStage = 3;
                        errMsg = e.getMessage();
                    }
                }

                if (connectivityService != null) { // get service class now
                    try {
                        serviceClass = Class.forName(connectivityService.getClass().getName());
                    } catch (ClassNotFoundException e) {
                        failStage = 4;
                        errMsg = e.getMessage();
                    }
                }

                if (serviceClass != null) { // get get method of service
                    try {
                        getMobileDataEnabled = serviceClass.getDeclaredMethod("getMobileDataEnabled");
                    } catch (NoSuchMethodException e) {
                        failStage = 5;
                        errMsg = e.getMessage();
                    }
                }

                if (getMobileDataEnabled != null) { // invoke get method
                    getMobileDataEnabled.setAccessible(true);
                    try {
                        Object result = getMobileDataEnabled.invoke(connectivityService);
                        // A null result from invoke counts as off.
                        mobileDataEnabled = result != null ? (Boolean)result : false;
                    } catch (Exception e) {
                        mobileDataEnabled = false;
                        failStage = 6;
                        errMsg = e.getMessage();
                    }
                }

                // The fallback only runs when the first chain failed at or before its invoke, so
                // mobileDataEnabled is still false here. A null fallback result therefore leaves
                // it false.
                if (failStage > 0) {
                    // try to get the get method directly from ConnectivityManager
                    try {
                        getMobileDataEnabled = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                    } catch (NoSuchMethodException e) {
                        failStage = 7;
                        errMsg = e.getMessage();
                    }

                    if (getMobileDataEnabled != null) { // invoke get method
                        getMobileDataEnabled.setAccessible(true);
                        try {
                            Object result = getMobileDataEnabled.invoke(dataManager);
                            mobileDataEnabled = result != null ? (Boolean)result : mobileDataEnabled;
                            failStage = 0;
                        } catch (Exception e) {
                            failStage = 8;
                            errMsg = e.getMessage();
                        }
                    }
                }

                if (failStage > 0) {
                    GlobalData global = (GlobalData) context.getApplicationContext();
                    // Unlike the setter, this logs the failure as a rule event with -1 as the
                    // third argument instead of as an info entry.
                    global.logRuleEvent(TAG, global.getString(R.string.profilehelper_getmobiledata) + " " + errMsg, -1);
                }
            }
        } else {   // lollipop and later
            String command = "";
            // On API 21 and later a root service call is made with the getDataEnabled code and no
            // arguments. If the lookup returns -1, the command stays empty and no call runs.
            int methodId = RootUtils.getTransactionCode(TELEPHONY_IFACE, "getDataEnabled");
            if (methodId > -1) {
                command = "service call phone " + Integer.toString(methodId);
            }
            String result = "";
            if (command.length() > 0) {
                result = RootUtils.runAsRoot(context, command);
                if (result.equals("ERROR")) {
                    GlobalData global = (GlobalData) context.getApplicationContext();
                    global.logRuleEvent(TAG, global.getString(R.string.profilehelper_getmobiledata_root), -1);
                }
            }
            // The shell output is searched for the word 00000001, so a reply holding the value 1
            // reads as on. An unknown code, a root "ERROR" or any other reply gives false.
            if (result.contains("00000001")) mobileDataEnabled = true;
        }
        return mobileDataEnabled;
    }

    // GPS on/off
    public static void setGps(Context context, boolean mode) {
        String res = "";
        // LOCATION_PROVIDERS_ALLOWED holds a comma-separated provider list such as "network,gps".
        String oldValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        String newValue = oldValue;
        if (mode) {
            // Turning on appends gps: "" becomes "gps" and "network" becomes "network,gps". A list
            // that already contains gps is kept as it is.
            if (!oldValue.contains("gps")) {
                newValue = oldValue.length() == 0 ? "gps" : String.format("%s,%s", oldValue, "gps");
            }
        } else {
            if (oldValue.contains("gps")) {
                // Turning off rebuilds the list from the tokens not equal to gps, and count
                // decides whether a comma goes first. For example, "gps,network" becomes "network"
                // and "gps" becomes "".
                String[] values = oldValue.split(",");
                int count = 0;
                newValue = "";
                for (int i = 0; i < values.length; i++) {
                    if (!values[i].equals("gps")) {
                        if (count > 0) newValue = newValue + ",";
                        newValue = newValue + values[i];
                        count++;
                    }
                }
            }
        }
        // The setting is written from a root shell even when newValue equals oldValue. The quotes
        // keep an empty list as one empty argument.
        res = RootUtils.runAsRoot(context,
                "settings put secure location_providers_allowed \"" + newValue + "\"");
        if (res.equals("ERROR")) {
            GlobalData global = (GlobalData)context.getApplicationContext();
            global.logInfo(TAG, global.getString(R.string.profilehelper_gps));
        }
    }


    // Network on/off
    public static void setNetwork(Context context, boolean mode) {
        String res = "";
        // The steps are the same as in setGps but for the network provider: "network,gps" turned
        // off becomes "gps", and "gps" turned on becomes "gps,network".
        String oldValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        String newValue = oldValue;
        if (mode) {
            if (!oldValue.contains("network")) {
                newValue = oldValue.length() == 0 ? "network" : String.format("%s,%s", oldValue, "network");
            }
        } else {
            if (oldValue.contains("network")) {
                String[] values = oldValue.split(",");
                int count = 0;
                newValue = "";
                for (int i = 0; i < values.length; i++) {
                    if (!values[i].equals("network")) {
                        if (count > 0) newValue = newValue + ",";
                        newValue = newValue + values[i];
                        count++;
                    }
                }
            }
        }
        res = RootUtils.runAsRoot(context,
                "settings put secure location_providers_allowed \"" + newValue + "\"");
        if (res.equals("ERROR")) {
            GlobalData global = (GlobalData) context.getApplicationContext();
            global.logInfo(TAG, global.getString(R.string.profilehelper_net));
        }
    }


    // NFC on/off
    public static void setNfc(Context context, boolean mode) {
        String command = "";
        // Both codes are looked up on every call. A code of -1 for the chosen direction leaves
        // command empty, so nothing runs and nothing is logged.
        int methodId1 = RootUtils.getTransactionCode(NFC_IFACE,  "enable");
        int methodId2 = RootUtils.getTransactionCode(NFC_IFACE,  "disable");
        if (mode) {
            if (methodId1 > -1) {
                command = "service call nfc " + Integer.toString(methodId1);
            }
        } else {
            if (methodId2 > -1) {
                command = "service call nfc " + Integer.toString(methodId2);
            }
        }
        if (command.length() > 0) {
            String res = RootUtils.runAsRoot(context, command);
            if (res.equals("ERROR")) {
                GlobalData global = (GlobalData) context.getApplicationContext();
                global.logInfo(TAG, global.getString(R.string.profilehelper_setnfc_root));
            }
        }
    }

    // AirplaneMode on/off
    public static void setAirplaneMode(Context context, boolean mode) {
        // On API 16 and below the key name from Settings.Global is written through
        // Settings.System.putInt, and the broadcast carries the new state as the boolean extra
        // "state".
        int isEnabled = mode ? 1 : 0;
        GlobalData global = (GlobalData) context.getApplicationContext();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            // Change the system setting
            Settings.System.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, isEnabled);
            // Post an intent to reload
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", mode);
            context.sendBroadcast(intent);
        } else {    // ab API 17:  Put AIRPLANE_MODE = 1 to settings and broadcast intent as ROOT
            // Later versions write the global setting and send the broadcast from a root shell.
            // Turning on gives "settings put global airplane_mode_on 1" and "--ez state true".
            String command1 = "settings put global airplane_mode_on " + Integer.toString(isEnabled);
            String command2 = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + Boolean.toString(mode).toLowerCase();

            try {
                // Both commands and exit are written to su's standard input and flushed. The
                // method neither waits for the shell nor reads its output, so only a failure to
                // start su is reported, through the IOException.
                Process su = Runtime.getRuntime().exec("su");
                if (su != null) {
                    DataOutputStream os = new DataOutputStream(su.getOutputStream());
                    os.writeBytes(command1);
                    os.writeBytes("\n");
                    os.writeBytes(command2);
                    os.writeBytes("\n");
                    os.writeBytes("exit");
                    os.writeBytes("\n");
                    os.flush();
                }
            } catch (IOException e) { // no ROOT privileges
                global.logInfo(TAG, global.getString(R.string.error_no_root_airplane));
            }
        }
    }


}
