package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the location setup without saving.
 */
final class LocationSetupFinishListener implements DialogInterface.OnClickListener {

	final ActivityLocationSetup activity;

	/**
	 * Constructor for a listener that handles the dismissal of the dialog.
	 *
	 * @param activity Activity
	 */
	LocationSetupFinishListener(ActivityLocationSetup activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Leaves the edited place unsaved.
		activity.finish();
	}

}
