package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the whole configuration activity.
 */
final class ConfigureMultipleFinishListener implements DialogInterface.OnClickListener {

	final ActivityConfigureWidgetMultiple activity;

	/**
	 * Constructor for a listener that handles the dismissal of the dialog.
	 *
	 * @param activity Activity
	 */
	ConfigureMultipleFinishListener(ActivityConfigureWidgetMultiple activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ends the activity without saving any widget selection.
		activity.finish();
	}

}
