package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of two flags, compared field by field.
 */
public class ToggleRule extends RuleState {
	public boolean active;
	public boolean silent;

	public ToggleRule() {
		this.active = false;
		this.silent = false;
	}

	public boolean differsFrom(RuleState left) {
		ToggleRule tempLeft = (ToggleRule) left;
		return (this.active != tempLeft.active) || (this.silent != tempLeft.silent);
	}
}
