/*
 * Passes LOCATIONS_UPDATE broadcasts on to the fragment it was built with; that fragment's refresh
 * saves the places, updates the location service and reloads the list. Other actions are ignored.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocationsUpdateReceiver extends BroadcastReceiver {

    final LocationsFragment locationsFragment;

    LocationsUpdateReceiver( LocationsFragment locationsFragment ) {
        this.locationsFragment = locationsFragment;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if ( action.equals( "LOCATIONS_UPDATE" ) ) {

            locationsFragment.refresh();
        }
    }


}
