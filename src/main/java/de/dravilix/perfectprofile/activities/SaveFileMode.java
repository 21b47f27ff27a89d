package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.dravilix.perfectprofile.R;

import java.io.File;

/*
 Upon saving a file, the folder may be changed after which the assigned directory
 can change. The setupViews method is responsible for changing the save button
 listener to a correct new instance of a click listener.
 */
class SaveFileMode extends FileSelectionMode {
	/**
	 * Files are matched against allowedExt, lowercased as given.
	 */
	public SaveFileMode(ActivitySelectPathFile activity, String allowedExt) {
		this.activity=activity;
		ext=allowedExt;
	}

	@Override
	public int checkFile(File f) {
		// Throws if f has no parent directory.
		if (!f.getParentFile().canWrite())
			return R.string.fs_cant_write_parent_dir;

		// A new file in a writable directory is accepted immediately.
		if (!f.exists())
			return 0;

		// Otherwise, warn the user that a file already exists here
		DialogInterface.OnClickListener listener = new OverwriteConfirmListener(this, f);
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.fs_warning))
				.setMessage(activity.getString(R.string.fs_save_file_overwrite,f.getName()))
				.setPositiveButton(android.R.string.yes, listener)
				.setNegativeButton(android.R.string.no, listener)
				.create().show();
		// The overwrite dialog decides the result, so selectFile must do nothing more.
		return R.string.fs_do_nothing;
	}

	@Override
	void setupViews() {
		final EditText edits = (EditText) activity.findViewById(R.id.save_file_name);
		Button save = (Button) activity.findViewById(R.id.save_file);
		// The listener reads the name field at click time, so the current text is used.
		save.setOnClickListener(new SaveButtonClickListener(this, edits));

		activity.findViewById(R.id.controls).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.controls_save).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean accept(File pathname) {
		// Directories always pass for browsing; files must match the extension.
		return pathname.isFile()
			? pathname.getName().toLowerCase().endsWith(ext)
			: true; // Convenience - optimistically assume directory
	}

	@Override
	void onFileSelected(File f) {
		// When a folder has been selected, the folder will be browsed in the fileview
		// otherwise, the name of the file has to be copied to the filename text field
		if (f.isDirectory())
			activity.browseTo(f);
		else {
			// Tapping an existing file copies its name into the field, ready to overwrite.
			EditText edits = (EditText) activity.findViewById(R.id.save_file_name);
			edits.setText(f.getName());
		}
	}
}
