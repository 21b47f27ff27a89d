/*
 * Models a named location as a list of mobile cell elements and persists it as text lines. writeTo
 * emits one name line followed by one line per element, each prefixed with the keyword and id.
 * readFrom consumes one tokenized line per call and accepts only lines carrying this object's id,
 * so id must be set before loading. matchesCurrent asks ThemeUtils for the current cell and
 * reports whether any element equals it, while addElement, copyFrom and differs maintain and
 * compare the element list.
 */
package de.dravilix.perfectprofile.global.locations;

import android.content.Context;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.state.CellState;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class Place implements Serializable, Comparable {
	private static final String tag = Place.class.getSimpleName();
	/**
	 * First token of every persisted line; readFrom ignores lines that start with anything else.
	 */
	public static String keyword = "location";
	public String name = "Default";
	/**
	 * Ties persisted lines to this place; the String constructor sets -1 and copyFrom takes the
	 * other's value.
	 */
	public int id = 0;
	/**
	 * Holds PlaceElement objects in insertion order; every constructor allocates it, so copyFrom
	 * can always clear it.
	 */
	public ArrayList elements = null;
	public boolean active = false;
	
	public Place() {
		elements = new ArrayList();
		active = false;
	}
	
	public Place(String name) {
		elements = new ArrayList();
		id = -1;
		this.name = name;
		active = false;
	}
	
	public Place(Place other) {
		elements = new ArrayList();
		copyFrom(other);
	}

	/* Vergleicht alle die Element miteinander und gibt 'true' zurück,
	 * wenn alle Element inhaltlich denselben Wert haben   */

	private boolean sameElements(Place other) {
		// Order-sensitive: the same cells in a different order count as different, and only type
		// and the three cell numbers are compared.
		PlaceElement mine, theirs;
		
		if (elements.size() != other.elements.size())
			return false;
		
		for (int i = 0; i < elements.size(); i++) {
		
			mine = (PlaceElement) elements.get(i);
			theirs = (PlaceElement) other.elements.get(i);
			
			if (mine.type != theirs.type)
				return false;
			
			if (mine.cellId != theirs.cellId ||
					mine.cellNetwork != theirs.cellNetwork ||
					mine.cellArea != theirs.cellArea)
				return false;
		}
		
		return true;
	}
	
	public void writeTo(Context context, FileOutputStream out) throws IOException {
		String temp, pref;
		
		// Every line begins with "location <id> ", for example "location 3 " for id 3, so readFrom
		// can match it back by id.
		pref = keyword + " " + Integer.toString(id) + " ";
		temp = pref + context.getString(R.string.location_setup_name) + " \"" + GlobalData.stripQuotes(this.name) + "\"\n";
		out.write(temp.getBytes());
		
		PlaceElement e;
		
		for (int i = 0; i < elements.size(); i++) {
			e = (PlaceElement) elements.get(i);
			switch (e.type) {

			case 0:
				// Element fields go out as type, cellId, cellNetwork, cellArea, which is the order
				// readFrom reads tokens 3 to 6.
				temp = pref + 
					context.getString(R.string.location_setup_element) +
					" " + Integer.toString(e.type) + 
					" " + Integer.toString(e.cellId) + 
					" " + Integer.toString(e.cellNetwork) + 
					" " + Integer.toString(e.cellArea) + "\n";
				break;
				
			default:
				break;
			}

			out.write(temp.getBytes());
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void readFrom(Context context, ArrayList data) {
		String key, value, trim;
		// A line needs at least keyword, id, key and value tokens; shorter lines are skipped.
		if (data.size() < 4)
			return;
		
		if (!((String) data.get(0)).equals(keyword))
			return;
		
		// parseInt throws NumberFormatException if the id token is not a number.
		if (Integer.parseInt((String) data.get(1)) != this.id)
			return;
		
		key = (String) data.get(2);
		value = (String) data.get(3);
		trim = value.toLowerCase();
		
		if (key.equals(context.getString(R.string.location_setup_name)))
			name = value;

		else if (key.equals(context.getString(R.string.location_setup_element))) {
			if (data.size() < 5)
				return;

			String cellId, cellNetwork, cellArea;
			cellId = (String) data.get(4);
			
			switch (Integer.parseInt(value)) {

			case 0:
				// A cell element line has exactly seven tokens, for example: location 3 <element
				// key> 0 1234 5 77.
				if (data.size() != 7)
					return;
				
				cellNetwork = (String) data.get(5);
				cellArea = (String) data.get(6);
					
				// This local id shadows the field, so the place's own id stays untouched.
				int id = Integer.parseInt(cellId);
				int network = Integer.parseInt(cellNetwork);
				int area = Integer.parseInt(cellArea);
				
				// addElement drops the cell if an equal element is already present, so reading the
				// same lines twice adds no duplicates.
				addElement(new CellState(id, network, area));
				break;
				
			default:
				return;
			}
		}
	}
	
	/* kopiert alle Einstellungen von other */
	
	public void copyFrom(Place other) {
		this.name = other.name;
		this.id = other.id;
		this.active = other.active;
		// Elements are replaced by fresh PlaceElement copies, so later edits to either list's
		// elements do not affect the other.
		this.elements.clear();		
		PlaceElement el;

		for (int i = 0; i < other.elements.size(); i++) {
			el = new PlaceElement((PlaceElement) other.elements.get(i));
			this.elements.add(el);
		}
	}
	
	/* prueft, ob die aktuelle Mobilfunkzelle zu einem der Elemente passt */

	public boolean matchesCurrent(Context context) {
		// An empty place never matches, and no place matches when the current cell is unavailable.
		if (elements.size() == 0)
			return false;
		CellState current = ThemeUtils.getCurrentCell(context, false);

		if (current == null)
			return false;
		
		// Scanning continues past the first hit, but result only goes from false to true, so one
		// matching cell is enough.
		boolean result = false;
		PlaceElement e;
		
		/* der Ort gilt als erkannt, sobald ein Element passt */

		for (int i = 0; i < elements.size(); i++) {
			e = (PlaceElement) elements.get(i);
			switch (e.type) {
				case 0: // Mobilfunkzelle
					if (e.cellId == current.cellId &&
						e.cellArea == current.cellArea &&
						e.cellNetwork == current.cellNetwork)
						result = true;
					break;
				default:
					break;
			}
		}
		
		return result;
	}
	
	/* fuegt die Zelle als Element hinzu, sofern sie noch nicht enthalten ist */

	public boolean addElement(CellState cell) {
		PlaceElement elem;
		boolean exists = false;
		
		// A cell counts as present only if a type-0 element has the same id, network and area.
		if (elements.size() > 0)
			for (int i = 0; i < elements.size(); i++) {
				elem = (PlaceElement) elements.get(i);
				if (elem.type == 0 &&
						elem.cellId == cell.cellId &&
						elem.cellNetwork == cell.cellNetwork &&
						elem.cellArea == cell.cellArea) {
					exists = true;
					break;
				}
			}

		if (!exists) {
			// PlaceElement takes cellId, cellArea, cellNetwork in that order, unlike the id,
			// network, area order used elsewhere in this class.
			elem = new PlaceElement(cell.cellId, cell.cellArea, cell.cellNetwork);
			elements.add(elem);
		}
		
		return !exists; // true, wenn hinzugefuegt wurde
	}

	public int compareName(Place other) {
		return name.compareTo(other.name);
	}

	public boolean differs(Place other) {
		// id is not compared, so two places that differ only in id are reported as equal.
		return (!this.name.equals(other.name) ||
				this.active != other.active ||
				!sameElements(other));
	}

	@Override
	public int compareTo(Object another) {
		// Sorting is by name only; the cast throws ClassCastException for anything that is not a
		// Place.
		return compareName((Place)another);
	}
	
	@Override
	public String toString() {
		return name;
	}

}
