package de.dravilix.perfectprofile.global.rules.state;

/**
 * Holds two flags and a label; this class defines no differsFrom.
 */
public class LabelledRule extends RuleState {
	public boolean active;
	public boolean enabled;
	public String label;
	
	public LabelledRule() {
		this.active = false;
		this.enabled = false;
		this.label = "";
	}

}
