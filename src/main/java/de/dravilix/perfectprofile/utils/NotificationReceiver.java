package de.dravilix.perfectprofile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dravilix.perfectprofile.global.GlobalData;

/**
 * Receives broadcasts but takes no action beyond looking up the global data.
 */
public class NotificationReceiver extends BroadcastReceiver {
	
	// --- class constants ----------------------------------------------------
	
	/** The class name for logging. */
	private final static String TAG = NotificationReceiver.class.getSimpleName();
	
	// --- members ------------------------------------------------------------
	// none

	/**
	 * <p>This Method is called when the BroadcastReceiver is receving an Intent
	 * broadcast.</p>
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// No wake lock is taken here, so none has to be released.
		GlobalData globalData = (GlobalData) context.getApplicationContext();
	}

}
