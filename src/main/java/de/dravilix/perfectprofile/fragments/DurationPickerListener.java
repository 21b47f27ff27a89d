/*
 * Turns the row picked in the activation-duration dialog into minutes, then either starts a timed
 * profile right away or opens ActivityTimePeriod for a custom period.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import de.dravilix.perfectprofile.activities.ActivityTimePeriod;
import de.dravilix.perfectprofile.global.profile.Profile;

final class DurationPickerListener implements DialogInterface.OnClickListener {

	/* members */

	final ProfileFragment fragment;

	/* constructor */

	DurationPickerListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	/* onClick */

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// extract minutes from 'which' array position
		int minutes = 0;

		// Rows 0 to 6 map to 5 to 480 minutes; any other index leaves 0, so an eighth label at
		// index 7 opens the time-period screen.
		switch (which) {
			case 0:
				minutes = 5;
				break;
			case 1:
				minutes = 10;
				break;
			case 2:
				minutes = 15;
				break;
			case 3:
				minutes = 30;
				break;
			case 4:
				minutes = 60;
				break;
			case 5:
				minutes = 120;
				break;
			case 6:
				minutes = 480;
				break;
			default:
				break;
		}

		// Position stored by the fragment when the dialog opened; it is reset to -1 at the end
		// whatever the choice.
		Profile profile = fragment.profileAdapter.getProfile(fragment.durationTargetPosition);

		if (profile != null) {
			if (minutes > 0) {
				fragment.globalData.startTimedProfile(profile, minutes);
				fragment.refreshProfileList();
			} else {
				Intent timePeriodIntent = new Intent(fragment.getActivity().getApplicationContext(),
						ActivityTimePeriod.class);
				// The profile's index comes back under 2015, where getProfileById resolves it.
				timePeriodIntent.putExtra("PROFILE_SELECTED_ELEMENT", profile.index);
				fragment.startActivityForResult(timePeriodIntent, 2015);
			}
		}

		fragment.durationTargetPosition = -1;
	}
}
