/*
 * Takes one light-sensor reading, unregisters the listener held in GlobalData as soon as a light
 * event arrives, and logs the lux value. A BrightnessState is built from the reading and compared
 * with the one stored in the shared monitor. Brightness rules are triggered only when the two
 * differ, and the monitor is updated first so that rules see the new reading.
 */
package de.dravilix.perfectprofile.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleBrightness;
import de.dravilix.perfectprofile.global.rules.state.BrightnessState;

public class BrightnessSensorListener implements SensorEventListener {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = BrightnessSensorListener.class.getSimpleName();

	private Context context = null;
    private int index = 0;
    private int lastValue = 0;
    private int[] samples = new int[5];
    
    
    public BrightnessSensorListener(Context ctx) {
    	context = ctx;
        for (int i=0; i<5; i++) {
            samples[i] = 0;
        }
    }


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT){
			GlobalData globalData = (GlobalData) context.getApplicationContext();
			// Unregistering on the first light event means each registration of the GlobalData
			// listener delivers a single reading to this method.
			globalData.sensorManager.unregisterListener(globalData.brightnessListener);
            // The float lux value is truncated toward zero, so 12.9 becomes 12.
            int brightnessValue = (int) sensorEvent.values[0];
            String message = String.format(globalData.getString(R.string.receiver_brightness), brightnessValue);
			globalData.logRuleEvent(tag, message, 100016);

			// speichere aktuellen Wert
			BrightnessState brightnessSensorState = new BrightnessState();
            brightnessSensorState.active = true;
			brightnessSensorState.count = brightnessValue;
			// Equal readings are skipped, so repeated identical samples do not run brightness
			// rules again.
			if (brightnessSensorState.differsFrom(globalData.monitor.brightnessState)) {
				globalData.monitor.brightnessState = brightnessSensorState;
				globalData.triggerRules(context, RuleBrightness.typeId, brightnessSensorState);
			}
		}
	}
	

}
