/*
 * Dialog button listener whose click does nothing, so the button only closes the dialog; it holds
 * its ActivityProfileIntentsActionSetup.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class IntentsActionSetupNoOpClickListener implements DialogInterface.OnClickListener {

    final ActivityProfileIntentsActionSetup setup;

    IntentsActionSetupNoOpClickListener(ActivityProfileIntentsActionSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
