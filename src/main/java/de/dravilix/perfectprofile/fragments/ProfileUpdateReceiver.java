/*
 * Calls the owning ProfileFragment's refreshProfileList whenever a broadcast with action
 * PROFILES_UPDATE arrives; other actions are ignored.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for profile updates
class ProfileUpdateReceiver extends BroadcastReceiver {

	/* members */

	final ProfileFragment fragment;

	/* constructor */

	ProfileUpdateReceiver(ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/* onReceive */

	@Override
	public void onReceive(Context context, Intent intent) {

		// The fragment registers it with a filter for this action only.
		if (intent.getAction().equals("PROFILES_UPDATE")) {
			fragment.refreshProfileList();
		}
	}
}
