package de.dravilix.perfectprofile.activities;

import android.view.View;
import android.widget.EditText;

import java.io.File;

/**
 * Builds the target file from the current folder and the typed name.
 */
class SaveButtonClickListener implements View.OnClickListener {
	final SaveFileMode m;
	final EditText nameField;

	SaveButtonClickListener(SaveFileMode mode, EditText text) {
		m=mode;
		nameField = text;
	}
	@Override
	public void onClick(View arg0) {
		// current directory
		File folder = new File(m.activity.getCurrentPath());

		// An empty name gives the folder itself, which then goes through checkFile.
		File f = new File(folder, nameField.getText().toString());
		m.selectFile(f);
	}
}
