/*
 * Lets the user edit a time rule through two TimePickers for start and stop, seven weekday check
 * boxes and a mode group choosing an exact point in time (mode 0) or a range (mode 1). onCreate
 * loads the rule and list position from the intent extras, or a new default rule, fills the
 * widgets from a working copy and sets the 24-hour display from the system setting. Mode changes
 * enable or disable the stop picker and swap the start label, and any time change refreshes a hint
 * shown when a range ends on the next day. Back or Up runs applyInput, then returnResult with
 * RESULT_OK.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleTime;

public class ActivityRuleTime extends android.support.v7.app.AppCompatActivity implements CompoundButton.OnCheckedChangeListener, TimePicker.OnTimeChangedListener
{
	// Debugging
	private static final String TAG = ActivityRuleTime.class.getSimpleName();
	
	// Members
	private GlobalData appData = null;
	
	/**
	 * Stays -1 only without extras; with extras but no "RULE_INDEX" key, getInt sets it to 0. It
	 * is sent back unchanged.
	 */
	private int ruleIndex = -1; 
    private TimePicker startPicker = null;
    private TimePicker stopPicker = null;
    
    private CheckBox mondayBox = null;
    private CheckBox tuesdayBox = null;
    private CheckBox wednesdayBox = null;
    private CheckBox thursdayBox = null;
    private CheckBox fridayBox = null;
    private CheckBox saturdayBox = null;
    private CheckBox sundayBox = null;
    
    private RadioGroup modeGroup = null;
    private RadioButton exactButton = null;
    private RadioButton rangeButton = null;
    private TextView startLabel = null;
    private TextView daychangeLabel = null;
 
    private RuleTime rule = null;
    private RuleTime originalRule = null;

    private android.support.v7.app.ActionBar actionBar = null;
    
    
/* **********************************************************************************************
 * Activity Overrides
 * Constructs the Activity
 * **********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_time);
        
        // Access to Application
        this.appData = (GlobalData) this.getApplicationContext();

		// get current time format from system preferences
        boolean is24hFormat = DateFormat.is24HourFormat(this.getApplicationContext());
    	
        this.startPicker = (TimePicker) findViewById(R.id.rule_start_time);
        // The listener is attached before the rule's times are loaded, so setCurrentHour and
        // setCurrentMinute in onCreate already trigger onTimeChanged; the final
        // updateDaychangeLabel call recomputes the hint anyway.
        this.startPicker.setOnTimeChangedListener(this);
        // Only the display follows the system's 12/24-hour preference; getCurrentHour still
        // reports 0 to 23, which is what applyInput stores.
        this.startPicker.setIs24HourView(is24hFormat);
        
        this.stopPicker = (TimePicker) findViewById(R.id.rule_stop_time);
        this.stopPicker.setOnTimeChangedListener(this);
        this.stopPicker.setIs24HourView(is24hFormat);
        
        this.mondayBox = (CheckBox) findViewById(R.id.rule_monday);
        this.tuesdayBox = (CheckBox) findViewById(R.id.rule_tuesday);
        this.wednesdayBox = (CheckBox) findViewById(R.id.rule_wednesday);
        this.thursdayBox = (CheckBox) findViewById(R.id.rule_thursday);
        this.fridayBox = (CheckBox) findViewById(R.id.rule_friday);
        this.saturdayBox = (CheckBox) findViewById(R.id.rule_saturday);
        this.sundayBox = (CheckBox) findViewById(R.id.rule_sunday);
        
		this.modeGroup = (RadioGroup) findViewById(R.id.rule_time_mode);
		
		this.startLabel = (TextView) findViewById(R.id.rule_time_selection_label);
		this.daychangeLabel = (TextView) findViewById(R.id.rule_time_daychange);
		
		this.exactButton = (RadioButton) findViewById(R.id.rule_time_mode_exact);
		this.exactButton.setOnCheckedChangeListener(this);
		this.rangeButton = (RadioButton) findViewById(R.id.rule_time_mode_range);
		this.rangeButton.setOnCheckedChangeListener(this);
		
        // Get Action Bar and show the Up button in the action bar.
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        
        // Loading the Rule
        Bundle extras = this.getIntent().getExtras();
        
        if(extras != null) 
        {
            this.originalRule = (RuleTime) extras.getSerializable(Rule.keyword);
            this.ruleIndex = extras.getInt("RULE_INDEX");
        }
        else
        {
        	this.originalRule = new RuleTime();
        }
        
        // Always rework with second object of the rule
        this.rule = new RuleTime(this.originalRule);
        
        // Initalize User Interface
        this.startPicker.setCurrentHour(this.rule.startHour);
        this.startPicker.setCurrentMinute(this.rule.startMinute);
        
        this.stopPicker.setCurrentHour(this.rule.stopHour);
        this.stopPicker.setCurrentMinute(this.rule.stopMinute);
        
        // weekDays keeps Sunday at index 0 and Monday to Saturday at 1 to 6; applyInput writes
        // back with the same mapping.
        this.mondayBox.setChecked(this.rule.weekDays[1]);
        this.tuesdayBox.setChecked(this.rule.weekDays[2]);
        this.wednesdayBox.setChecked(this.rule.weekDays[3]);
        this.thursdayBox.setChecked(this.rule.weekDays[4]);
        this.fridayBox.setChecked(this.rule.weekDays[5]);
        this.saturdayBox.setChecked(this.rule.weekDays[6]);
        this.sundayBox.setChecked(this.rule.weekDays[0]);
      
        // mode 0 checks exact and disables the stop picker, mode 1 checks range and enables it;
        // any other value leaves both unchecked and the stop picker in its layout state.
        switch(this.rule.mode)
        {
        	case 0:
        		this.modeGroup.check(R.id.rule_time_mode_exact);
        		setStopTimeEnabled(false);
        		
        		break;
        		
        	case 1:
	        	this.modeGroup.check(R.id.rule_time_mode_range);
        		setStopTimeEnabled(true);
	        		
	        	break;
        }
        
        // Runs last so the hint reflects both loaded times and the checked mode.
        updateDaychangeLabel();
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
        Intent data = this.getIntent();
		
		// Pack the data and set the result
		data.putExtra(Rule.keyword, this.rule);
		data.putExtra("RULE_INDEX", this.ruleIndex);
		
		// set new intent
		this.setResult(Activity.RESULT_OK, data);
    }
	
    /**
     * Converts each picker to minutes since midnight and compares them. In range mode, start 22:00
     * gives 1320 and stop 06:00 gives 360; since 360 <= 1320 the next-day hint is shown. Equal
     * times also count as next day. In exact mode, or with no mode checked, the hint is cleared.
     */
    private void updateDaychangeLabel()
    {
    	if(this.modeGroup.getCheckedRadioButtonId() == R.id.rule_time_mode_range)
    	{
			// if stop time is before start time -> stop time is next day
    		int startPoint = this.startPicker.getCurrentHour()*60 + this.startPicker.getCurrentMinute();
			int stopPoint = this.stopPicker.getCurrentHour()*60 + this.stopPicker.getCurrentMinute();
    	
			if(stopPoint <= startPoint)
			{
				this.daychangeLabel.setText(this.getString(R.string.rule_time_daychange));
			}
			else
			{
				this.daychangeLabel.setText("");
			}
    	}
    	else
    	{
    		this.daychangeLabel.setText("");
    	}
    }
    
    /**
     * When enabled, the start label takes the range text and the hint is computed as in
     * updateDaychangeLabel without checking the mode; when disabled, the start label takes the
     * point text and the hint is cleared.
     */
    private void setStopTimeEnabled(boolean enabled)
	{
		this.stopPicker.setEnabled(enabled);
		
		if(enabled)
		{
			this.startLabel.setText(this.getString(R.string.rule_time_text_start));
			
			int startPoint = this.startPicker.getCurrentHour()*60 + this.startPicker.getCurrentMinute();
			int stopPoint = this.stopPicker.getCurrentHour()*60 + this.stopPicker.getCurrentMinute();
			
			if(stopPoint <= startPoint)
			{
				this.daychangeLabel.setText(this.getString(R.string.rule_time_daychange));
			}
			else
			{
				this.daychangeLabel.setText("");
			}		
		}
		else
		{
			this.startLabel.setText(this.getString(R.string.rule_time_text_start_point));
			this.daychangeLabel.setText("");
		}
	}
    
