package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of a flag and a count; the count starts at 0.
 */
public class BrightnessState extends RuleState {
	public boolean active;
	public int count;
	
	public BrightnessState() {
		this.active = false;
		this.count = 0;
	}
	
	public boolean differsFrom(RuleState ta) {
		BrightnessState tempTa = (BrightnessState) ta;
		return (this.active != tempTa.active) || 
			   (this.count != tempTa.count);
	}

}
