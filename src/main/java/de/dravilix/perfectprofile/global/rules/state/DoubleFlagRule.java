package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of two flags; differsFrom reports a change when either flag differs.
 */
public class DoubleFlagRule extends RuleState {
	public boolean active;
	public boolean silent;
	
	public DoubleFlagRule() {
		this.active = false;
		this.silent = false;
	}
	
	public boolean differsFrom(RuleState ta) {
		DoubleFlagRule tempTa = (DoubleFlagRule) ta;
		return (this.active != tempTa.active) || 
			   (this.silent != tempTa.silent);
	}

}
