package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of three flags; differsFrom compares all three, so a change in any one counts as a change.
 */
public class AcAdapterState extends RuleState {
	public boolean active;
	public boolean vibrate;
	public boolean silent;
	
	public AcAdapterState() {
		this.active = false;
		this.silent = false;
		this.vibrate = false;
	}
	
	/**
	 * The argument must be a AcAdapterState; any other type throws ClassCastException, and null
	 * throws NullPointerException.
	 */
	public boolean differsFrom(RuleState ta) {
		AcAdapterState tempTa = (AcAdapterState) ta;
		return (this.active != tempTa.active) || 
			   (this.vibrate != tempTa.vibrate) || 
			   (this.silent != tempTa.silent);
	}

}
