package de.dravilix.perfectprofile.activities;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that closes the activity when it receives message code 1.
 */
class DummyBrightnessHandler extends Handler {

	final ActivityDummyBrightness activity;

	DummyBrightnessHandler(ActivityDummyBrightness activity) {
		this.activity = activity;
	}

	/**
	 * Receive messages from this activity's main loop and
	 * process them accordingly.
	 *
	 * @param msg Incoming message.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Any other message code is passed on without closing the activity.
		if(msg.what == 1) activity.finish();

		super.handleMessage(msg);
	}

}
