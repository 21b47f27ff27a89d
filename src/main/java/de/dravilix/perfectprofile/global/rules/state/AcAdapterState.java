package de.dravilix.perfectprofile.global.rules.state;

/**
 * AC adapter state: plugged while power is connected; differsFrom compares all three flags, so a
 * change in any one counts as a change.
 */
public class AcAdapterState extends RuleState {
	public boolean active;
	public boolean plugged;
	public boolean silent;
	
	public AcAdapterState() {
		this.active = false;
		this.silent = false;
		this.plugged = false;
	}
	
	/**
	 * The argument must be an AcAdapterState; any other type throws ClassCastException, and null
	 * throws NullPointerException.
	 */
	public boolean differsFrom(RuleState state) {
		AcAdapterState other = (AcAdapterState) state;
		return (this.active != other.active) || 
			   (this.plugged != other.plugged) || 
			   (this.silent != other.silent);
	}

}
