/*
 * Handles the negative button of the delete confirmation dialog by doing nothing, so no rule is
 * removed and the list stays unchanged.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.DialogInterface;

final class RuleDeleteCancelListener implements DialogInterface.OnClickListener {

	final RulesFragment owner;

	RuleDeleteCancelListener(RulesFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* Just go on and do nothing. */
	}

}
