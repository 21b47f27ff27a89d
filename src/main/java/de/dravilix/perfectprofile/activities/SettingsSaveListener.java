/*
 * Dialog button handler that stores the settings, hands them back to the caller, then closes the
 * activity.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class SettingsSaveListener implements DialogInterface.OnClickListener {
	final ActivitySettings activity;
	SettingsSaveListener(ActivitySettings activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Save settings and close
		activity.saveSettings();
		activity.returnSettings();
		// Runs after saveSettings and returnSettings so the result is set before the activity
		// closes.
		activity.finish();
	}
}
