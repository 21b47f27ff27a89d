package de.dravilix.perfectprofile.global.rules.state;

/**
 * USB state: connected while a USB device is attached; compared field by field.
 */
public class UsbState extends RuleState {
	public boolean active;
	public boolean connected;

	public UsbState() {
		this.active = false;
		this.connected = false;
	}

	public boolean differsFrom(RuleState state) {
		UsbState other = (UsbState) state;
		return (this.active != other.active) || (this.connected != other.connected);
	}
}
