/*
 * Opens the store page for this app's own package through a market: URI when the user agrees to
 * rate.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateAppListener implements DialogInterface.OnClickListener {

	/* members */

	final ProfileFragment fragment;

	/* constructor */

	RateAppListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	/* onClick */

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String appPackageName = fragment.getActivity().getApplicationContext().getPackageName();

		// redirect to google play
		Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		// Needed because the activity is started from the application context rather than from an
		// Activity.
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			// ratingDone is set and saved only when startActivity returns; if it throws, for example
			// when no app handles the URI, the flag stays false and showRateDialog asks again
			// after four days.
			fragment.getActivity().getApplicationContext().startActivity(marketIntent);
			// set rated flag if successful
			fragment.globalData.settings.ratingDone = true;
			// and save settings
			fragment.globalData.saveConfiguration();
		} catch (Exception e) {
			// swallow
		}
	}
}
