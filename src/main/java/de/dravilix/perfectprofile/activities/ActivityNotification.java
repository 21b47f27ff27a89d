/*
 * Invisible activity started from a notification. It logs a rule event, acts on EXTRA_REASON and
 * then finishes at once. Reason 222, also the default when extras or the key are missing, stops
 * recording on every place and refreshes the global place flag. It starts the monitor service if
 * any place, cell, brightness or velocity flag is still set, and broadcasts LOCATIONS_UPDATE.
 * Reason 333 activates the profile whose id is in EXTRA_PROFILE_ID. Any other reason only
 * finishes.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.profile.Profile;

public class ActivityNotification extends Activity
{
	private static final String logTag = ActivityNotification.class.getSimpleName();

  	// ***********************************************************
    // On creating the activity, fill it with data
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Invisible screen         
        setContentView(R.layout.activity_notification);
        
        GlobalData globalData = (GlobalData)getApplicationContext();

        // Log event
        globalData.logRuleEvent(logTag, globalData.getString(R.string.receiver_notification), -1);
              	     
        // Get parameters from caller
        int reason = 222;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	// Reason for this activity started
        	reason = extras.getInt("EXTRA_REASON", 222);        	
        }
        // 222 is both the default and the notification button case, so a start without extras also
        // clears all recording.
        switch (reason)
        {
        // Notification button has been clicked
        case 222:
        	// Set all places back to inactive
    		for (int i = 0 ; i < globalData.places.size() ; i++)
    		{
    			Place place = (Place) globalData.places.get(i);
    			if (place.active)
    			{
    				place.active = false;
    			}
    		}
    		// Update place flag
    		globalData.updatePlaceFlag();

    		// Start the monitoring service if one of these flags is set
    		if (globalData.placeActive || globalData.cellRuleActive || globalData.brightnessRuleActive || globalData.velocityRuleActive)
    		{
    			globalData.startMonitorService();
    		}
        	
    		// Update display
         	sendBroadcast(new Intent("LOCATIONS_UPDATE"));
         	break;
        // Notification to activate a profile has been clicked
        case 333:
        	// Get profile id
        	int profileId = extras.getInt("EXTRA_PROFILE_ID", -1);
        	if (profileId > -1)
        	{
        		Profile profile = globalData.getProfileById(profileId);
        		if (profile != null)
        		{
        			// Activate that profile
        			Handler handler = new android.os.Handler();
        			// Same activation call as for NFC tags, with a Handler bound to the main
        			// thread's looper.
        			profile.apply(this.getApplicationContext(), null, handler, 1, true);
        		}
        	}
        	break;
        }
        // Immediately close the invisible activity
    	finish();
    }
   	// ***********************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return true;
    }
  	// ***********************************************************
    @Override 
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
