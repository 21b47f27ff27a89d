package de.dravilix.perfectprofile.utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.rules.RuleCell;
import de.dravilix.perfectprofile.global.rules.state.CellState;

/**
 * Tracks cell changes, records cells into places that are currently recording, and triggers cell
 * rules. CellState fields are reused: cellId is the cell or base station id, cellNetwork the
 * network id, cellArea the system id, and lastCellId the previous cell id.
 */
public class CellLocationListener extends PhoneStateListener {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = CellLocationListener.class.getSimpleName();
	
	private Context context = null;
	/**
	 * Static, so the last cell id is shared by all listener instances.
	 */
	private static int lastCellId = -1;
	
	
	public CellLocationListener(Context context) {
		this.context = context;
	}


    /**
     * Wird bei jedem Zellwechsel ausgelöst
     */
	@Override
	public void onCellLocationChanged(CellLocation location) {
		// lese alle Daten zur Zelle aus und speichere sie
		CellState cellState = new CellState();
		// The previous cell id is stored before being updated, so the event carries both the old
		// and the new cell.
		cellState.lastCellId = lastCellId;
		GlobalData globalData = (GlobalData) context.getApplicationContext();

		if (location instanceof CdmaCellLocation) {
			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
			cellState.cellId = cdmaCellLocation.getBaseStationId();
			cellState.cellNetwork = cdmaCellLocation.getNetworkId();
			cellState.cellArea = cdmaCellLocation.getSystemId();
			// teste, ob sich Wert gegenüber gespeicherten geändert hat
			if (lastCellId != cellState.cellId) {
				cellState.active = true;
			}
		}
		// The state only becomes active when the id differs from the last one seen; an unchanged
		// cell does nothing beyond logging and place recording.
		if (location instanceof GsmCellLocation) {
			GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
			cellState.cellId = gsmCellLocation.getCid();
			if (lastCellId != cellState.cellId) {
				cellState.active = true;
			}
		}
		
		// Zellen-Id loggen
		String message = String.format(globalData.getString(R.string.receiver_celllocation_changed), 
                                       cellState.cellId, lastCellId);
		globalData.logRuleEvent(tag, message, 100002);

		// Ids of zero or less are not recorded into places.
		if (globalData.placeActive && cellState.cellId > 0) {
			for (int i=0; i<globalData.places.size(); i++) {
				Place place = globalData.places.get(i);
				if (place.active) {
					if (place.addElement(cellState)) {
						globalData.logBasic(tag, context.getString(R.string.location_place_added_text1) 
								+ " " + Integer.toString(cellState.cellId)
								+ " " + context.getString(R.string.location_place_added_text2)
                                + " \""+ place.name + "\"");
					}
				}
			}
		}

		if (cellState.active == true) {
			// lastCellId only moves on a real change.
			lastCellId = cellState.cellId;
		}
		
		// Other components receive "LOCATIONS_UPDATE" before the monitor is updated and rules run.
		if (cellState.active == true && cellState.differsFrom(globalData.monitor.cellState)) {
			// Änderung an Locations melden
			Intent geofenceIntent = new Intent("LOCATIONS_UPDATE");
			globalData.sendBroadcast(geofenceIntent);
			
			globalData.monitor.cellState = cellState;
			globalData.triggerRules(context, RuleCell.TYPE_ID, cellState);
		}
	}


	@Override
	public void onDataConnectionStateChanged(int state) {
		GlobalData globalData = (GlobalData) context.getApplicationContext();
	}

}
