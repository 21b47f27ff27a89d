/*
 * Imports a profile from an NFC tag while this screen is in front. onCreate builds a PendingIntent
 * that targets this same activity, plus a TAG_DISCOVERED filter. onResume enables foreground
 * dispatch with them and onPause disables it, so scanned tags arrive in onNewIntent. There the
 * tag's cached NDEF message becomes a Profile; a valid one is added to the global list and logged,
 * otherwise an error toast appears. On devices without NFC the adapter is null and dispatch is
 * never enabled.
 */
package de.dravilix.perfectprofile.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;

public class ActivityNfcImport extends android.support.v7.app.AppCompatActivity 
{
	private static final String logTag = ActivityNfcImport.class.getSimpleName();

    private PendingIntent pendingIntent = null;
    private NfcAdapter nfcAdapter = null;
    private IntentFilter[] techFilters;
    /**
     * Mirrors the last request to setForegroundDispatch. It is set even when there is no adapter.
     */
    private boolean dispatchEnabled = false;
    private android.support.v7.app.ActionBar actionBar = null;
  
    // ***********************************************************
    // Enable or disable the foreground dispatch (onResume, onPause) 
    private void setForegroundDispatch(final boolean enable)
    {
    	// Android only allows foreground dispatch while the activity is resumed, hence the pairing
    	// with onResume and onPause. The null tech list leaves the matching to the intent filter.
    	dispatchEnabled = enable;
        if (nfcAdapter != null)
        {
        	if (dispatchEnabled)
        		nfcAdapter.enableForegroundDispatch(this, pendingIntent, techFilters, null);
        	else
        		nfcAdapter.disableForegroundDispatch(this);	
        }
    }  	
    // ***********************************************************
    // Back button pressed
    @Override
    public void onBackPressed()
    {        
    	finish();
    }	
    // ***********************************************************
    // On creating the activity, fill it with data
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_import);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    	// FLAG_ACTIVITY_SINGLE_TOP makes a scanned tag reach onNewIntent of the running instance
    	// instead of starting a new copy of this screen.
    	if (nfcAdapter != null)
    	{	       
	    	// Create an intent which specifies what the system should do when NFC tag gets scanned
			pendingIntent = PendingIntent.getActivity(
			this, 0, new Intent(this, getClass())
			.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);

			// Add filtering, we only want ActionDiscovered intents
			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			// Priority 1 and CATEGORY_DEFAULT are set on the TAG_DISCOVERED filter before it is
			// wrapped in the array passed to enableForegroundDispatch.
			ndef.setPriority(1);
			ndef.addCategory(Intent.CATEGORY_DEFAULT);
			// Create an array with that filter
			techFilters = new IntentFilter[] {ndef};
    	}
    	
        // Show ActionBar
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }
    // ***********************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // No menu is inflated, so the options menu has no entries of its own.
        return true;
    }
     // ***********************************************************
    @Override
    protected void onNewIntent(Intent intent)
    {
    	// Was this intent called by the dispatch system
    	if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))
    	{
        	GlobalData globalData = (GlobalData)getApplicationContext();
    		// Ndef.get returns null for tags without NDEF technology, which leads to the early
    		// return below.
    		Ndef ndef = Ndef.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
    		// Tags without NDEF support carry no profile
    		if (ndef == null)
    		{
    			Toast.makeText(getApplicationContext(),
    					getString(R.string.nfcimport_error1), Toast.LENGTH_SHORT).show();
    			return;
    		}
    		// getCachedNdefMessage gives the message read when the tag was discovered, without
    		// connecting to the tag again. An empty tag may give null, which is passed on to the
    		// Profile constructor as is.
    		NdefMessage ndefMessage = ndef.getCachedNdefMessage();
    		
    		// Create new profile object from NDEF message
    		Profile profile = new Profile(getApplicationContext(), ndefMessage);
    		// If profile is valid add it to the profiles list
    		if (profile.valid)
    		{
				// The same text is shown as a toast and written to the log.
				String msg = getString(R.string.nfcimport_done1) + " '" + profile.name + "' " +
							 getString(R.string.nfcimport_done2);
				// Show result message
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				toast.show();
           		// Add profile to the profiles list
           		globalData.addProfile(profile);
    			// Log event
           		globalData.logBasic(logTag, msg);   		
    		}
    		else
    		{
				// Show result message
				Toast toast = Toast.makeText(getApplicationContext(),
						getString(R.string.nfcimport_error1), Toast.LENGTH_SHORT);
				toast.show();
    		}
    	}
    }
    // ***********************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId())
        {
        // Respond to the action bar's Up/Home button    
        case android.R.id.home:			
   			// Came back from this activity
   			onBackPressed();
            break;
        }
    	// Home falls through to the default handling after finishing.
    	return super.onOptionsItemSelected(item);
    }
 	// ***********************************************************
    @Override
    public void onPause()
    {
    	super.onPause();
    	setForegroundDispatch(false);
    }	
    // ***********************************************************
    @Override
    protected void onResume()
    {
    	super.onResume();
    	setForegroundDispatch(true);
    }
}
