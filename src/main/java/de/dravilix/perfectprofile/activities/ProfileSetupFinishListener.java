/*
 * Closes the profile setup activity when the dialog button is clicked, without calling
 * finishWithResult.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class ProfileSetupFinishListener implements DialogInterface.OnClickListener {
	final ActivityProfileSetup activity;

	ProfileSetupFinishListener(ActivityProfileSetup activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface alert, int button) {
		activity.finish();	
	}
}
