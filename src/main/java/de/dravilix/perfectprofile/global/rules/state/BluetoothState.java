/*
 * Bluetooth state compared on locked, enabled and label; the default is an empty label, disabled
 * and unlocked.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class BluetoothState extends RuleState {
	public String label;
	public boolean enabled;
	public boolean locked;
	
	public BluetoothState() {
		this.label = "";
		this.enabled = false;
		this.locked = false;
	}
	
	public boolean differsFrom(RuleState state) {
		BluetoothState other = (BluetoothState) state;
		// Labels compare by content, so equal strings held by different objects still match.
		return (this.locked != other.locked) || 
			   (this.enabled != other.enabled) ||
			   !(this.label.equals(other.label));
	}

}
