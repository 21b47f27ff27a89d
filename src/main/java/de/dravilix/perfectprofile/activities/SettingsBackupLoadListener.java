/*
 * Loads a backup from the activity's selectedPath into globalData and reports success or failure
 * with a long toast. selectedPath is cleared afterwards.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;

import java.util.ArrayList;

final class SettingsBackupLoadListener implements DialogInterface.OnClickListener {
	final ActivitySettings activity;
	SettingsBackupLoadListener(ActivitySettings activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// All four collections are cleared before loading; a failed load puts back what they held.
		ArrayList profiles = new ArrayList(activity.globalData.profiles);
		ArrayList rules = new ArrayList(activity.globalData.rules);
		ArrayList places = new ArrayList(activity.globalData.places);
		ArrayList widgetMappings = new ArrayList(activity.globalData.widgetMappings);
		activity.globalData.profiles.clear();
		activity.globalData.rules.clear();
		activity.globalData.places.clear();
		activity.globalData.widgetMappings.clear();
		
		boolean success = activity.globalData.loadData(activity.selectedPath, true);
		String result = activity.getString(R.string.settings_backup_load_success);
		
		if(!success) {
			// A partial load may have added items, so each list is cleared again before its saved
			// contents are put back.
			result = activity.getString(R.string.settings_backup_load_error);
			activity.globalData.profiles.clear();
			activity.globalData.profiles.addAll(profiles);
			activity.globalData.rules.clear();
			activity.globalData.rules.addAll(rules);
			activity.globalData.places.clear();
			activity.globalData.places.addAll(places);
			activity.globalData.widgetMappings.clear();
			activity.globalData.widgetMappings.addAll(widgetMappings);
		}

		Toast.makeText(activity.getApplicationContext(), result, Toast.LENGTH_LONG).show();
		
		// Cleared after both success and failure.
		activity.selectedPath = "";
	}
}
