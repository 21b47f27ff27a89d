package de.dravilix.perfectprofile.global.rules.state;

/**
 * Airplane mode state: enabled while airplane mode is on; differsFrom reports a change when either
 * flag differs.
 */
public class AirplaneState extends RuleState {
	public boolean active;
	public boolean enabled;
	
	public AirplaneState() {
		this.active = false;
		this.enabled = false;
	}
	
	public boolean differsFrom(RuleState state) {
		AirplaneState other = (AirplaneState) state;
		return (this.active != other.active) || 
			   (this.enabled != other.enabled);
	}

}
