/*
 * Dock state set up by field initialisers, inactive with index -1; both fields take part in
 * differsFrom.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class DockState extends RuleState {
	public boolean active = false;
	public int index = -1;

	public boolean differsFrom(RuleState state) {
		DockState other = (DockState) state;
		return (this.active != other.active) || (this.index != other.index);
	}
}
