/*
 * Invisible activity started by the system for an NDEF_DISCOVERED tag. It takes the first NDEF
 * message and checks the licence. If the message yields a valid Profile, it activates that profile
 * and counts one use. Failures only produce a toast. All work happens in onCreate, which always
 * ends with finish, so the screen closes whatever the outcome.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;

public class ActivityNfcReadInvisible extends Activity 
{
	private static final String logTag = ActivityNfcReadInvisible.class.getSimpleName();

  	// ***********************************************************
    // On creating the activity, fill it with data
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Invisible screen         
        setContentView(R.layout.activity_nfc_read_invisible);

        // Get intent or activity which started this activity
	    Intent intent = getIntent();

	    // Was this intent called by the dispatch system
    	if (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED))
    	{
    		// Was an intent given
    		if (intent.getExtras() != null)
    		{
	            // Only the first delivered message is used, so any further messages on the tag are
	            // ignored.
	            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
	            NdefMessage ndefMessage = (NdefMessage)messages[0];

	        	// The licence is checked before parsing, so a scan over the limit neither parses
	        	// nor activates anything.
	        	GlobalData globalData = (GlobalData)getApplicationContext();
	        	// Check if this functionality is available
	        	if (globalData.licence.isUsable())
	        	{
		    		// Create new profile object from NDEF message
		    		Profile profile = new Profile(getApplicationContext(), ndefMessage);
		    		
		    		// If profile is valid activate it
		    		if (profile.valid)
		    		{
		     			// new Handler() binds to the looper of the current thread, here the main
		     			// thread running onCreate, and is passed on to activate.
		     			Handler handler = new android.os.Handler();
		    			// Activate profile from NFC tag
		    			profile.apply(this.getApplicationContext(), null, handler, 1, true);
		    			// One more use completed
		    			globalData.licence.consume();
		    		}
		    		else
		    		{
						// The toast uses the application context, so it can stay on screen after
						// this activity finishes immediately below.
						Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.nfcread_error_profile), Toast.LENGTH_LONG);
						toast.show();						
		    		}
	        	}
	        	else
	        	{
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.freeware_limit_nfc), Toast.LENGTH_LONG);
					toast.show();
	        	}	    		
    		}
    	}
    	// Immediately close the invisible activity
    	finish();
    }
   	// ***********************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// No options menu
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
        // With no menu inflated this id does not appear here; other ids go to the default
        // handling.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
