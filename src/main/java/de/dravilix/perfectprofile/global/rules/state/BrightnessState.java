/*
 * Brightness state whose differsFrom reports a change when active or count differs; count starts
 * at zero.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class BrightnessState extends RuleState {
	public boolean active;
	public int count;
	
	public BrightnessState() {
		this.active = false;
		this.count = 0;
	}
	
	public boolean differsFrom(RuleState state) {
		BrightnessState other = (BrightnessState) state;
		return (this.active != other.active) || 
			   (this.count != other.count);
	}

}
