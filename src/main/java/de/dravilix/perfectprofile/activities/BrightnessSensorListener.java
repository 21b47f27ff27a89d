/*
 * Shows live light sensor readings on the brightness rule screen by writing each new value into
 * the activity's current lux label.
 */
package de.dravilix.perfectprofile.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Light Sensor Listener
 *
 */
public class BrightnessSensorListener implements SensorEventListener {
	final ActivityRuleBrightness activity;
	public BrightnessSensorListener(ActivityRuleBrightness activity) {
		this.activity = activity;
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The label may not exist yet; the float reading is truncated, so 123.7 is shown as 123
		// Lux.
		if (activity.currentLuxText != null)
			activity.currentLuxText.setText(Integer.toString((int)event.values[0]) + " Lux");
	}
}
