/*
 * Builds a UsbState from device attach or detach broadcasts. When it differs from the monitor's
 * stored state, it replaces that state and triggers USB rules. The wake lock acquired at entry is
 * released unless a profile was applied. Unrelated actions only write the log entry.
 */
package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleUsb;
import de.dravilix.perfectprofile.global.rules.state.UsbState;

/**
 * Maps USB device attach and detach to a USB state, with connected meaning attached.
 */
public class UsbReceiver extends BroadcastReceiver {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = UsbReceiver.class.getSimpleName();


	public UsbReceiver() {
		super();
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalData globalData = (GlobalData) context.getApplicationContext();
		globalData.acquireWakeLock();
		
		// Aktion festlegen
        boolean profileApplied = false;
        UsbState usbState = new UsbState();
        globalData.logRuleEvent(tag, globalData.getString(R.string.receiver_usb), 100007);

        if ((UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))) {
			usbState.active = true;
			usbState.connected = true;
        } else if ((UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction()))) {
			usbState.active = true;
			usbState.connected = false;
		}
		// Comparing with the monitor's state first means two attach broadcasts in a row trigger
		// rules only once.
		if (usbState.active && usbState.differsFrom(globalData.monitor.usbState)) {
			globalData.monitor.usbState = usbState;
			profileApplied = globalData.triggerRules(context, RuleUsb.RULE_ID, usbState);
		}

		// Released only when no profile was applied; otherwise the lock outlives this method.
		if (profileApplied != true) {
            globalData.releaseWakeLock();
        }
	}
	
}
