package de.dravilix.perfectprofile.utils;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityAdminChangeDetected;
import de.dravilix.perfectprofile.global.GlobalData;

/**
 *
 * This is the administration receiver for being a 
 * device administrator in Android system.
 *
 */
public class AdminReceiver extends DeviceAdminReceiver {

	// --- class constants ----------------------------------------------------

	private final static String TAG = AdminReceiver.class.getSimpleName();

	// --- members ------------------------------------------------------------
	// none

	/**
	 * This method is only called from the context of the
	 * android system. Not by us.
	 */
	@Override
	public void onDisabled(Context context, Intent intent) {
		// Leaving device admin drops the stored P_VALUE entry from the settings file.
		SharedPreferences settings = context.getSharedPreferences("PERFECT_PROFILE_SETTINGS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("P_VALUE");
		// commit() writes synchronously, so the entry is gone before the views are told to
		// refresh.
		editor.commit();
		GlobalData extendedData = ((GlobalData) context.getApplicationContext());
		extendedData.logExtended(TAG, context.getString(R.string.globaldata_admin_disabled));
		// Any registered listener on UPDATE_VIEW redraws to show the new admin state.
		context.sendBroadcast((new Intent("UPDATE_VIEW")));
	}

	/**
	 * This method is only called from the context of the
	 * android system. Not by us.
	 */
	@Override
	public void onEnabled(Context context, Intent intent) {
		GlobalData extendedData = ((GlobalData) context.getApplicationContext());
		extendedData.logExtended(TAG, context.getString(R.string.globaldata_admin_enabled));
		// This broadcast refreshes views just as the disabled path does.
		context.sendBroadcast((new Intent("UPDATE_VIEW")));
	}

    /**
     * This method is only called from the context of the
     * android system. Not by us.
     */
	@Override
    public void onPasswordChanged(Context context, Intent intent) {
		GlobalData extendedData = ((GlobalData) context.getApplicationContext());
		long now = System.currentTimeMillis();
		// Integer division truncates, so 2999 ms gives 2 seconds and fails the test below.
		long elapsedSeconds = (now - extendedData.lastUpdate)/1000;
		// A change within 2 seconds of lastUpdate, or while adminIgnoreOtherApps is true, is ignored.
		// Otherwise admin rights are removed and the user is told.
		if((elapsedSeconds > 2) && !extendedData.settings.adminIgnoreOtherApps){
			extendedData.removeAdmin();
			Intent callDeviceActivationNotifierActivity = new Intent(context, ActivityAdminChangeDetected.class);
			// This flag is required because the activity is started from a receiver context, not
			// an activity.
			callDeviceActivationNotifierActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callDeviceActivationNotifierActivity);
			extendedData.logExtended(TAG, context.getString(R.string.globaldata_admin_pwdchange));
			}
		// Resetting lastUpdate to 0 makes the next change count as old, unless lastUpdate is set
		// again first.
		extendedData.lastUpdate = 0;
		}

}
