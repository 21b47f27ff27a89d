/*
 * Holds one part of a place: type 0 is a mobile cell identified by cellId, cellArea and
 * cellNetwork, and describe turns an element into a display label.
 */
package de.dravilix.perfectprofile.global.locations;

import android.content.Context;

import de.dravilix.perfectprofile.R;

import java.io.Serializable;

public class PlaceElement implements Serializable {
	
	public int type = -1;	
	public int cellId = 0;
	public int cellArea = -1;
	public int cellNetwork = -1;

	public PlaceElement(int cellId, int cellArea, int cellNetwork) {
		type = 0;
		this.cellId = cellId;
		this.cellArea = cellArea;
		this.cellNetwork = cellNetwork;
	}
	
	public PlaceElement(PlaceElement oldElement) {
		type = 0;
		cellId = oldElement.cellId;
		cellArea = oldElement.cellArea;
		cellNetwork = oldElement.cellNetwork;
	}
	
	/**
	 * Returns an empty string for any type other than 0 or 1; only the cell label carries a
	 * number, the cell id appended after a space.
	 */
	public String describe(Context context) {
		String result = "";
		
		switch(type) {
		case 0: /* Mobilfunkzelle */
			result = context.getString(R.string.location_place_cell) + " " + Integer.toString(cellId);
			break;
		case 1: /* GPS */
			result = context.getString(R.string.location_place_gps);
			break;
		}

		return result;
	}

}
