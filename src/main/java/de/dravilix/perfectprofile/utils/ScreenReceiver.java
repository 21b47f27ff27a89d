/*
 * Maps screen-on and screen-off broadcasts to an enabled or disabled ScreenState. Screen rules are
 * triggered only when that state differs from the monitor's copy. The wake lock taken at the start
 * is released here unless triggerRules returns true. Any other action leaves the state inactive
 * and only logs.
 */
package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleScreen;
import de.dravilix.perfectprofile.global.rules.state.ScreenState;

public class ScreenReceiver extends BroadcastReceiver {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = ScreenReceiver.class.getSimpleName();
	
	
	public ScreenReceiver() {
		super();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		boolean retainWakeLock = false;

        GlobalData globalData = (GlobalData) context.getApplicationContext();
		globalData.acquireWakeLock();

        ScreenState screenState = new ScreenState();
		globalData.logRuleEvent(tag, globalData.getString(
                                R.string.receiver_screen), 100011);

        if ((Intent.ACTION_SCREEN_ON.equals(intent.getAction()))) {
			screenState.active = true;
			screenState.enabled = true;
        } else if ((Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))) {
			screenState.active = true;
			screenState.enabled = false;
		}
		// Replacing the monitor's state before triggering keeps a repeated screen-on broadcast
		// from running rules twice.
		if (screenState.active && screenState.differsFrom(globalData.monitor.screenState)) {
			globalData.monitor.screenState = screenState;
			retainWakeLock = globalData.triggerRules(context,
                                        RuleScreen.RULE_ID, screenState);
		}

		if (retainWakeLock != true) {
            globalData.releaseWakeLock();
        }
	}

}
