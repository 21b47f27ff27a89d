package de.dravilix.perfectprofile.utils;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;

/**
 * Handles the end of a timed profile: cancels its alarm, clears the profile's timer flag and goes
 * back to the previous profile.
 */
public class ProfileEndsReceiver extends BroadcastReceiver {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = ProfileEndsReceiver.class.getSimpleName();


	@Override
	public void onReceive(final Context context, Intent intent) {
		GlobalData globalData = (GlobalData) context.getApplicationContext();
		globalData.acquireWakeLock();
		
		// PendingIntent freigeben
		if (globalData.profileTimerIntent != null) {
			// The stored alarm intent is only cleared when the AlarmManager could cancel it.
			AlarmManager alarmManager = (AlarmManager) globalData.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				alarmManager.cancel(globalData.profileTimerIntent);
				globalData.profileTimerIntent = null;
			}
		}
		
		// Profil suchen, für das der Timer endet
		int profileId = -1;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A missing bundle or extra yields -1, which skips the profile update.
			profileId = bundle.getInt("EXTRA_PROFILE_ID", -1);
		}
		if (profileId > -1) {
			// nimm das Profil, für das der Timer endet
			Profile profile = globalData.getProfileById(profileId);
			if (profile != null) {
				// setze den Flag zurück
				profile.timePeriodMode = false;
				// sage den anderen Bescheid, dass die Profile ein Update hatten
				Intent broadcastIntent = new Intent("PROFILES_UPDATE");
				// Other components hear about the change through the "PROFILES_UPDATE" broadcast.
				context.sendBroadcast(broadcastIntent);
			}
		}
		
		// vorheriges Profil anwenden
		if (globalData.previousProfile != null) {
			Handler handler = new Handler();
			globalData.previousProfile.apply(context, null,
                handler, 0, true);
		}

		// Unlike the rule receivers, this always releases the wake lock, even after a profile was
		// applied.
		globalData.releaseWakeLock();
	}

}
