package de.dravilix.perfectprofile.global.rules.state;

/**
 * Bundles three booleans
 *
 */
public class FlagTriple {
	public boolean active;
	public boolean silent;
	public boolean vibrate;
	
	public FlagTriple() {
		this.active = false;
		this.silent = false;
		this.vibrate = false;
	}
}
