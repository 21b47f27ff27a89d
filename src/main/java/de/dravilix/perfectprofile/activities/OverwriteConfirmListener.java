/*
 * Serves as both the yes and the no button of the overwrite warning. Only yes returns the
 * remembered file as the result, while no just closes the dialog.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

import java.io.File;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	final SaveFileMode mode;
	final File file;

	OverwriteConfirmListener(SaveFileMode mode, File file) {
		this.mode=mode;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Return the selected file as a result
			mode.returnResult(file);
		}

	}
}
