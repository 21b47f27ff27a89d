/*
 * Confirms the location setup dialog only if the name field holds 1 to 50 characters. Otherwise a
 * toast names the problem and the activity stays open. Valid input is handed back through
 * returnResult before the activity finishes.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;

final class LocationSetupSaveListener implements DialogInterface.OnClickListener {

	final ActivityLocationSetup activity;

	/**
	 * Constructor for a listener that handles the confirmation of the dialog.
	 *
	 * @param activity Activity
	 */
	LocationSetupSaveListener(ActivityLocationSetup activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(activity.nameEdit.getText().length() == 0) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_rulename), Toast.LENGTH_SHORT).show();
		}
		else if(activity.nameEdit.length() > 50) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.rule_name_too_long), Toast.LENGTH_SHORT).show();
		}
		else {
			activity.returnResult();
			activity.finish();
		}
	}

}
