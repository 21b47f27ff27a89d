package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of a label and two flags; the label starts empty, never null.
 */
public class WifiState extends RuleState {
	public String label;
	public boolean enabled;
	public boolean locked;
	
	public WifiState() {
		this.label = "";
		this.enabled = false;
		this.locked = false;
	}
	
	public boolean differsFrom(RuleState ta) {
		WifiState tempTa = (WifiState) ta;
		return (this.locked != tempTa.locked) || 
			   (this.enabled != tempTa.enabled) ||
			   !(this.label.equals(tempTa.label));
	}

}
