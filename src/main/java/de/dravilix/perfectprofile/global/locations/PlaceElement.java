package de.dravilix.perfectprofile.global.locations;

import android.content.Context;

import de.dravilix.perfectprofile.R;

import java.io.Serializable;

/**
 * One cell of a place. Only type 0 (mobile cell) is ever built.
 */
public class PlaceElement implements Serializable {
	
	public int type = -1;	
	public int cellId = 0;
	public int cellArea = -1;
	public int cellNetwork = -1;

	/**
	 * The parameters are, in order, cell id, area and network, whatever their names say.
	 */
	public PlaceElement(int minute, int hour, int day) {
		type = 0;
		cellId = minute;
		cellArea = hour;
		cellNetwork = day;
	}
	
	public PlaceElement(PlaceElement oldElement) {
		// The type is always set to 0 here, not taken from the source element.
		type = 0;
		cellId = oldElement.cellId;
		cellArea = oldElement.cellArea;
		cellNetwork = oldElement.cellNetwork;
	}
	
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
