package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

import de.dravilix.perfectprofile.global.profile.Profile;

/**
 * Confirm listener that stores the reserved profiles as this widget's selection, saves profiles
 * and closes.
 */
final class ConfigureLargeSaveListener implements DialogInterface.OnClickListener {

	final ActivityConfigureWidgetMultipleLarge activity;

	/**
	 * Constructor for a listener that handles the confirmation of the dialog.
	 *
	 * @param activity Activity
	 */
	ConfigureLargeSaveListener(ActivityConfigureWidgetMultipleLarge activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Profile r;
		// At most four profiles are stored; unfilled slots stay 0.
		int[] ids = new int[4];

		// Iterate through all profiles and collect the reserved ones.
		int r_size = 0;
		for(int r_h = 0; r_h < activity.gdata.profiles.size(); r_h++) {
			r = (Profile) activity.gdata.profiles.get(r_h);
			if(r.reserved) {
				ids[r_size] = r.index;
				r_size++;
				// Stops at four so the array is never overrun; further reserved profiles are
				// ignored in list order.
				if(r_size >= 4) break;
			}
		}

		// Store the selection for this widget.
		activity.addWidgetProfiles(activity.widgetId, ids);

		// Save any changes to the profiles.
		activity.gdata.saveConfiguration();

		// Close
		activity.finish();
	}

}
