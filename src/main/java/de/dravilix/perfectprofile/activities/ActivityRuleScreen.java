/*
 * Lets the user edit a screen rule through a single radio group mapped onto RuleScreen.mode.
 * onCreate takes the rule and its list position from the launching intent's extras, or a new
 * default rule when there are none, and works on a copy. Back or Up then runs applyInput and
 * returnResult, sending the copy and the unchanged index back with RESULT_OK before the activity
 * finishes.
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
import de.dravilix.perfectprofile.global.rules.RuleScreen;

public class ActivityRuleScreen extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
	// Debugging
	private static final String TAG = ActivityRuleScreen.class.getSimpleName();
	
	// Members
	private GlobalData appData = null;
	
	/**
	 * Stays -1 only without extras; with extras but no "RULE_INDEX" key, getInt makes it 0. It is
	 * returned unchanged.
	 */
	private int ruleIndex = -1; 
    private RadioGroup modeGroup = null;
    private RuleScreen rule = null;
    /**
     * Only used to build the working copy, so edits on this screen never touch the received
     * object.
     */
    private RuleScreen originalRule = null;
    private android.support.v7.app.ActionBar actionBar = null;
    
    
/* **********************************************************************************************
 * Activity Overrides
 * Constructs the Activity
 * **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_screen);
        
        // Access to Application
        this.appData = (GlobalData) this.getApplicationContext();
        
        this.modeGroup = (RadioGroup) findViewById(R.id.rule_screen_state);
        
        // Get Action Bar and show the Up button in the action bar.
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        
        // Loading the Rule
        Bundle extras = this.getIntent().getExtras();

        // Without extras the screen edits a fresh default rule, and the index stays -1.
        if(extras != null) 
        {
            this.originalRule = (RuleScreen) extras.getSerializable(Rule.keyword);
            this.ruleIndex = extras.getInt("RULE_INDEX");
        }
        else
        {
        	this.originalRule = new RuleScreen();
        }
        
        // Always rework with second object of the rule
        this.rule = new RuleScreen(this.originalRule);
        
        // Initalize User Interface
        switch(this.rule.mode)
        {
	        // mode 0 checks rule_screen_on and 1 checks rule_screen_off; any other value leaves
	        // the group empty, and applyInput then stores -1 unless the user picks a button.
	        case 0:
	        	this.modeGroup.check(R.id.rule_screen_on);
	        		
	        	break;
	        	
	        case 1:
	        	this.modeGroup.check(R.id.rule_screen_off);
	        		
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
	            // Up is routed through onBackPressed so it saves exactly like the back key.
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
        // The launching intent is reused, so the incoming rule under Rule.keyword is overwritten
        // by the edited copy.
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
		// -1 is kept and stored when neither button is checked, for example when the rule arrived
		// with a mode other than 0 or 1 and the user changed nothing.
		int mode = -1;
		
		switch(this.modeGroup.getCheckedRadioButtonId())
		{
			case R.id.rule_screen_on:
				mode = 0;
				
				break;
				
			case R.id.rule_screen_off:
				mode = 1;
				
				break;
		}
		
		// Only mode is written back; every other field of the copy keeps the value it was built
		// with.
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
