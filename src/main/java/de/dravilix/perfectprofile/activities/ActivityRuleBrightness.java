/*
 * Edits a brightness rule: a lux threshold and whether it applies below it (mode 0) or above it
 * (mode 1). onCreate copies the rule from the intent, or a new one, into editedRule and fills the
 * radio group and lux field. Preset buttons overwrite the field with fixed values. A light-sensor
 * listener is registered in onResume and removed in onPause, so it is active only while the screen
 * is in the foreground. Back or home parses the form into editedRule and returns it with
 * RULE_INDEX.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleBrightness;

public class ActivityRuleBrightness extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
	private final static String TAG = ActivityRuleBrightness.class
			.getSimpleName();

	private GlobalData globalData = null;
	private int ruleIndex = -1;

	private EditText luxEdit = null;
	/**
	 * Not private, so other classes in this package can reach it.
	 */
	TextView currentLuxText = null;
	private Button moonlightButton = null;
	private Button darkInsideButton = null;
	private Button lightCloudyButton = null;
	private RadioButton aboveRadio = null;
	private RadioButton belowRadio = null;
	private RadioGroup levelRadioGroup = null;

	private RuleBrightness editedRule = null;
	private RuleBrightness originalRule = null;

	private android.support.v7.app.ActionBar actionBar = null;

	private SensorManager sensorManager = null;
	/**
	 * A new listener is created on every registerSensor call, that is, on every resume.
	 */
	private BrightnessSensorListener lightListener = null;

	/**
	 * Indicate that the activity is finished. Send all necessary information
	 * back to the caller.
	 */
	private void sendResult() {
		Intent intent = getIntent();
		intent.putExtra(Rule.keyword, editedRule);
		intent.putExtra("RULE_INDEX", ruleIndex);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Saves the current rule.
	 */
	public void saveRule() {
		try {
			// Empty or non-numeric text, or a number outside int range, throws and sets the level
			// to 0. Example: "abc" gives 0 and "" gives 0; "-5" parses to -5 and is kept.
			editedRule.level = Integer.parseInt(luxEdit.getText().toString());
		} catch (NumberFormatException e) {
			editedRule.level = 0;
		}

		// Get current mode: 0 = below, 1 = above.
		switch (levelRadioGroup.getCheckedRadioButtonId()) {
		case R.id.rule_brightness_level_below:
			editedRule.mode = 0;
			break;

		case R.id.rule_brightness_level_above:
			editedRule.mode = 1;
			break;
		}
	}

	private void registerSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Without a sensor service no listener is created; without a light sensor the listener is
		// created but never registered.
		if (sensorManager != null) {
			lightListener = new BrightnessSensorListener(this);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (sensor != null) {
				// one second = 1000 * 1000
				sensorManager.registerListener(lightListener, sensor,
						1000 * 1000);
			}
		}
	}

	private void unregisterSensor() {
		// lightListener is only set after sensorManager proved non-null, so the guard also avoids
		// calling a missing manager.
		if (lightListener != null) {
			sensorManager.unregisterListener(lightListener);
		}
	}

	@Override
	public void onBackPressed() {
		saveRule();
		sendResult();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rule_brightness_preset_moonlight:
			// Presets change only the text; the value enters the rule when saveRule parses it.
			luxEdit.setText("1");
			break;

		case R.id.rule_brightness_preset_dark_inside:
			luxEdit.setText("50");
			break;

		case R.id.rule_brightness_preset_light_cloudy:
			luxEdit.setText("100");
			break;
		default:
			break;
		}
	}

	/**
	 * onCreate Event. Create all GUI elements and determine in which mode the
	 * activity was started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_brightness);

		globalData = (GlobalData) getApplicationContext();

		// Get and activate all GUI elements.
		luxEdit = (EditText) findViewById(R.id.rule_brightness_level_lux);
		aboveRadio = (RadioButton) findViewById(R.id.rule_brightness_level_above);
		belowRadio = (RadioButton) findViewById(R.id.rule_brightness_level_below);
		levelRadioGroup = (RadioGroup) findViewById(R.id.rule_brightness_level_radio);
		moonlightButton = (Button) findViewById(R.id.rule_brightness_preset_moonlight);
		moonlightButton.setOnClickListener(this);
		darkInsideButton = (Button) findViewById(R.id.rule_brightness_preset_dark_inside);
		darkInsideButton.setOnClickListener(this);
		lightCloudyButton = (Button) findViewById(R.id.rule_brightness_preset_light_cloudy);
		lightCloudyButton.setOnClickListener(this);
		currentLuxText = (TextView) findViewById(R.id.rule_brightness_level_current);

		// Setup Action Bar.
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Determine, if we are in edit or add mode.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			originalRule = (RuleBrightness) extras
					.getSerializable(Rule.keyword);
			ruleIndex = extras.getInt("RULE_INDEX");
		} else {
			originalRule = new RuleBrightness();
		}
		editedRule = new RuleBrightness(originalRule);

		// Activate GUI elements.
		switch (editedRule.mode) {
		case 0:
			levelRadioGroup.check(R.id.rule_brightness_level_below);
			break;

		case 1:
			levelRadioGroup.check(R.id.rule_brightness_level_above);
			break;
		}

		// The level is shown as decimal text, which saveRule parses back.
		luxEdit.setText(Integer.toString(editedRule.level));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with registerSensor in onResume, so the light listener only receives readings
		// while the activity is resumed.
		unregisterSensor();
	}

	@Override
	public void onResume() {
		super.onResume();

		registerSensor();
	}
}
