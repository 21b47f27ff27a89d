/*
 * Checks the rule name before saving. An empty name or one longer than 50 characters shows a toast
 * and leaves the screen open; otherwise returnResult runs and the activity finishes.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;

final class RuleSaveListener implements DialogInterface.OnClickListener {
	final ActivityRuleCollection activity;
	RuleSaveListener(ActivityRuleCollection activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(activity.nameEdit.getText().length() == 0) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_rulename), Toast.LENGTH_SHORT).show();
		} else if(activity.nameEdit.length() > 50) {
			// Reached for names of 51 characters or more.
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.rule_name_too_long), Toast.LENGTH_SHORT).show();
		} else {
			activity.returnResult();
			activity.finish();
		}
	}
}
