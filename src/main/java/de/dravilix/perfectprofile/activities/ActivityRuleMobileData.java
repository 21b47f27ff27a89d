/*
 * Edits the mobile data state stored in a RuleMobileData through a two-button radio group, with 0
 * for on and 1 for off. onCreate copies the incoming rule into editedRule and checks the matching
 * button. Back or home writes the checked button into mobileDataMode, returns the rule with the
 * received RULE_INDEX as RESULT_OK, and finishes, whether or not anything changed.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleMobileData;

public class ActivityRuleMobileData extends android.support.v7.app.AppCompatActivity {
	private final static String logTag=ActivityRuleMobileData.class.getSimpleName();
	
	private GlobalData globalData=null;

	/** Index of the edited rule. */
	private int ruleIndex=-1;

	/** Radiogroup of the status */
    private RadioGroup radioGroup=null;
        
    private RuleMobileData editedRule=null;
    private RuleMobileData originalRule=null;
    
    /** Access to the action bar */
    private android.support.v7.app.ActionBar actionBar=null;
	
    /**
	 * Return the edit result.
	 */
    private void returnResult() {
        // The caller gets its launching intent back with the rule added; ruleIndex is -1 if the
        // activity started without extras.
        Intent intent=getIntent();
		
		// put data into the intent to return it
		intent.putExtra(Rule.keyword, editedRule);
		intent.putExtra("RULE_INDEX", ruleIndex);

        setResult(Activity.RESULT_OK, intent);
    }
    
	/** Read UI elements into the selected rule. */
	public void readSelection() {
		int selectedMode=-1;
		
		// With neither button checked, mobileDataMode becomes -1.
		switch(radioGroup.getCheckedRadioButtonId()) {
			case R.id.rule_mobiledata_on: selectedMode=0; break;
			case R.id.rule_mobiledata_off: selectedMode=1; break;
		}

		// copy data from UI to model
		editedRule.mobileDataMode=selectedMode;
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
		// The result is set by returnResult before finish(), which this order requires.
		finish();
    }
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_mobiledata);
        globalData = (GlobalData)getApplicationContext();
        
        // setup UI item access
		radioGroup=(RadioGroup)findViewById(R.id.rule_mobiledata_state);
		
		// setup action bar features
		actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);                
        
		// read parameter intent to get informed about the content to load into the UI
		Bundle extras=getIntent().getExtras();
		// Without extras a new RuleMobileData is edited; with extras lacking RULE_INDEX, getInt
		// gives 0.
		if(extras!=null) {
			// one rule has been passed in
			originalRule=(RuleMobileData)extras.getSerializable(Rule.keyword);
			ruleIndex=extras.getInt("RULE_INDEX");
		} else {
			// nothing has been set, so create a new rule
			originalRule=new RuleMobileData();
		}
		// now copy <originalRule> to <editedRule> to be able to store the original rule
		editedRule=new RuleMobileData(originalRule);
		
		
		// apply the settings from the edited rule to the UI
		switch(editedRule.mobileDataMode) {
			// Values other than 0 and 1 check no button, which readSelection then turns into -1.
			case 0: 
				radioGroup.check(R.id.rule_mobiledata_on); 
				break;
			case 1: 
				radioGroup.check(R.id.rule_mobiledata_off);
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
            // Home is handled like back, so the rule is returned and the activity finished before
            // the super call.
            onBackPressed();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

}
