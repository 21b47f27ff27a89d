package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of three flags, compared field by field in differsFrom.
 */
public class ThreeFlagRule extends RuleState {
	public boolean active;
	public boolean silent;
	public boolean vibrate;
	
	public ThreeFlagRule() {
		this.active = false;
		this.silent = false;
		this.vibrate = false;
	}
	
	public boolean differsFrom(RuleState ta) {
		ThreeFlagRule tempTa = (ThreeFlagRule) ta;
		return (this.active != tempTa.active) || 
			   (this.silent != tempTa.silent) ||
			   (this.vibrate != tempTa.vibrate);
	}

}
