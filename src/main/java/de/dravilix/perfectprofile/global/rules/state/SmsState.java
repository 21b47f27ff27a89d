/*
 * SMS state holding two flags and a label, with no differsFrom of its own.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class SmsState extends RuleState {
	public boolean active;
	public boolean enabled;
	public String label;
	
	public SmsState() {
		this.active = false;
		this.enabled = false;
		this.label = "";
	}

}
