package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing on click, so the dialog simply closes and the activity
 * stays open.
 */
final class ConfigureLargeDismissListener implements DialogInterface.OnClickListener {

	final ActivityConfigureWidgetMultipleLarge activity;

	/**
	 * Constructor for a listener that handles the dismissal of the dialog.
	 *
	 * @param activity Activity
	 */
	ConfigureLargeDismissListener(ActivityConfigureWidgetMultipleLarge activity) {
		this.activity = activity;
	}

	/**
	 * Intentionally empty: the dialog dismisses itself after the click without further action.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {}

}
