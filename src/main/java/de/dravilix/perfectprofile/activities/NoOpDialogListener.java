/*
 * Empty click handler for the OK button of FileSelectionMode warnings; the dialog simply closes.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
	final FileSelectionMode mode;

	NoOpDialogListener(FileSelectionMode mode) {
		this.mode = mode;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
