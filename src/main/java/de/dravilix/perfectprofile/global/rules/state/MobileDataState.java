package de.dravilix.perfectprofile.global.rules.state;

/**
 * Mobile data state: enabled while mobile data is on; a change in either flag counts as a change.
 */
public class MobileDataState extends RuleState {
	public boolean active;
	public boolean enabled;
	
	public MobileDataState() {
		this.active = false;
		this.enabled = false;
	}
	
	public boolean differsFrom(RuleState state) {
		MobileDataState other = (MobileDataState) state;
		return (this.active != other.active) || 
			   (this.enabled != other.enabled);
	}

}
