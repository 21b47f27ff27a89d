/*
 * Closes the rule collection activity when the dialog button is clicked, skipping the name check
 * and returnResult.
 */
package de.dravilix.perfectprofile.activities;

import android.content.DialogInterface;

final class RuleCollectionFinishListener implements DialogInterface.OnClickListener {
	final ActivityRuleCollection activity;
	RuleCollectionFinishListener(ActivityRuleCollection activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface alert, int button) {
		activity.finish();	
	}
}
