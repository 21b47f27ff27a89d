/*
 * Closes the settings activity when the dialog button is clicked, without saving or returning
 * settings.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class SettingsFinishListener implements DialogInterface.OnClickListener {
	final ActivitySettings activity;
	SettingsFinishListener(ActivitySettings activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
