package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the icon selection without saving.
 */
final class IconSelectionFinishListener implements DialogInterface.OnClickListener {

    final ActivityIconSelection activity;

    /**
     * Constructor for a listener that handles the dismissal of the dialog.
     *
     * @param activity Activity
     */
    IconSelectionFinishListener(ActivityIconSelection activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Leaves the current selection unsaved.
        activity.finish();
    }

}
