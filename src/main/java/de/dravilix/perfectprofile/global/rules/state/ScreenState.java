/*
 * Screen state with two flags, both starting false; a change in either one makes differsFrom
 * return true.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class ScreenState extends RuleState {
	public boolean active;
	public boolean enabled;
	
	public ScreenState() {
		this.active = false;
		this.enabled = false;
	}
	
	public boolean differsFrom(RuleState state) {
		ScreenState other = (ScreenState) state;
		return (this.active != other.active) || 
			   (this.enabled != other.enabled);
	}

}
