/*
 * Dialog button handler that does nothing, so clicking its button only lets the dialog close as
 * AlertDialog buttons do by default.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class IntentSetupDismissListener implements DialogInterface.OnClickListener {
	final ActivityProfileIntentsSetup activity;
	IntentSetupDismissListener(ActivityProfileIntentsSetup activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
