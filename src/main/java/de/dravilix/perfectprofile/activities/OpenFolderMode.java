package de.dravilix.perfectprofile.activities;

import android.view.View;
import android.widget.Button;

import de.dravilix.perfectprofile.R;

import java.io.File;

/**
 When a folder has to be opened, the open-folder-mode defines the needed behavior
 and has only folders in the file list. A button for submitting the folder instead of
 the save button is available.
 */
class OpenFolderMode extends FileSelectionMode {

	/**
	 * Only folders are listed and accepted in this mode.
	 */
	public OpenFolderMode(ActivitySelectPathFile activity) {
		this.activity=activity;
	}

	@Override
	public int checkFile(File f) {
		return (f.isDirectory()) ? 0 : R.string.fs_unacceptable;
	}

	@Override
	void setupViews() {
		// The select button returns the directory currently being browsed.
		Button select = (Button) activity.findViewById(R.id.select_folder);
		select.setOnClickListener(new OpenFolderClickListener(this));

		activity.findViewById(R.id.controls).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.select_folder).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean accept(File pathname) {
		// Only directories are listed.
		return pathname.isDirectory();
	}

	@Override
	void onFileSelected(File f) {
		// When a Folder is being opened, it will be browsed
		activity.browseTo(f);
	}

}
