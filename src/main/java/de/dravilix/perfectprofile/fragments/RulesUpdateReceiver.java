/*
 * Passes broadcasts with the action "RULES_UPDATE" to the owning RulesFragment, which then sorts,
 * redisplays and reschedules its rules; any other action is ignored.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RulesUpdateReceiver extends BroadcastReceiver {

	final RulesFragment owner;


	RulesUpdateReceiver(RulesFragment owner) {
		this.owner = owner;
	}

	/** Refresh the rule list when a rules update is broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("RULES_UPDATE")) {
			owner.refreshRules();
		}

	}

}
