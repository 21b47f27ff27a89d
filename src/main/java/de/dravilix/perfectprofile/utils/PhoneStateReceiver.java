/*
 * Turns phone-state broadcasts into a PhoneCallState and runs phone-state rules when that state
 * changes, holding the app wake lock while it works. Ringing maps to enabled, with the caller
 * number as text when the broadcast carries one. Idle maps to disabled. Other states, such as
 * off-hook, leave the state inactive, so no rules run and only the log entry is written.
 */
package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RulePhoneState;
import de.dravilix.perfectprofile.global.rules.state.PhoneCallState;

public class PhoneStateReceiver extends BroadcastReceiver {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = PhoneStateReceiver.class.getSimpleName();
	
	
	public PhoneStateReceiver() {
		super();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalData globalData = (GlobalData) context.getApplicationContext();
		// The lock is taken before any work. It is released at the end only when triggerRules
		// reports no applied profile; otherwise it stays held past this method.
		globalData.acquireWakeLock();

        boolean profileApplied = false;
        PhoneCallState phoneState = new PhoneCallState();
        globalData.logRuleEvent(tag, globalData.getString(R.string.receiver_phonestate), 100014);

        if ((TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                phoneState.active = true;
                phoneState.enabled = true;
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (incomingNumber != null) {
                    phoneState.text = incomingNumber;
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                phoneState.active = true;
                phoneState.enabled = false;
            }
        }
        // The monitor's copy is replaced before triggering, so a repeated broadcast with the same
        // values is ignored.
        if (phoneState.active && phoneState.differsFrom(globalData.monitor.phoneState)) {
            globalData.monitor.phoneState = phoneState;
            profileApplied = globalData.triggerRules(context, RulePhoneState.TYPE_ID,
                                                    phoneState);
        }

        if (profileApplied != true) {
            globalData.releaseWakeLock();
        }
    }

}
