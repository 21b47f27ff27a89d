/*
 * Phone call state; differsFrom reports a change when active, enabled or the text, compared by
 * content, differs, and the text starts empty.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class PhoneCallState extends RuleState {
	public boolean active;
	public boolean enabled;
	public String text;
	
	public PhoneCallState() {
		this.active = false;
		this.enabled = false;
		this.text = "";
	}
	
	public boolean differsFrom(RuleState state) {
		PhoneCallState other = (PhoneCallState) state;
		return (this.active != other.active) || 
			   !(this.text.equals(other.text)) ||
			   (this.enabled != other.enabled);
	}

}
