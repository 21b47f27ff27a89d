package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of two flags, compared field by field.
 */
public class UsbState extends RuleState {
	public boolean active;
	public boolean silent;

	public UsbState() {
		this.active = false;
		this.silent = false;
	}

	public boolean differsFrom(RuleState left) {
		UsbState tempLeft = (UsbState) left;
		return (this.active != tempLeft.active) || (this.silent != tempLeft.silent);
	}
}
