/*
 * Edits the dock state stored in a RuleDock, using one radio group with four buttons. onCreate
 * copies the incoming rule into editedRule and checks the button that matches its dockMode. Back
 * or the home button calls readSelection to turn the checked button into a mode number.
 * returnResult then puts the rule and the received RULE_INDEX into the launching intent with
 * RESULT_OK before the activity finishes. The result is sent even when nothing was changed.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleDock;

public class ActivityRuleDock extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	private final static String logTag=ActivityRuleDock.class.getSimpleName();
	
	private GlobalData globalData=null;

	/** Index of the edited rule. */
	private int ruleIndex=-1;

	/** Radiogroup of the status */
    private RadioGroup radioGroup=null;
    
    /** Radiobutton of the status in-dock */
    private RadioButton inDockButton=null;

    /** Radiobutton of the status out-of-dock */
    private RadioButton outDockButton=null;
    
    /** Radiobutton of the status in-car-dock */
    private RadioButton inCarButton=null;
    
    /** Radiobutton of the status in-desk-dock */
    private RadioButton inDeskButton=null;
     
    private RuleDock editedRule=null;
    private RuleDock originalRule=null;
    
    /** Access to the action bar */
    private android.support.v7.app.ActionBar actionBar=null;
	
    /**
	 * Return the edit result.
	 */
    private void returnResult() {
        // The launching intent is reused, so the caller's extras come back as well; ruleIndex is
        // -1 when the activity was started without extras.
        Intent intent=getIntent();
		
		// put data into the intent to return it
		intent.putExtra(Rule.keyword, editedRule);
		intent.putExtra("RULE_INDEX", ruleIndex);

        setResult(Activity.RESULT_OK, intent);
    }

	
	/** Read UI elements into the selected rule. */
	public void readSelection() {
		int selectedMode=-1;
		
		// Modes are 0 in dock, 1 out of dock, 2 car dock and 3 desk dock, matching the switch in
		// onCreate. If no button is checked, the mode becomes -1.
		switch(radioGroup.getCheckedRadioButtonId()) {
		case R.id.rule_dock_in: selectedMode=0; break;
		case R.id.rule_dock_in_car: selectedMode=2; break;
		case R.id.rule_dock_in_desk: selectedMode=3; break;
		case R.id.rule_dock_out: selectedMode=1; break;
		}

		// copy data from UI to model
		editedRule.dockMode=selectedMode;
	}
	
	
	/**
     * Handle the back button in this activity.
     */
    @Override
    public void onBackPressed() {
		// write back the data
    	readSelection();
    	
    	// return result to calling procedure
    	returnResult();
		// returnResult has to run before finish() so the caller receives the rule.
		finish();
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	

	/**
	 * Called when the activity is first created.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_dock);
        globalData = (GlobalData)getApplicationContext();
        
        // setup UI item access
		radioGroup=(RadioGroup)findViewById(R.id.rule_dock_status);
		inDockButton=(RadioButton)findViewById(R.id.rule_dock_in);
		outDockButton=(RadioButton)findViewById(R.id.rule_dock_out);
		inCarButton=(RadioButton)findViewById(R.id.rule_dock_in_car);
		inDeskButton=(RadioButton)findViewById(R.id.rule_dock_in_desk);
		
		// setup the event handlers
		inDockButton.setOnCheckedChangeListener(this);
		outDockButton.setOnCheckedChangeListener(this);
		inCarButton.setOnCheckedChangeListener(this);
		inDeskButton.setOnCheckedChangeListener(this);
        
		
		// setup action bar features
		actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);                
        
		// read parameter intent to get informed about the content to load into the UI
		Bundle extras=getIntent().getExtras();
		// Without extras, a new RuleDock is edited and ruleIndex stays -1. With extras but no
		// RULE_INDEX key, getInt yields 0.
		if(extras!=null) {
			// one rule has been passed in
			originalRule=(RuleDock)extras.getSerializable(Rule.keyword);
			ruleIndex=extras.getInt("RULE_INDEX");
		} else {
			// nothing has been set, so create a new rule
			originalRule=new RuleDock();
		}
		// now copy <originalRule> to <editedRule> to be able to store the original rule
		editedRule=new RuleDock(originalRule);
		
		
		// apply the settings from the edited rule to the UI
		switch(editedRule.dockMode) {
		// A dockMode outside 0 to 3 leaves no button checked, so readSelection would store -1 on
		// back.
		case 0: radioGroup.check(R.id.rule_dock_in); break;
		case 1: radioGroup.check(R.id.rule_dock_out); break;
		case 2: radioGroup.check(R.id.rule_dock_in_car); break;
		case 3: radioGroup.check(R.id.rule_dock_in_desk); break;
		}
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            // Home takes the same path as back. onBackPressed already finishes, so the super call
            // below only supplies the return value.
            onBackPressed();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

}
