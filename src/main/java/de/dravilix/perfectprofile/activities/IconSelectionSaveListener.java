package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

/**
 * Confirm listener that saves the chosen icon and then closes.
 */
final class IconSelectionSaveListener implements DialogInterface.OnClickListener {

	final ActivityIconSelection activity;

	/**
	 * Constructor for a listener that handles the confirmation of the dialog.
	 *
	 * @param activity Activity
	 */
	IconSelectionSaveListener(ActivityIconSelection activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Saves before finishing so the selection is not lost.
		activity.returnIconResult();
		activity.finish();
	}

}
