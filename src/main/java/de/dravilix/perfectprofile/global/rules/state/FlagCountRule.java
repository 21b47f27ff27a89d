package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of a flag and a count; the count starts at 0.
 */
public class FlagCountRule extends RuleState {
	public boolean active;
	public int count;
	
	public FlagCountRule() {
		this.active = false;
		this.count = 0;
	}
	
	public boolean differsFrom(RuleState ta) {
		FlagCountRule tempTa = (FlagCountRule) ta;
		return (this.active != tempTa.active) || 
			   (this.count != tempTa.count);
	}

}
