/*
 * Edits the headset state stored in a RuleHeadset with a two-button radio group: mode 0 for the in
 * button and 1 for the out button. onCreate copies the incoming rule to editedRule and checks the
 * matching button. Back or home reads the checked button into headsetMode, returns the rule and
 * the received RULE_INDEX with RESULT_OK, and finishes, even when nothing changed.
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
import de.dravilix.perfectprofile.global.rules.RuleHeadset;

public class ActivityRuleHeadset extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	private final static String logTag=ActivityRuleHeadset.class.getSimpleName();
	
	private GlobalData globalData=null;

	/** Index of the edited rule. */
	private int ruleIndex=-1;

	/** Radiogroup of the status */
    private RadioGroup radioGroup=null;
    
    private RuleHeadset editedRule=null;
    private RuleHeadset originalRule=null;
    
    /** Access to the action bar */
    private android.support.v7.app.ActionBar actionBar=null;
	
    /**
	 * Return the edit result.
	 */
    private void returnResult() {
        // Reusing the launching intent returns its extras alongside the rule; ruleIndex is -1 when
        // there were no extras.
        Intent intent=getIntent();
		
		// put data into the intent to return it
		intent.putExtra(Rule.keyword, editedRule);
		intent.putExtra("RULE_INDEX", ruleIndex);

        setResult(Activity.RESULT_OK, intent);
    }

	
	/** Read UI elements into the selected rule. */
	public void readSelection() {
		int selectedMode=-1;
		
		// Any other state, including no checked button, leaves the mode at -1.
		switch(radioGroup.getCheckedRadioButtonId()) {
			case R.id.rule_headset_in: selectedMode=0; break;
			case R.id.rule_headset_out: selectedMode=1; break;
		}

		// copy data from UI to model
		editedRule.headsetMode=selectedMode;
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
		// returnResult runs before finish() so the result is set in time.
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
        setContentView(R.layout.activity_rule_headset);
        globalData = (GlobalData)getApplicationContext();
        
        // setup UI item access
		radioGroup=(RadioGroup)findViewById(R.id.rule_headset_connectstate);
		
		// setup action bar features
		actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);                
        
		// read parameter intent to get informed about the content to load into the UI
		Bundle extras=getIntent().getExtras();
		if(extras!=null) {
			// one rule has been passed in
			originalRule=(RuleHeadset)extras.getSerializable(Rule.keyword);
			ruleIndex=extras.getInt("RULE_INDEX");
		} else {
			// nothing has been set, so create a new rule
			originalRule=new RuleHeadset();
		}
		// now copy <originalRule> to <editedRule> to be able to store the original rule
		editedRule=new RuleHeadset(originalRule);
		
		
		// apply the settings from the edited rule to the UI
		switch(editedRule.headsetMode) {
			// A headsetMode other than 0 or 1, such as -1 from an earlier unchecked group, leaves
			// both buttons unchecked.
			case 0: 
				radioGroup.check(R.id.rule_headset_in); 
				break;
			case 1: 
				radioGroup.check(R.id.rule_headset_out);
				break;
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
            // Home reuses the back path, which already sets the result and finishes the activity.
            onBackPressed();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

}
