package de.dravilix.perfectprofile.utils;

import android.content.Context;
import android.graphics.Color;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.rules.state.CellState;

/**
 * Shared helpers: the current mobile cell, the colours of the gradient tiles and the drawables
 * behind the profile icon indexes and the rule type codes of the protocol.
 */
public class ThemeUtils {

	/**
	 * Icon index given by Profile.enableAllOptions to the profile that keeps the previous state.
	 */
	private static final int ICON_PREVIOUS = 10000;

	/**
	 * Protocol icon code of the first rule type; each rule type logs ICON_RULE + its index in
	 * GlobalData.ruleTypeNames.
	 */
	private static final int ICON_RULE = 100001;

	/**
	 * Rule type icons as their Rule classes return them, in the order of GlobalData.ruleTypeNames.
	 */
	private static final int ruleIconIds[] = {
		R.drawable.rule_time,         R.drawable.rule_cell,
		R.drawable.rule_wifi,         R.drawable.rule_battery,
		R.drawable.rule_bluetooth,    R.drawable.rule_dock,
		R.drawable.rule_usb,          R.drawable.rule_acadapter,
		R.drawable.rule_headset,      R.drawable.rule_airplane,
		R.drawable.rule_screen,       R.drawable.rule_mobdata,
		R.drawable.rule_reboot,       R.drawable.rule_phonestate,
		R.drawable.rule_sms,          R.drawable.rule_brightness,
		R.drawable.rule_calendar,     R.drawable.rule_velocity
	};

	/**
	 * Profile icons, in the order of Profile.colorIconIds.
	 */
	private static final int iconIds[] = {
		R.drawable.icon_profile,      R.drawable.icon_time,
		R.drawable.icon_home,         R.drawable.icon_night,
		R.drawable.icon_car,          R.drawable.icon_sound,
		R.drawable.icon_mute,         R.drawable.icon_location,
		R.drawable.icon_calendar,     R.drawable.icon_phone,
		R.drawable.icon_check,        R.drawable.icon_list,
		R.drawable.icon_outside,      R.drawable.icon_sun,
		R.drawable.icon_work,         R.drawable.icon_airplane,
		R.drawable.icon_plug,         R.drawable.icon_lock,
		R.drawable.icon_unlock,       R.drawable.icon_meeting,
		R.drawable.icon_warning,      R.drawable.icon_vibrate,
		R.drawable.icon_vibration_large,      R.drawable.icon_headset,
		R.drawable.icon_battery,      R.drawable.icon_mobdata,
		R.drawable.icon_connect,      R.drawable.icon_screen
	};

	// ==========================================================================
	// Cells

	/**
	 * Reads the current cell with the CellState fields as CellLocationListener fills them:
	 * cellId the cell or base station id, cellNetwork the network id, cellArea the system id,
	 * and active set. Returns null when no cell information is available. The flag is false at
	 * every caller and changes nothing.
	 */
	public static CellState getCurrentCell(Context context, boolean flag) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null)
			return null;

		CellLocation location;
		try {
			location = telephonyManager.getCellLocation();
		} catch (SecurityException e) {
			// no location permission: no cell information
			return null;
		}
		if (location == null)
			return null;

		CellState cell = new CellState();
		if (location instanceof CdmaCellLocation) {
			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
			cell.cellId = cdmaCellLocation.getBaseStationId();
			cell.cellNetwork = cdmaCellLocation.getNetworkId();
			cell.cellArea = cdmaCellLocation.getSystemId();
		}
		if (location instanceof GsmCellLocation) {
			cell.cellId = ((GsmCellLocation) location).getCid();
		}
		cell.active = true;
		return cell;
	}

	/**
	 * True if the cell (same fields as getCurrentCell) is the current cell.
	 */
	public static boolean matchesCell(Context context, CellState cell) {
		CellState current = getCurrentCell(context, false);
		if (current == null)
			return false;
		return current.cellId == cell.cellId &&
				current.cellNetwork == cell.cellNetwork &&
				current.cellArea == cell.cellArea;
	}

	// ==========================================================================
	// Colours

	/**
	 * The darker start colour of the tile gradients that run from it to the colour itself.
	 */
	public static int getDarkerShade(int color) {
		return Color.argb(Color.alpha(color),
				Color.red(color) * 7 / 10,
				Color.green(color) * 7 / 10,
				Color.blue(color) * 7 / 10);
	}

	/**
	 * The lighter start colour of the tile gradients in the protocol and rule lists.
	 */
	public static int getLighterColor(int color) {
		return Color.argb(Color.alpha(color),
				Color.red(color) + (255 - Color.red(color)) * 3 / 10,
				Color.green(color) + (255 - Color.green(color)) * 3 / 10,
				Color.blue(color) + (255 - Color.blue(color)) * 3 / 10);
	}

	// ==========================================================================
	// Icons

	/**
	 * Drawable of a profile icon index (0..27 as Profile.colorIconIds, or ICON_PREVIOUS) or of a
	 * rule type's protocol icon code (ICON_RULE + its index in GlobalData.ruleTypeNames).
	 */
	public static int getIconResource(int index) {
		if (index == ICON_PREVIOUS)
			return R.drawable.icon_previous;
		if (index >= ICON_RULE)
			return ruleIconIds[index - ICON_RULE];
		return iconIds[index];
	}
}
