/*
 * Dialog button listener whose click does nothing, so the button only closes the dialog; it holds
 * its ActivityProfileAppsSetup.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class AppsSetupNoOpClickListener implements DialogInterface.OnClickListener {

    final ActivityProfileAppsSetup setup;

    AppsSetupNoOpClickListener(ActivityProfileAppsSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
