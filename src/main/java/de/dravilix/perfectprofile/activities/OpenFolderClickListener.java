package de.dravilix.perfectprofile.activities;

import android.view.View;

import java.io.File;

/**
 * Returns the currently browsed folder as the result.
 */
class OpenFolderClickListener implements View.OnClickListener {
	final OpenFolderMode m;

	OpenFolderClickListener(OpenFolderMode mode) {
		m = mode;
	}
	@Override
	public void onClick(View arg0) {
		// Return the selected folder as a result
		m.selectFile(new File(m.activity.getCurrentPath()));

	}
}
