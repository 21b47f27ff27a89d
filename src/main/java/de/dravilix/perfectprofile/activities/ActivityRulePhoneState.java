/*
 * Lets the user edit a phone-state rule. onCreate takes a RulePhoneState and its list position
 * from the launching intent's extras, or starts from a new default rule, and shows a working copy
 * through a radio group for phoneMode and a text field for phoneNumber. Choosing the special mode
 * enables the field and a button that opens the contact picker; onActivityResult then fills the
 * field with the picked number. Leaving by back or the Up button always runs applyInput and then
 * returnResult, so the edited copy goes back with RESULT_OK, and originalRule itself is never
 * written to.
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
import de.dravilix.perfectprofile.global.rules.RulePhoneState;

public class ActivityRulePhoneState extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	// Debugging
	private static final String TAG = ActivityRulePhoneState.class.getSimpleName();
	
	// Members
	private GlobalData appData = null;
	
    private Button selectButton = null;
    private RadioGroup modeGroup = null;
    private RadioButton anyButton = null;
    private RadioButton specialButton = null;
    private EditText senderField = null;
    /**
     * Stays -1 only when the intent carries no extras at all; if extras exist without
     * "RULE_INDEX", getInt yields 0. returnResult sends the value back untouched.
     */
    private int ruleIndex = -1;
    private RulePhoneState rule = null;
    /**
     * Only read, to build the working copy in rule, so edits made on this screen reach rule alone.
     */
    private RulePhoneState originalRule = null;
    private android.support.v7.app.ActionBar actionBar = null;
    
    
/* **********************************************************************************************
 * Activity Overrides
 * Constructs the Activity
 * **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_phonestate);
        
        // Access to Application
        this.appData = (GlobalData) this.getApplicationContext();
        
        this.senderField = (EditText) findViewById(R.id.rule_call_sender);
        
        this.selectButton = (Button) findViewById(R.id.rule_call_select);
        this.selectButton.setOnClickListener(this);
        
        this.modeGroup = (RadioGroup) findViewById(R.id.rule_call_mode);
        this.anyButton = (RadioButton) findViewById(R.id.rule_call_any);
        this.specialButton = (RadioButton) findViewById(R.id.rule_call_special);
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
            // Read under the same keys, Rule.keyword and "RULE_INDEX", that returnResult later
            // writes.
            this.originalRule = (RulePhoneState) extras.getSerializable(Rule.keyword);
            this.ruleIndex = extras.getInt("RULE_INDEX");
        }
        else
        {
        	this.originalRule = new RulePhoneState();
        }
        
        // Always rework with second object of the rule
        this.rule = new RulePhoneState(this.originalRule);
        
        // Initalize User Interface
        this.senderField.setText(this.rule.phoneNumber);
        
        // phoneMode 0 checks "any" and 1 checks "special"; any other value leaves both unchecked.
        // Checking a button also fires onCheckedChanged, which sets the input state.
        switch(this.rule.phoneMode)
        {
        	case 0:
        		this.modeGroup.check(R.id.rule_call_any);
        		
        		break;
        				
			case 1:
	        	this.modeGroup.check(R.id.rule_call_special);
	
	        	break;
        }
        
        // Covers the case where nothing got checked: getCheckedRadioButtonId then returns -1,
        // which is not the special id, so the field and the picker button start disabled.
        this.setInputEnabled(this.modeGroup.getCheckedRadioButtonId() == R.id.rule_call_special);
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
	        // Up is routed through onBackPressed so it saves the rule the same way the back key
	        // does.
	        case android.R.id.home:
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
    		// 200 is the request code onClick passes to startActivityForResult for the contact
    		// picker; a pick that does not return RESULT_OK leaves the field as it was.
    		case 200:
    			if (resultCode == Activity.RESULT_OK) 
    			{
    				Uri contactData = data.getData();
    				String[] projection = { Phone.NUMBER };
    				
    				// Asks only for the Phone.NUMBER column of the picked row; moveToFirst places
    				// the cursor on that row before the value is read.
    				Cursor c =  getContentResolver().query(contactData, projection, null, null, null);
    				
    				c.moveToFirst();
    				
    				int column = c.getColumnIndex(Phone.NUMBER);
    				
    				String number = c.getString(column);
    				c.close();
    				
    				// A null number leaves the field unchanged; otherwise all whitespace is
    				// removed, so "12 34 5" becomes "12345".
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
        // Reuses the launching intent, so its extras are overwritten under the same keys with the
        // edited copy and the unchanged index.
        Intent data = this.getIntent();
		
		// Pack the data and set the result
		data.putExtra(Rule.keyword, this.rule);
		data.putExtra("RULE_INDEX", this.ruleIndex);
		
		// set new intent
		this.setResult(Activity.RESULT_OK, data);
    }
    
    
	/**
	 * Field and picker button are always switched together, so a number can't be picked while it
	 * can't be typed.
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
		// Stays -1 when no radio button is checked, and that -1 is what gets stored in phoneMode.
		int mode = -1;
		
		switch(this.modeGroup.getCheckedRadioButtonId())
		{
			case R.id.rule_call_any:
				mode = 0;
				
				break;
				
			case R.id.rule_call_special:
				mode = 1;
				
				break;
		}
		
		this.rule.phoneMode = mode;
		// The text is stored in either mode, so a number entered before switching to "any" stays
		// in the rule.
		this.rule.phoneNumber = this.senderField.getText().toString();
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
			case R.id.rule_call_select:
			{
				// Opens a picker limited to phone-number entries; its answer comes back to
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
		// Only the event for the newly checked button acts; the false event from the other button
		// being unchecked is ignored. Switching from any to special gives any/false, which is
		// skipped, then special/true, which enables the input.
		switch(buttonView.getId())
		{
			case R.id.rule_call_any:
				if(isChecked == true)
				{
					this.setInputEnabled(false);
				}
				
				break;
				
			case R.id.rule_call_special:
				if(isChecked == true)
				{
					this.setInputEnabled(true);
				}
				
				break;				
		}	
	}
}
