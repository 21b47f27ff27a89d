/*
 * Forwards broadcasts whose action is "PROTOCOL_UPDATE" to the owning ProtocolFragment, which then
 * refreshes its protocol list; broadcasts with any other action are ignored.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProtocolUpdateReceiver extends BroadcastReceiver {

	final ProtocolFragment	owner;

	
	ProtocolUpdateReceiver(ProtocolFragment owner) {
		this.owner = owner;
	}

	/** Refresh the protocol list when a protocol update is broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("PROTOCOL_UPDATE")) {
			owner.refreshProtocolList();
		}
		
	}

}
