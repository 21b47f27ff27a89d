package de.dravilix.perfectprofile.global.rules.state;

/**
 * Result of Rule.evaluate: active when the rule matches, changed when the match flipped,
 * momentary for a rule that fires on an event and does not keep its collection active.
 */
public class RuleResult {
	public boolean active;
	public boolean changed;
	public boolean momentary;
	
	public RuleResult() {
		this.active = false;
		this.changed = false;
		this.momentary = false;
	}
}
