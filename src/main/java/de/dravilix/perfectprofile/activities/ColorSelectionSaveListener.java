/*
 * Dialog button handler that hands the chosen color back through the activity and then closes it.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class ColorSelectionSaveListener implements DialogInterface.OnClickListener {
	final ActivityColorSelection activity;
	
	ColorSelectionSaveListener(ActivityColorSelection activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Save the selected color and close
		activity.returnColorResult();
		// Runs after returnColorResult so the result is set before the activity finishes.
		activity.finish();
	}
}
