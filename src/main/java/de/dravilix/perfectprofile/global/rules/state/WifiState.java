/*
 * Wi-Fi state compared on locked, enabled and label; it starts unlocked, disabled and with an
 * empty label.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class WifiState extends RuleState {
	public String label;
	public boolean enabled;
	public boolean locked;
	
	public WifiState() {
		this.label = "";
		this.enabled = false;
		this.locked = false;
	}
	
	public boolean differsFrom(RuleState state) {
		WifiState other = (WifiState) state;
		// Labels compare by content; a label set to null would make this call throw.
		return (this.locked != other.locked) || 
			   (this.enabled != other.enabled) ||
			   !(this.label.equals(other.label));
	}

}
