/*
 * Listener for the No buttons of the rate and delete dialogs: clicking only dismisses the dialog,
 * and the stored fragment reference is never read.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;

final class ProfileNoOpClickListener implements DialogInterface.OnClickListener {

	/* members */

	final ProfileFragment fragment;

	/* constructor */

	ProfileNoOpClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	/* onClick */

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do, the dialog just closes
	}
}
