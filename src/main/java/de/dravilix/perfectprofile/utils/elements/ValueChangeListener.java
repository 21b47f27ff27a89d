package de.dravilix.perfectprofile.utils.elements;

/**
 * Told of a new value, e.g. the colour picked in a ColorPickerView.
 */
public interface ValueChangeListener {
	void onValueChanged(int value);
}
