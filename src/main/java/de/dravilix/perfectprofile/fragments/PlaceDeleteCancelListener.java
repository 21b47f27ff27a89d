/*
 * Gives the delete confirmation dialog a "no" handler that does nothing, so declining leaves the
 * place list untouched.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;

final class PlaceDeleteCancelListener implements DialogInterface.OnClickListener {

    final LocationsFragment locationsFragment;


    PlaceDeleteCancelListener( LocationsFragment locationsFragment ) {
        this.locationsFragment = locationsFragment;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
    }
}
