/*
 * Lets the user edit an SMS rule. onCreate takes a RuleSms and its list position from the
 * launching intent's extras, or starts from a new default rule, and shows a working copy through a
 * radio group for mode and a text field for number. The special mode enables the field and a
 * button that opens the contact picker; onActivityResult writes the picked number into the field.
 * Back or Up always runs applyInput and then returnResult, so the edited copy goes back with
 * RESULT_OK while originalRule stays as received.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleSms;

public class ActivityRuleSms extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	// Debugging
	private static final String TAG = ActivityRuleSms.class.getSimpleName();
	
	// Members
	private GlobalData appData = null;
	
    private Button selectButton = null;
    private RadioGroup modeGroup = null;
    private RadioButton anyButton = null;
    private RadioButton specialButton = null;
    private EditText senderField = null;
    /**
     * Stays -1 only when there are no extras; with extras but no "RULE_INDEX" key, getInt gives 0.
     * It is passed back unchanged.
     */
    private int ruleIndex = -1;
    private RuleSms rule = null;
    /**
     * Only serves as the source of the working copy in rule, so changes here never reach it.
     */
    private RuleSms originalRule = null;
    private android.support.v7.app.ActionBar actionBar = null;

    
/* **********************************************************************************************
 * Activity Overrides
 * Constructs the Activity
 * **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_sms);
        
        // Access to Application
        this.appData = (GlobalData) this.getApplicationContext();
        
        this.senderField = (EditText) findViewById(R.id.rule_sms_sender);
        
        this.selectButton = (Button) findViewById(R.id.rule_wifi_sms_select);
        this.selectButton.setOnClickListener(this);
        
        this.modeGroup = (RadioGroup) findViewById(R.id.rule_sms_mode);
        this.anyButton = (RadioButton) findViewById(R.id.rule_sms_any);
        this.specialButton = (RadioButton) findViewById(R.id.rule_sms_special);
        this.anyButton.setOnCheckedChangeListener(this);
        this.specialButton.setOnCheckedChangeListener(this);
        
        // Get Action Bar and show the Up button in the action bar.
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        
        // Loading the Rule
        Bundle extras = this.getIntent().getExtras();
        
        if(extras != null) 
        {
            // Read under the same keys, Rule.keyword and "RULE_INDEX", that returnResult writes
            // back.
            this.originalRule = (RuleSms) extras.getSerializable(Rule.keyword);
            this.ruleIndex = extras.getInt("RULE_INDEX");
        }
        else
        {
        	this.originalRule = new RuleSms();
        }
        
        // Always rework with second object of the rule
        this.rule = new RuleSms(this.originalRule);
        
        // Initalize User Interface
        this.senderField.setText(this.rule.number);
        
        // mode 0 checks "any" and 1 checks "special", and checking fires onCheckedChanged; any
        // other mode leaves both buttons unchecked.
        switch(this.rule.mode)
        {
        	case 0:
        		this.modeGroup.check(R.id.rule_sms_any);
        		
        		break;
        				
			case 1:
	        	this.modeGroup.check(R.id.rule_sms_special);
	
	        	break;
        }
        
        // Handles the unchecked case too: getCheckedRadioButtonId returns -1, which differs from
        // the special id, so the field and the picker button start disabled.
        this.setInputEnabled(this.modeGroup.getCheckedRadioButtonId() == R.id.rule_sms_special);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return super.onCreateOptionsMenu(menu);
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) 
        {
	        case android.R.id.home:
	            // Up goes through onBackPressed so the rule is saved the same way as with the back
	            // key.
	            onBackPressed();
	
	            break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) 
        {
    		// 200 matches the request code onClick uses for the contact picker; a result other
    		// than RESULT_OK leaves the field untouched.
    		case 200:
    			if (resultCode == Activity.RESULT_OK) 
    			{
    				Uri contactData = data.getData();
    				

    				String[] projection = { Phone.NUMBER };
    				// Only the Phone.NUMBER column is requested, and moveToFirst positions the
    				// cursor on the picked row before reading it.
    				Cursor c =  getContentResolver().query(contactData, projection, null, null, null);
    				c.moveToFirst();
    				
    				int column = c.getColumnIndex(Phone.NUMBER);
    				
    				String number = c.getString(column);
    				c.close();
    				
    				// A null number changes nothing; otherwise every whitespace character is
    				// stripped, so "12 34 5" is stored as "12345".
    				if(number != null)
    				{
    					// remove whitespaces
    					this.senderField.setText(number.replaceAll("\\s", ""));
    					this.senderField.invalidate();
    				}
    			}
        	break;
        }
    }
    

    @Override
    public void onBackPressed()
    {
    	// apply UI Elements to rule
    	this.applyInput();
    	
    	// write actual rule to activity result
    	this.returnResult();
    	
        // Destroy activity
        finish();
    }

    
    /* **********************************************************************************************
     * Helper Methods
     * 
     * Methods to do a job, not affected by the activity lifecycle
     * **********************************************************************************************/
    private void returnResult()
    {
        // The launching intent is reused, so its extras are replaced under the same keys by the
        // edited copy and the index.
        Intent data = this.getIntent();
		
		// Pack the data and set the result
		data.putExtra(Rule.keyword, this.rule);
		data.putExtra("RULE_INDEX", this.ruleIndex);
		
		// set new intent
		this.setResult(Activity.RESULT_OK, data);
    }
    
    
	/**
	 * Field and picker button are always enabled or disabled together.
	 */
	private void setInputEnabled(boolean flag)
	{
		this.senderField.setEnabled(flag);
		this.selectButton.setEnabled(flag);
	}
	
	
/* **********************************************************************************************
 * Rule specific methods
 * **********************************************************************************************/

	public void applyInput()
	{
		// Remains -1 if neither button is checked, and that value is written to mode.
		int mode = -1;
		
		switch(this.modeGroup.getCheckedRadioButtonId())
		{
			case R.id.rule_sms_any:
				mode = 0;
				
				break;
				
			case R.id.rule_sms_special:
				mode = 1;
				
				break;
		}
		
		this.rule.mode = mode;
		// The number is stored whatever the mode, so text typed before choosing "any" stays in the
		// rule.
		this.rule.number = this.senderField.getText().toString();
	}
	
	
/* **********************************************************************************************
 * Implemented Listeners
 * **********************************************************************************************/
	
	/*
	 * Listeners for UI Buttons
	 */
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{			
			case R.id.rule_wifi_sms_select:
			{
				// Restricts the picker to phone-number entries; the choice returns to
				// onActivityResult under request code 200.
				Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
			    intent.setType(Phone.CONTENT_TYPE);
			    startActivityForResult(intent, 200);
				
			    break;
			}
		}
	}

	/*
	 * Listener for Change Events on Radio Buttons
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only a button becoming checked changes the input state; its partner's uncheck event
		// (isChecked false) is ignored, so each switch acts once.
		switch(buttonView.getId())
		{
			case R.id.rule_sms_any:
				if(isChecked == true)
				{
					this.setInputEnabled(false);
				}
				
				break;
				
			case R.id.rule_sms_special:
				if(isChecked == true)
				{
					this.setInputEnabled(true);
				}
				
				break;				
		}	
	}
}
