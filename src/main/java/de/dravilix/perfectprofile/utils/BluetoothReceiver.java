package de.dravilix.perfectprofile.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleBluetooth;
import de.dravilix.perfectprofile.global.rules.state.BluetoothState;

/**
 *
 * This is the bluetooth receiver to be informed when our bluetooth connection changes.
 *
 */

public class BluetoothReceiver extends BroadcastReceiver {

	// --- class constants ----------------------------------------------------

	/** The class name for logging. */
	private final static String TAG = BluetoothReceiver.class.getSimpleName();

	// --- members ------------------------------------------------------------

	/**
	 * This method is being called when the enveloping Briadcast-Reciever 
	 * recieves a suitable event from the system.
	 * @param context The context.
	 * @param intent The intent to resolve the enveloping broadcast receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// get the global data 
		GlobalData globalData = (GlobalData) context.getApplicationContext();
		// each RuleCheck should do it like that: acquireWakeLock() -> (triggerRules() || releaseWakeLock())
		globalData.acquireWakeLock();
		// Create rule state object
		BluetoothState newState = new BluetoothState();
		// log event
		globalData.logRuleEvent(TAG, globalData.getString(R.string.receiver_bluetooth), 100005);
		// read out the new state
		String action = intent.getAction();
        // A connect stores the device name as the label. The name may be null if the device is
        // missing.
        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        	newState.enabled = true;
        	// locked marks a known state. Without it the stored state is left alone.
        	newState.locked  = true;
        	if (device != null) {
        		newState.label = device.getName();
        	}
        }
        else
        if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
        	// A disconnect clears enabled but keeps locked, so it is still processed.
        	newState.enabled = false;
        	newState.locked  = true;
        }
        if (newState.locked && newState.differsFrom(globalData.monitor.bluetoothState)) {
        	// save new state to monitor
        	globalData.monitor.bluetoothState = newState;
        	// apply
        	if (globalData.triggerRules(context, RuleBluetooth.typeId, newState))
        		return; // success
        }
        // release wake lock by hand, since no rule processing took it over.
       	globalData.releaseWakeLock();
	}
}
