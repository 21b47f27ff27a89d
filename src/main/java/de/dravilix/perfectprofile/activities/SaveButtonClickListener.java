/*
 * Builds the target file from the activity's current folder and the typed name, then lets
 * SaveFileMode's selectFile check it and either return it or warn.
 */
package de.dravilix.perfectprofile.activities;

import android.view.View;
import android.widget.EditText;

import java.io.File;

class SaveButtonClickListener implements View.OnClickListener {
	final SaveFileMode mode;
	final EditText nameField;

	SaveButtonClickListener(SaveFileMode mode, EditText nameField) {
		this.mode=mode;
		this.nameField = nameField;
	}
	@Override
	public void onClick(View v) {
		// current directory
		File folder = new File(mode.activity.getCurrentPath());

		File file = new File(folder, nameField.getText().toString());
		mode.selectFile(file);
	}
}
