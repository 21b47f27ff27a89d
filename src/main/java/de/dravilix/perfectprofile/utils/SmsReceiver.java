/*
 * Turns an incoming SMS broadcast into an enabled SmsState labelled with the sender address and
 * triggers SMS rules. Unlike the receivers that compare with the monitor, it stores no previous
 * state, so every received message triggers rules again. The wake lock taken at entry is released
 * unless a profile was applied.
 */
package de.dravilix.perfectprofile.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleSms;
import de.dravilix.perfectprofile.global.rules.state.SmsState;

public class SmsReceiver extends BroadcastReceiver {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = SmsReceiver.class.getSimpleName();


	public SmsReceiver() {
	}


	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalData globalData = (GlobalData) context.getApplicationContext();
		globalData.acquireWakeLock();

        boolean profileApplied = false;

		SmsState smsState = new SmsState();
		globalData.logRuleEvent(tag, globalData.getString(R.string.receiver_sms), 100015);

		if ((Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))) {
			smsState.active = true;
			smsState.enabled = true;

            SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (msgs != null) {
                // Only the first message part is read for the sender. When it has none, the label
                // keeps the SmsState default.
                String sender = msgs[0].getOriginatingAddress();
                if (sender != null) {
				    smsState.label = sender;
                }
            }
		}
		// No differsFrom check is made here, so two messages from the same sender each run the
		// rules.
		if (smsState.active) {
			profileApplied = globalData.triggerRules(context, RuleSms.RULE_ID, smsState);
		}

        if (profileApplied != true) {
            globalData.releaseWakeLock();
        }
	}
}
