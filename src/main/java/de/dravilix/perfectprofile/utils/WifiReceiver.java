/*
 * Reacts to Wi-Fi network state changes by building a WifiState for disconnected or connected
 * networks. Wi-Fi rules are triggered when that state differs from the monitor's copy. The locked
 * flag marks a state as usable. Other actions and intermediate states, such as connecting, leave
 * it unset, so nothing is triggered. The wake lock taken at entry is kept only when triggerRules
 * returns true.
 */
package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleWifi;
import de.dravilix.perfectprofile.global.rules.state.WifiState;

public class WifiReceiver extends BroadcastReceiver {
    // DEBUG
    @SuppressWarnings("unused")
    private static final String tag = WifiReceiver.class.getSimpleName();


    public WifiReceiver() {
        super();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalData globalData = (GlobalData) context.getApplicationContext();
        globalData.acquireWakeLock();

        boolean profileApplied = false;
        WifiState wifiState = new WifiState();
        globalData.logRuleEvent(tag, globalData.getString(R.string.receiver_wifi), 100003);

        // (derzeit nur auf Verbindungsänderung reagieren)
        if ((intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))) {
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // On a disconnect the last known label from the monitor is kept, so the state still
            // names the network that was left.
            if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                wifiState.locked = true;
                wifiState.enabled = false;
                wifiState.label = globalData.monitor.wifiState.label;
            } else if (networkInfo.isConnected()) {
                wifiState.locked = true;
                wifiState.enabled = true;
                // The previous label is the fallback when the connection info or its SSID is
                // unavailable.
                wifiState.label = globalData.monitor.wifiState.label;

                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        if (wifiInfo.getSSID() != null) {
                            // Named networks report their SSID wrapped in double quotes, which are
                            // stripped here, so "\"Net\"" becomes Net.
                            wifiState.label = wifiInfo.getSSID().replace("\"", "");
                        }
                    }
                }
            }
        }
        // Storing the state before triggering makes a repeated connected broadcast for the same
        // network a no-op.
        if (wifiState.locked && wifiState.differsFrom(globalData.monitor.wifiState)) {
            globalData.monitor.wifiState = wifiState;
            profileApplied = globalData.triggerRules(context, RuleWifi.typeCode, wifiState);
        }

        if (profileApplied != true) {
            globalData.releaseWakeLock();
        }
    }

}
