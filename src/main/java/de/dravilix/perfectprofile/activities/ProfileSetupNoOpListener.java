/*
 * Dialog button handler for profile setup that performs no action when clicked.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class ProfileSetupNoOpListener implements DialogInterface.OnClickListener {
	final ActivityProfileSetup activity;
	ProfileSetupNoOpListener(ActivityProfileSetup activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
