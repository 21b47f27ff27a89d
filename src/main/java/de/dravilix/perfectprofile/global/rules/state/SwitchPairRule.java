package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of two flags; a change in either flag counts as a change.
 */
public class SwitchPairRule extends RuleState {
	public boolean active;
	public boolean enabled;
	
	public SwitchPairRule() {
		this.active = false;
		this.enabled = false;
	}
	
	public boolean differsFrom(RuleState ta) {
		SwitchPairRule tempTa = (SwitchPairRule) ta;
		return (this.active != tempTa.active) || 
			   (this.enabled != tempTa.enabled);
	}

}
