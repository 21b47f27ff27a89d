/*
 * Validates the profile name before saving. An empty or over-long name shows a short toast and
 * keeps the setup screen open; otherwise the result is handed back and the activity closes.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;

final class ProfileSaveListener implements DialogInterface.OnClickListener {
	final ActivityProfileSetup activity;
	ProfileSaveListener(ActivityProfileSetup activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//check, if profile name is empty
		if (activity.nameInput.getText().length() == 0) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_rulename), Toast.LENGTH_SHORT).show();
		} else if(activity.nameInput.length() > 50) {
			// A name of 51 characters or more lands here; exactly 50 is accepted.
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.profile_name_too_long), Toast.LENGTH_SHORT).show();
		} else {
			activity.finishWithResult();
			activity.finish();
		}
	}
}
