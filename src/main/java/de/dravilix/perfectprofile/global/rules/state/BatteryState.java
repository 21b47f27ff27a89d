/*
 * Battery state; differsFrom counts a change in active, silent or level as a change.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class BatteryState extends RuleState {
	public boolean active;
	public boolean silent;
	public int level;
	
	public BatteryState() {
		this.active = false;
		this.silent = false;
		// Starting at -1 means the first stored non-negative level always differs from the
		// default.
		this.level = -1;
	}
	
	public boolean differsFrom(RuleState state) {
		BatteryState other = (BatteryState) state;
		return (this.active != other.active) || 
			   (this.silent != other.silent) ||
			   (this.level != other.level);
	}

}
