package de.dravilix.perfectprofile.adapters;

import java.io.Serializable;

/**
 * Helper Class that pairs a string label with an integer value
 */ 
public class LabeledValue implements Serializable {
	
	/** Display label */
	public String label = "";
	/** Associated value */
	public int	value = 0;
	
	/**
	 * Neither argument is checked, so a null label is stored as null in place of the "" default.
	 */
	public LabeledValue(String label, int value) {
		this.label = label;
		this.value = value;
	}
}
