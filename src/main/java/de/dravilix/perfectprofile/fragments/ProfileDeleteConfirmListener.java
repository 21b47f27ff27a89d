/*
 * Handles Yes in the delete confirmation: it cancels the profile timer when the pending profile is
 * in time-period mode, removes the list entry at the pending position and refreshes.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;

final class ProfileDeleteConfirmListener implements DialogInterface.OnClickListener {

	/* members */

	final ProfileFragment fragment;

	/* constructor */

	ProfileDeleteConfirmListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	/* onClick */

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// -1 means no delete is pending; the position is cleared after removal so a repeated click
		// removes nothing.
		if (fragment.pendingDeletePosition > -1) {
			// cancel timer if needed
			if (fragment.globalData.getProfileById(fragment.pendingDeleteId).timePeriodMode) {
				fragment.globalData.cancelProfileTimer();
			}

			fragment.globalData.profiles.remove(fragment.pendingDeletePosition);
			fragment.refreshProfileList();
			fragment.pendingDeletePosition = -1;
		}
	}
}
