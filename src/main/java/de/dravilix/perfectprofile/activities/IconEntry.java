/*
 * One choice in the icon list: value is compared with the selected icon id, iconRes is the image
 * drawn, and name is the label.
 */
package de.dravilix.perfectprofile.activities;

class IconEntry {

	final ActivityIconSelection selection;

	public int value;
	public int iconRes;
	public String name;

	public IconEntry(ActivityIconSelection activity, int value, int iconRes, String name) {
		this.selection = activity;

		this.value = -1;
		this.iconRes = -1;
		this.name = "";

		this.value = value;
		this.iconRes = iconRes;
		this.name = name;
	}

}
