/*
 * Handles the select-folder button by passing the activity's current path to the mode's
 * selectFile, which returns it as the result when it is a directory.
 */
package de.dravilix.perfectprofile.activities;

import android.view.View;

import java.io.File;

class OpenFolderClickListener implements View.OnClickListener {
	final OpenFolderMode mode;

	OpenFolderClickListener(OpenFolderMode mode) {
		this.mode = mode;
	}
	@Override
	public void onClick(View v) {
		// Return the selected folder as a result
		mode.selectFile(new File(mode.activity.getCurrentPath()));

	}
}
