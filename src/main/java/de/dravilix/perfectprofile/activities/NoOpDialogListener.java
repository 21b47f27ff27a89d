package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing, so a warning just closes.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {
	final FileSelectionMode m;

	NoOpDialogListener(FileSelectionMode mode) {
		m = mode;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}
}
