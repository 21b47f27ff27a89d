package de.dravilix.perfectprofile.global.rules.state;

/**
 * State of three flags, compared field by field in differsFrom.
 */
public class HeadsetState extends RuleState {
	public boolean active;
	public boolean silent;
	public boolean vibrate;
	
	public HeadsetState() {
		this.active = false;
		this.silent = false;
		this.vibrate = false;
	}
	
	public boolean differsFrom(RuleState ta) {
		HeadsetState tempTa = (HeadsetState) ta;
		return (this.active != tempTa.active) || 
			   (this.silent != tempTa.silent) ||
			   (this.vibrate != tempTa.vibrate);
	}

}
