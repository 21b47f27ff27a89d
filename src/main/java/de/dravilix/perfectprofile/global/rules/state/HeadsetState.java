package de.dravilix.perfectprofile.global.rules.state;

/**
 * Wired headset state: connected while a headset is plugged in; compared field by field in
 * differsFrom.
 */
public class HeadsetState extends RuleState {
	public boolean active;
	public boolean connected;
	public boolean vibrate;
	
	public HeadsetState() {
		this.active = false;
		this.connected = false;
		this.vibrate = false;
	}
	
	public boolean differsFrom(RuleState state) {
		HeadsetState other = (HeadsetState) state;
		return (this.active != other.active) || 
			   (this.connected != other.connected) ||
			   (this.vibrate != other.vibrate);
	}

}
