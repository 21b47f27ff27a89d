/*
 * Boot-completed state with no differsFrom of its own; enabled starts true.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class BootCompletedState extends RuleState {
	public boolean active;
	public boolean enabled;
	
	public BootCompletedState() {
		this.active = false;
		this.enabled = true;
	}

}
