package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the whole large-widget configuration activity.
 */
final class ConfigureLargeFinishListener implements DialogInterface.OnClickListener {

	final ActivityConfigureWidgetMultipleLarge activity;

	/**
	 * Constructor for a listener that handles the dismissal of the dialog.
	 *
	 * @param activity Activity
	 */
	ConfigureLargeFinishListener(ActivityConfigureWidgetMultipleLarge activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ends the activity without saving any widget selection.
		activity.finish();
	}

}
