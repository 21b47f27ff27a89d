/*
 * Velocity state in which speeds closer than 0.01 count as equal, while active and gpsAvailable
 * must match exactly.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class VelocityState extends RuleState {
	public boolean active;
	public float speed;
	public boolean gpsAvailable;
	
	public VelocityState() {
		this.active = false;
		this.speed = 0;
		this.gpsAvailable = false;
	}

	/**
	 * Copy Constructor
	 * @param from VelocityState to copy from
	 */
	public VelocityState(VelocityState from) {
		this.active = from.active;
		this.speed = from.speed;
		this.gpsAvailable = from.gpsAvailable;
	}

	public boolean differsFrom(RuleState state) {
		VelocityState other = (VelocityState) state;
		// The negated test makes a NaN speed always count as a change; 50.004 against 50.0 is
		// under 0.01 and no change, while 50.02 is a change.
		return (this.active != other.active) || 
			   !(Math.abs(this.speed - other.speed) < 0.01) ||
			   (this.gpsAvailable != other.gpsAvailable);
	}

}
