/*
 * Gives the delete confirmation dialog a "no" handler that does nothing, so declining leaves the
 * place list untouched.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final LocationsFragment locationsFragment;


    CancelClickListener( LocationsFragment locationsFragment ) {
        this.locationsFragment = locationsFragment;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
    }
}
