package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import de.dravilix.perfectprofile.R;

import java.io.File;
import java.io.FileFilter;

/**
 The characteristics of a mode may change depending on the purpose of the activity:
 Saving single files, opening single files or taking folders.
 */
public abstract class FileSelectionMode implements FileFilter {
	/**
	 * Extension filter compared against lowercased file names; it is empty for folder mode.
	 */
	ActivitySelectPathFile activity;
	String ext = "";
	
	/**
	 * Mode codes: 1 opens a file, 2 opens a folder, 4 saves a file; any other code throws.
	 */
	static FileSelectionMode createMode(int mode, String allowedExt, ActivitySelectPathFile activity) {
		switch (mode) {
			case 4: // save a file
				return new SaveFileMode(activity, allowedExt);
			case 1: // open a file
				return new OpenFileMode(activity, allowedExt);
			case 2: // open a folder
				return new OpenFolderMode(activity);
		}
		throw new IllegalArgumentException(
			"Only OPEN_FILE, OPEN_FOLDER, SAVE_FILE allowed");
	}

	/**
	 * After an item has been selected (a directory has been changed or a file has
	 * been selected for opening), this function is called to extract the path
	 * of interest and pass it further.
	 */
	abstract void onFileSelected(File f);


	/**
	 * Selects the file that is provided, for example after the "Select Folder" button
	 * has been pressed.
	 */
	public void selectFile(File f) {
		// checkFile returns 0 to accept the file, fs_do_nothing when it has already shown its own
		// dialog, or an error string id.
		final int predicate = checkFile(f);
		if(predicate == R.string.fs_do_nothing) return;
		if (predicate == 0)
			returnResult(f);
		else
			showWarning(R.string.fs_warning, predicate, f.getName());
	}


	/**
	 * Element is selected for opening.
	 */
	public void openFile(File f) {
		// Unreadable entries show a warning instead of being browsed or selected.
		if (!f.canRead()) {
			showWarning(R.string.fs_warning, R.string.fs_cant_read, f.getName());
		} else {
			onFileSelected(f);
		}
	}

	/**
	 * Check the file against selection criteria. Returns 0 if the file is accepted,
	 * otherwise a resource id of a string which will be shown as an error message.
	 */
	abstract int checkFile(File f);

	/**
	 * Returns the result to the parent intent.
	 */
	void returnResult(File f) {
		// The caller receives the absolute path under the key "pathResult".
		Intent returnIntent = new Intent();
		returnIntent.putExtra("pathResult", f.getAbsolutePath());
		activity.setResult(Activity.RESULT_OK,returnIntent);
		activity.finish();
	}

	// Sets up the mode specific controls of the activity
	abstract void setupViews();

	/**
	 * The objects fill the format arguments of the content string.
	 */
	void showWarning(int title, int content, Object... objects) {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(title))
		.setMessage(activity.getString(content, objects))
		.setPositiveButton(android.R.string.ok, new NoOpDialogListener(this))
		.create().show();
	}
}
