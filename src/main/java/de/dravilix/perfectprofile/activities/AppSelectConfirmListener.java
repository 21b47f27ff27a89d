/*
 * Collects the package names of every entry in the activity's appList whose selected flag is set.
 * It returns them to the caller as an ArrayList extra on the activity's own intent with RESULT_OK,
 * then closes the activity.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;
import android.content.Intent;

import de.dravilix.perfectprofile.utils.elements.AppInfo;

import java.util.ArrayList;

final class AppSelectConfirmListener implements DialogInterface.OnClickListener {
	final ActivitySelectApps activity;
	AppSelectConfirmListener(ActivitySelectApps activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Setup the apps and go back to parent activity
		ArrayList<String> selectedApps = new ArrayList<String>();

		for(int i = 0; i < activity.appList.size();i++) {
			AppInfo app = (AppInfo) activity.appList.get(i);
			if(app.selected == true) {
				selectedApps.add(app.getPackageName());
			}
		}

		//Return intent
		Intent returnIntent= activity.getIntent();
		// Callers read the list under the key EXTRA_APPS_LIST; an empty list is still returned
		// when nothing is selected.
		returnIntent.putExtra("EXTRA_APPS_LIST", selectedApps);
		activity.setResult(activity.RESULT_OK, returnIntent);
		activity.finish();
	}
}
