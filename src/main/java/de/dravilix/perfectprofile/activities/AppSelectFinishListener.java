/*
 * Closes the app selection activity when its dialog button is clicked, without setting any result.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class AppSelectFinishListener implements DialogInterface.OnClickListener {
	final ActivitySelectApps activity;
	AppSelectFinishListener(ActivitySelectApps activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
