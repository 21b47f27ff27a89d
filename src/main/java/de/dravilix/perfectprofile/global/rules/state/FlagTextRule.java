package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of two flags and a text; the text starts empty, never null.
 */
public class FlagTextRule extends RuleState {
	public boolean active;
	public boolean enabled;
	public String text;
	
	public FlagTextRule() {
		this.active = false;
		this.enabled = false;
		this.text = "";
	}
	
	/**
	 * This text must not be null, since equals is called on it.
	 */
	public boolean differsFrom(RuleState ta) {
		FlagTextRule tempTa = (FlagTextRule) ta;
		return (this.active != tempTa.active) || 
			   !(this.text.equals(tempTa.text)) ||
			   (this.enabled != tempTa.enabled);
	}

}
