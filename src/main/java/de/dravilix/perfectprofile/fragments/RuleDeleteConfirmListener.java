/*
 * Handles the positive button of the delete confirmation dialog: it removes the rule at the
 * owner's pendingDeleteIndex, then refreshes the list, recomputes the rule flags and starts the
 * monitor service if any flag is set.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;

final class RuleDeleteConfirmListener implements DialogInterface.OnClickListener {

	final RulesFragment	owner;


	RuleDeleteConfirmListener(RulesFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// -1 means nothing is pending. The index is reset after the removal, so a second click
		// cannot remove another rule.
		if (owner.pendingDeleteIndex > -1) {
			
			// Remove the rule from the list.
			owner.app.rules.remove(owner.pendingDeleteIndex);
			
			// Tell the list adapter that the list has changed.
			owner.refreshRules();

			// Refresh the rule flags and start the monitor service if needed.
			owner.app.updateRuleFlags();
			if (owner.app.placeActive || owner.app.cellRuleActive || owner.app.brightnessRuleActive || owner.app.velocityRuleActive) {	
				owner.app.startMonitorService();
			}
			
			// Reset the pending delete position.
			owner.pendingDeleteIndex = -1;
		}

	}

}
