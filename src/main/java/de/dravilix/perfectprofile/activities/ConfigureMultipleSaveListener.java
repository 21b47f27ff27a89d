package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

import de.dravilix.perfectprofile.global.profile.Profile;

/**
 * Confirm listener that stores the reserved profiles as this widget's selection, saves profiles
 * and closes.
 */
final class ConfigureMultipleSaveListener implements DialogInterface.OnClickListener {

	final ActivityConfigureWidgetMultiple activity;

	/**
	 * Constructor for a listener that handles the confirmation of the dialog.
	 *
	 * @param activity Activity
	 */
	ConfigureMultipleSaveListener(ActivityConfigureWidgetMultiple activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Profile profile;
		// The widget holds at most four profiles; slots left unfilled stay 0.
		int[] ids = new int[4];

		// Iterate through all profiles and collect the reserved ones.
		int count = 0;
		for(int i = 0; i < activity.gdata.profiles.size(); i++) {
			profile = (Profile) activity.gdata.profiles.get(i);
			if(profile.reserved) {
				ids[count] = profile.index;
				count++;
				// Stops at four so the array is never overrun; further reserved profiles are
				// ignored in list order.
				if(count >= 4) break;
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
