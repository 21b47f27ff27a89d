/*
 * Handles "yes" in the delete confirmation dialog: removes the place at the fragment's pending
 * position, refreshes, and resets the position to -1, so a later click with nothing pending does
 * nothing.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;

final class PlaceDeleteConfirmListener implements DialogInterface.OnClickListener {

    final LocationsFragment locationsFragment;

    PlaceDeleteConfirmListener( LocationsFragment locationsFragment ) {
        this.locationsFragment = locationsFragment;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        if (locationsFragment.pendingDeletePosition > -1) {
            locationsFragment.app.places.remove(locationsFragment.pendingDeletePosition);
            locationsFragment.refresh();
            locationsFragment.pendingDeletePosition = -1;

        }
    }
}
