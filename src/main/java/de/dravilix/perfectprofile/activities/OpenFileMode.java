package de.dravilix.perfectprofile.activities;

import de.dravilix.perfectprofile.R;

import java.io.File;

/**
 When a single file has to be opened, this mode specifies the correct behavior
 with the user interface and listeners.
 */
class OpenFileMode extends FileSelectionMode  {
	
	/**
	 * Files are matched against allowedExt, lowercased as given.
	 */
	public OpenFileMode(ActivitySelectPathFile activity, String allowedExt) {
		this.activity=activity;
		ext=allowedExt;
	}

	@Override
	public int checkFile(File f) {
		// Only readable regular files are accepted.
		return (f.canRead() && f.isFile()) ? 0 : R.string.fs_unacceptable;
	}

	@Override
	void setupViews() {
		//noop
	}

	@Override
	public boolean accept(File pathname) {
		// Directories always pass so they can still be browsed; files must end with the extension.
		return pathname.isFile()
			? pathname.getName().toLowerCase().endsWith(ext)
			: true; // Convenience - optimistically assume directory
	}

	@Override
	void onFileSelected(File f) {
		// directories are browsed, files are selected
		if (f.isDirectory())
			activity.browseTo(f);
		else
			selectFile(f);
	}



}
