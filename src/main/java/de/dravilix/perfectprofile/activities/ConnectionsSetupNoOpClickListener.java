/*
 * Dialog button listener whose click does nothing, so the button only closes the dialog; it holds
 * its ActivityProfileConnectionsSetup.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class ConnectionsSetupNoOpClickListener implements DialogInterface.OnClickListener {

    final ActivityProfileConnectionsSetup setup;

    ConnectionsSetupNoOpClickListener(ActivityProfileConnectionsSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
