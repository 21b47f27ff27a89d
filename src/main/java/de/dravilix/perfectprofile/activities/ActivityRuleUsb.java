/*
 * Lets the user edit a USB rule through one radio group mapped onto RuleUsb.mode, with 0 for
 * rule_usb_in and 1 for rule_usb_out. onCreate takes the rule and its list position from the
 * launching intent's extras, or a new default rule without extras, and edits a copy. Back or Up
 * runs applyInput and then returnResult, returning the copy and the unchanged index with RESULT_OK
 * before finishing.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleUsb;

public class ActivityRuleUsb extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
	// Debugging
	private static final String TAG = ActivityRuleUsb.class.getSimpleName();
	
	// Members
	private GlobalData appData = null;
	
	/**
	 * Stays -1 only when there are no extras; with extras but no "RULE_INDEX" key, getInt yields
	 * 0. It is passed back unchanged.
	 */
	private int ruleIndex = -1; 
    private RadioGroup connectGroup = null;
    private RuleUsb rule = null;
    /**
     * Source of the working copy only, so edits on this screen leave it as received.
     */
    private RuleUsb originalRule = null;
    private android.support.v7.app.ActionBar actionBar = null;
    
    
/* **********************************************************************************************
 * Activity Overrides
 * Constructs the Activity
 * **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_usb);
        
        // Access to Application
        this.appData = (GlobalData) this.getApplicationContext();
        
        this.connectGroup = (RadioGroup) findViewById(R.id.rule_usb_connectstate);
        
        // Get Action Bar and show the Up button in the action bar.
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        
        // Loading the Rule
        Bundle extras = this.getIntent().getExtras();
        
        // With no extras a fresh default rule is edited and the index keeps -1.
        if(extras != null) 
        {
            this.originalRule = (RuleUsb) extras.getSerializable(Rule.keyword);
            this.ruleIndex = extras.getInt("RULE_INDEX");
        }
        else
        {
        	this.originalRule = new RuleUsb();
        }
        
        // Always rework with second object of the rule
        this.rule = new RuleUsb(this.originalRule);
        
        // Initalize User Interface
        switch(this.rule.mode)
        {
        	// Any mode other than 0 or 1 leaves the group with nothing checked, and applyInput
        	// then stores -1 unless the user picks a button.
        	case 0:
        		this.connectGroup.check(R.id.rule_usb_in);
        		
        		break;
        				
			case 1:
	        	this.connectGroup.check(R.id.rule_usb_out);
	
	        	break;
        }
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
	            // Up is routed through onBackPressed so it saves the same way as the back key.
	            onBackPressed();
	
	            break;
        }

        return super.onOptionsItemSelected(item);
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
        // Reuses the launching intent, so the incoming rule under Rule.keyword is replaced by the
        // edited copy.
        Intent data = this.getIntent();
		
		// Pack the data and set the result
		data.putExtra(Rule.keyword, this.rule);
		data.putExtra("RULE_INDEX", this.ruleIndex);
		
		// set new intent
		this.setResult(Activity.RESULT_OK, data);
    }
    
	
/* **********************************************************************************************
 * Rule specified methods
 * **********************************************************************************************/
	
	public void applyInput()
	{
		// -1 is what gets stored when no button is checked.
		int mode = -1;
		
		switch(this.connectGroup.getCheckedRadioButtonId())
		{
			case R.id.rule_usb_in:
				mode = 0;
				
				break;
				
			case R.id.rule_usb_out:
				mode = 1;
				
				break;
		}
		
		// Only mode is copied from the screen; the rest of the working copy keeps the values it
		// was built with.
		this.rule.mode = mode;
	}
	
/* **********************************************************************************************
 * Implemented Listeners
 * **********************************************************************************************/

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		
	}
}
