/*
 * Flips the application-wide power state held in the shared GlobalData, saves the configuration
 * and refreshes the table widget, all inside onCreate without setting a layout, then finishes at
 * once so nothing is shown.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.os.Bundle;

import de.dravilix.perfectprofile.global.GlobalData;

/**
 * Activity that toggles the power state of the application, saves the
 * configuration, updates the widgets and finishes immediately.
 */
public class ActivityChangePowerState extends Activity {
    private final static String TAG = ActivityChangePowerState.class.getSimpleName();

    private GlobalData gdata = null;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        gdata = (GlobalData) getApplicationContext();
        
        gdata.togglePower();
        // Saving comes right after the toggle, so the new power state is stored even though the
        // activity ends straight away.
        gdata.saveConfiguration();
        
        // Update widgets
        gdata.updateTableWidget();
        
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
