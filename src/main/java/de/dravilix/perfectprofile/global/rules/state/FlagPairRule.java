package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of two flags; a change in either flag counts as a change.
 */
public class FlagPairRule extends RuleState {
	public boolean active;
	public boolean silent;
	
	public FlagPairRule() {
		this.active = false;
		this.silent = false;
	}
	
	public boolean differsFrom(RuleState ta) {
		FlagPairRule tempTa = (FlagPairRule) ta;
		return (this.active != tempTa.active) || 
			   (this.silent != tempTa.silent);
	}

}
