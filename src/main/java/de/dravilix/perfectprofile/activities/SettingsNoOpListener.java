/*
 * Settings dialog button handler that does nothing; the dialog closes on its own.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class SettingsNoOpListener implements DialogInterface.OnClickListener {
	final ActivitySettings activity;
	SettingsNoOpListener(ActivitySettings activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
