/*
 * Applies the screen brightness passed in the EXTRA_BRIGHTNESS_FLOAT extra to this activity's own
 * window, using 0.0 when the extra is absent. After that it posts message 1 with a one-second
 * delay to a DummyBrightnessHandler that holds this activity.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class ActivityDummyBrightness extends Activity {

    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize handler
        handler = new DummyBrightnessHandler(this);

        // Extract intent
        Intent intent = getIntent();
        float brightness = intent.getFloatExtra("EXTRA_BRIGHTNESS_FLOAT", 0.0F);

        // Create layout parameters that set brightness
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // screenBrightness is a per-window override, so it applies while this activity's window is
        // shown.
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);

        // Send delayed message to the handler
        Message msg = handler.obtainMessage(1);
        // The message is sent only after the window attributes have been applied.
        handler.sendMessageDelayed(msg, 1000L);
    }
}