/* **********************************************************************************************
 * Rule specific methods
 * **********************************************************************************************/

	public void applyInput()
	{
		// Start value only; the switch always overwrites it, with -1 when neither button is
		// checked.
		int mode = 0;
		
		this.rule.startHour = this.startPicker.getCurrentHour();
		this.rule.startMinute = this.startPicker.getCurrentMinute();
		
		// The stop time is stored even in exact mode, where the picker is disabled but still holds
		// a value.
		this.rule.stopHour = this.stopPicker.getCurrentHour();
		this.rule.stopMinute = this.stopPicker.getCurrentMinute();
		
		this.rule.weekDays[1] = this.mondayBox.isChecked();
		this.rule.weekDays[2] = this.tuesdayBox.isChecked();
		this.rule.weekDays[3] = this.wednesdayBox.isChecked();
		this.rule.weekDays[4] = this.thursdayBox.isChecked();
		this.rule.weekDays[5] = this.fridayBox.isChecked();
		this.rule.weekDays[6] = this.saturdayBox.isChecked();
		this.rule.weekDays[0] = this.sundayBox.isChecked();
		
		switch(this.modeGroup.getCheckedRadioButtonId())
		{
 			case R.id.rule_time_mode_exact:
 				mode = 0;
 				
 				break;
 			
 			case R.id.rule_time_mode_range:
 				mode = 1;
 				
 				break;
 				
 			default:
 				mode = -1;
			
				break;
		}
		
		this.rule.mode = mode;
	}
	
	
/* **********************************************************************************************
 * Implemented Listeners
 * **********************************************************************************************/
	
	/*
	 * Listener for Change Events on Radio Buttons
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Both buttons react to check and uncheck events and agree: moving from exact to range
		// gives exact/false, so setStopTimeEnabled(true), and range/true, so
		// setStopTimeEnabled(true) again. One switch therefore calls it twice with the same value.
		switch(buttonView.getId())
		{
			case R.id.rule_time_mode_exact:
				this.setStopTimeEnabled(!isChecked);
				
				break;
				
			case R.id.rule_time_mode_range:
				this.setStopTimeEnabled(isChecked);
				
				break;				
		}	
	}
	

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		// Both pickers fall through to the same recomputation, since the hint depends on both
		// times.
		switch(view.getId())
		{
			case R.id.rule_start_time:				
			case R.id.rule_stop_time:
				this.updateDaychangeLabel();
				
				break;
		}
	}
}
