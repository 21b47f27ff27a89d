/*
 * Writes the profile passed in the starting intent under Profile.profileKey onto an NFC tag. It
 * uses the same foreground dispatch as the import screen: enabled in onResume, disabled in
 * onPause, with TAG_DISCOVERED intents arriving in onNewIntent. Each scanned tag goes through
 * isTechSupported, isTagWritable and writeNdefMessage in that order, and each failure maps to its
 * own error string. A successful write is logged and counted as one licence use. The message comes
 * from the profile's toNfcMessage and goes into an existing NDEF area or formats a formattable
 * tag.
 */
package de.dravilix.perfectprofile.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;

import java.io.IOException;

public class ActivityNfcWrite extends android.support.v7.app.AppCompatActivity 
{
	private static final String logTag = ActivityNfcWrite.class.getSimpleName();

    private PendingIntent pendingIntent;
    private IntentFilter[] techFilters;
    private NfcAdapter nfcAdapter = null;
    private boolean dispatchEnabled = false;
    private android.support.v7.app.ActionBar actionBar = null;
    private TextView profileNameView = null;
    private Profile profile = null;
	
  	// ***********************************************************
    // Own methods
  	// ***********************************************************
    // Check if a tag is writable
    private boolean isTagWritable(final Tag tag)
    {
        // Starts at true so tags without Ndef support pass here and reach writeNdefMessage, which
        // may format them. Only an Ndef tag that reports read-only or throws while connecting
        // counts as not writable.
        boolean writeable = true;
        
        try
        {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null)
            {
                ndef.connect();
                writeable = ndef.isWritable();
                // The connection is closed again so writeNdefMessage can connect to the same tag
                // afterwards.
                ndef.close();
            }
        }
        catch (Exception e)
        {
            writeable = false;
        }
        return writeable;
    }
    
    // ***********************************************************
    // Check if a tag supports our features; every tag is accepted
    public static boolean isTechSupported(String[] techs)
    {
 		return true;
    }   
    // ***********************************************************
    // Enable or disable the foreground dispatch (onResume, onPause) 
    private void setForegroundDispatch(final boolean enable)
    {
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
    // Write an NDEF message to tag
    public boolean writeNdefMessage(NdefMessage ndefMessage, final Tag tag)
    {
    	// The size is the serialized message length in bytes, compared with getMaxSize. For
    	// example, a 300-byte message on a tag holding 144 bytes is not written, and the method
    	// returns false.
    	int size = ndefMessage.toByteArray().length;
    	
    	boolean result=false;
    	TagTechnology connection = null;
        try
        {
            // Tags with Ndef support are written in place. Otherwise a tag that only supports
            // NdefFormatable is formatted, and format writes the message in the same step.
            Ndef ndef = Ndef.get(tag);
            if (ndef!=null)
            {
                connection = ndef;
                ndef.connect();
                // Check if tag is writeable
                if (ndef.isWritable())
                {
                	// Check available free space
                	if (ndef.getMaxSize() < size)
                	{
                		// Free space to low
                		String msg = "Tag capacity is " + ndef.getMaxSize() + " bytes, message is " + size + " bytes.";
                	}
                	else
                	{
                		// Write message to tag
                		ndef.writeNdefMessage(ndefMessage);
                		// result becomes true only after writeNdefMessage returns without
                		// throwing.
                		result = true;
                	}
                }
            }
            else
            {
                // If the tag wasn't already NDEF formatted
                NdefFormatable ndefFormat = NdefFormatable.get(tag);
                if (ndefFormat != null)
                {
                    connection = ndefFormat;
                    try
                    {
                        ndefFormat.connect();
                        ndefFormat.format(ndefMessage);
                        result = true;
                    }
                    catch (IOException e)
                    {
                        // Unable to format to tag as NDEF
                    }
                }
            }
        }
        catch (Exception e)
        {}
        finally
        {
            // The tag is released on every path, so it can be read or written again.
            try { if (connection != null) connection.close(); } catch (IOException e) {}
        }
   	
    	// Any exception, including IOException when the tag leaves the field, leaves result false,
    	// so the caller shows the error1 message.
    	return result;
    }   
  	// ***********************************************************
    // On creating the activity, fill it with data
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_write);
        
        profileNameView = (TextView)findViewById(R.id.profile_name);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    	
      	// Get callers intent
      	Bundle bundle = getIntent().getExtras();
       	// The info line wraps the quoted profile name in the two nfcwrite_info strings.
       	if (bundle != null)
        {
       		profile = (Profile) bundle.getSerializable(Profile.profileKey);
        	profileNameView.setText(getString(R.string.nfcwrite_info1) +
					" \"" + profile.name + "\" " + getString(R.string.nfcwrite_info2));
        }
               
       	// NFC
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    // Same setup as the import screen: the PendingIntent brings tags back to this instance
	    // through SINGLE_TOP, filtered to TAG_DISCOVERED.
	    if (nfcAdapter != null)
	    {	       
		    // Create an intent which specifies what the system should do when NFC tag gets scanned
	        pendingIntent = PendingIntent.getActivity(
	        this, 0, new Intent(this, getClass())
	        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
	
	        // Add filtering, we only want ActionDiscovered intents
	        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
	        ndef.setPriority(1);
	        ndef.addCategory(Intent.CATEGORY_DEFAULT);
	        // Create an array with that filter
	        techFilters = new IntentFilter[] {ndef};
	    }
    }
	 // ***********************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return true;
    }
    // ***********************************************************
    @Override
    protected void onNewIntent(Intent intent)
    {
    	// Was this intent called by the dispatch system
    	if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))
    	{
    	    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    	    String msg;

    	    if (isTechSupported(tag.getTechList()))
    	    {
	        	if (isTagWritable(tag))
	        	{
	        		// The NDEF message is rebuilt from the profile on every scan, so scanning
	        		// several tags writes the same content to each.
	        		if (writeNdefMessage(profile.toNfcMessage(getApplicationContext()), tag))
	        		{
	        			msg = getString(R.string.nfcwrite_done1) + " '" + profile.name + "' " +
							 	getString(R.string.nfcwrite_done2);	
	        			// Log event
	        			GlobalData globalData = (GlobalData)getApplicationContext();
	        			// Logging and the licence count happen only on a successful write. The
	        			// error branches just show their toast.
	        			globalData.logBasic(logTag, msg);
	        			// A use completed
	        			globalData.licence.consume();
	        		}
	        		else
	        		{
	        			msg = getString(R.string.nfcwrite_error1);
	        		}
	        	}
	        	else
	        	{
	        		msg = getString(R.string.nfcwrite_error2);
	        	}
    	    }
    	    else
    	    {
    	    	msg = getString(R.string.nfcwrite_error3);    	    	
    	    }  	    
    	    // Show result message
    	    Toast.makeText(this, msg,Toast.LENGTH_SHORT).show();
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
    	return super.onOptionsItemSelected(item);
    }
 	// ***********************************************************
    @Override
    public void onPause()
    {
    	super.onPause();
    	// Dispatch is switched off when paused and back on in onResume, as Android requires.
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
