/*
 * Closes the color selection activity when the dialog button is clicked, without returning a
 * color.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class ColorSelectionFinishListener implements DialogInterface.OnClickListener {
	final ActivityColorSelection activity;
	
	ColorSelectionFinishListener(ActivityColorSelection activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
