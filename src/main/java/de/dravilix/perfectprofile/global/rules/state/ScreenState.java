package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of two flags; a change in either flag counts as a change.
 */
public class ScreenState extends RuleState {
	public boolean active;
	public boolean enabled;
	
	public ScreenState() {
		this.active = false;
		this.enabled = false;
	}
	
	public boolean differsFrom(RuleState ta) {
		ScreenState tempTa = (ScreenState) ta;
		return (this.active != tempTa.active) || 
			   (this.enabled != tempTa.enabled);
	}

}
