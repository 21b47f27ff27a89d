/*
 * Holds one switchable set of device settings, where nearly every setting pairs a "Used" flag,
 * which decides whether applying touches it, with a target value. A profile is built empty from a
 * name, copied from another profile, decoded from the first record of an NFC message, filled from
 * the live device by readSystemState, or rebuilt line by line by parseSetupEntry from the text
 * lines that writeTo produces. apply first updates the shared GlobalData state (timer, current and
 * previous profile id, toast, widgets, log, notification) and then pushes every used value into
 * system services and settings. toNfcMessage and the NFC constructor share one byte layout, so a
 * change to one must be mirrored in the other. compareTo, differsFrom and countEnabled serve
 * sorting, change detection and counting of active options.
 */
package de.dravilix.perfectprofile.global.profile;

import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityDummyBrightness;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleCollection;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Implements the raw Comparable, so compareTo receives an Object and casts it to Profile; passing
 * anything else throws ClassCastException. The order it defines depends on the static sortMode,
 * which every instance shares.
 */
public class Profile implements Serializable,Comparable {

	/**
	 * Used as the log tag for every GlobalData log call made from apply.
	 */
	private static final String TAG = Profile.class.getSimpleName();
	
	/**
	 * Identifies the profile in setup lines. Every constructor leaves it at -1, and
	 * parseSetupEntry ignores any line whose index token differs, so the index must be set before
	 * lines are parsed into this object.
	 */
	public int index;
	public String name;
	/**
	 * Set from index only in the three constructors, where it is always "-1".
	 */
	public String indexString;
	/**
	 * Each xxxUsed flag decides whether apply changes that setting at all; the matching xxxStatus
	 * or value field holds the target. readSystemState fills the targets but never changes a Used
	 * flag.
	 */
	public boolean wlanUsed;
	public boolean wlanStatus;
	public boolean bluetoothUsed;
	public boolean bluetoothStatus;
	public boolean mobileDataUsed;
	public boolean mobileDataStatus;
	public boolean nfcUsed;
	public boolean nfcStatus;
	public boolean gpsUsed;
	public boolean gpsStatus;
	public boolean netUsed;
	public boolean netStatus;
	
	public boolean vibrationUsed;
	public boolean vibrationStatus;
	public boolean playbackUsed;
	/**
	 * Volumes are stored in the stream's own steps, from 0 up to AudioManager.getStreamMaxVolume
	 * for that stream, not in percent; only the NFC format converts them to and from percent.
	 */
	public int playbackVolume;
	public boolean ringtoneUsed;
	public int ringtoneVolume;
	public boolean systemUsed;
	public int systemVolume;
	public boolean notifyUsed;
	public int notifyVolume;
	
	/**
	 * A full ARGB colour; the NFC record carries only red, green and blue, and decoding forces
	 * alpha to 255.
	 */
	public int color;
	/**
	 * Becomes true only when the NFC constructor has decoded a well-formed record; the copy
	 * constructor and copyFrom always reset it to false.
	 */
	public boolean valid;
	/**
	 * The system SCREEN_BRIGHTNESS value, 0 to 255 in the NFC format; apply writes it only when
	 * brightnessMode is false (manual).
	 */
	public int brightness;
	public boolean brightnessUsed;
	public boolean brightnessMode; // true: AUTOMATIC, false: MANUAL
	public boolean airplaneUsed;
	public boolean airplaneStatus;
	public boolean screenTimeoutUsed;
	/**
	 * Screen-off timeout in milliseconds, written as is to SCREEN_OFF_TIMEOUT. The NFC format can
	 * carry only 15, 30, 60, 120, 300 and 600 seconds.
	 */
	public int screenTimeout;
	/**
	 * enableAllOptions sets this to 10000. The NFC record keeps only the low byte, so 10000 comes
	 * back as 16, and values from 128 to 255 come back negative.
	 */
	public int iconId;
	public String iconUri;
	public boolean wallpaperUsed;
	public String wallpaperUri;
	public boolean alarmUsed;
	public int alarmVolume;
	public boolean syncUsed;
	public boolean syncStatus;
	public boolean startAppUsed;
	/**
	 * Raw list of package-name Strings; apply, writeTo and startAppsDiffer cast each element to
	 * String.
	 */
	public ArrayList startAppPackages;
	public boolean killAppUsed;
	public ArrayList killAppPackages;
	public boolean lockscreenUsed;
	/**
	 * Passed unchanged to ProfileHelper.setLockScreen; the NFC format keeps two bits of it, so
	 * only 0 to 3 survive a round trip.
	 */
	public int lockscreenStatus;
	public boolean rotationUsed;
	public boolean rotationStatus;
	/**
	 * Written to Settings.System.USER_ROTATION; the NFC format keeps its two lowest bits.
	 */
	public int rotationOrientation;
	public boolean ringtoneUriUsed;
	public String ringtoneUri;
	public boolean notifyUriUsed;
	public String notifyUri;
	public boolean alarmUriUsed;
	public String alarmUri;
	
	public boolean timePeriodMode;
	
	public boolean carMode;
	public boolean carModeUsed;
	public boolean carModeHome;
	
	public boolean reserved;
	
	/**
	 * Raw list of ProfileIntent objects; apply turns each into an Intent and starts it, and
	 * writeTo numbers them 0, 1, 2 in list order.
	 */
	public ArrayList intents;
	public boolean intentUsed;
	
	//sorting
	public int position;
	
	/**
	 * Shared by all instances: 0 sorts by position and then by name, 1 by name only, and any other
	 * value makes compareProfiles return 0 for every pair. Changing it affects every later sort.
	 */
	public static int sortMode = 0;
	
	/**
	 * Holds 28 string resource ids in a fixed order, two per row.
	 */
	public static final int colorIconIds[] = {
		R.string.color_icon_profile,      R.string.color_icon_time,
		R.string.color_icon_home,         R.string.color_icon_night,
		R.string.color_icon_car,          R.string.color_icon_sound,
		R.string.color_icon_mute,         R.string.color_icon_location,       
		R.string.color_icon_calendar,     R.string.color_icon_phone,
		R.string.color_icon_check,        R.string.color_icon_list,
		R.string.color_icon_outside,      R.string.color_icon_sun,
		R.string.color_icon_work,         R.string.color_icon_airplane,
		R.string.color_icon_plug,         R.string.color_icon_lock,
		R.string.color_icon_unlock,       R.string.color_icon_meeting,
		R.string.color_icon_warning,      R.string.color_icon_vibrate,
		R.string.color_icon_vibration_large,      R.string.color_icon_headset,
		R.string.color_icon_battery,      R.string.color_icon_mobdata,
		R.string.color_icon_connect,      R.string.color_icon_screen
	};
	
	//=======================================================================
	
	// Key for writeTo() and parseSetupEntry()
	public static String profileKey = "profile";
	
	//=======================================================================
	
	private static String trueValue = "true";
	
	/**
	 * Decodes a profile from the payload of the first record of msg. Every field first gets the
	 * common default, the name becomes "From NFC", and valid turns true only after the header,
	 * version and length checks pass and all bytes have been read; on any failed check the object
	 * keeps its defaults.
	 */
	public Profile(Context context, NdefMessage msg) {
		
		// Same default block as the other two constructors, so a new field needs its default in
		// all three; carModeUsed and carModeHome are not listed here and keep Java's default of
		// false.
		name = ""; // will not be used
    	index = -1;
    	indexString = Integer.toString(index);
    	wlanUsed = false;
    	wlanStatus = false;
    	bluetoothUsed = false;
    	bluetoothStatus = false;
    	mobileDataUsed = false;
    	mobileDataStatus = false;
    	nfcUsed = false;
    	nfcStatus = false;
    	gpsUsed = false;
    	gpsStatus = false;
    	netUsed = false;
    	netStatus = false;
    	vibrationUsed = false;
    	vibrationStatus = false;
    	playbackUsed = false;
    	playbackVolume = 0;
    	ringtoneUsed = false;
    	ringtoneVolume = 0;
    	systemUsed = false;
    	systemVolume = 0;
    	notifyUsed = false;
    	notifyVolume = 0;
    	color = -15436346;
    	valid = false;
    	brightness = 128;
    	brightnessUsed = false;
    	brightnessMode = true;
    	airplaneUsed = false;
    	airplaneStatus = false;
    	screenTimeoutUsed = false;
    	screenTimeout = 30000;
    	iconId = 0;
    	iconUri = "";
    	wallpaperUri = "";
    	wallpaperUsed = false;
    	alarmUsed = false;
    	alarmVolume = 0;
    	syncUsed = false;
    	syncStatus = false;
    	startAppUsed = false;
    	startAppPackages = new ArrayList();
    	killAppUsed = false;
    	killAppPackages = new ArrayList();
    	lockscreenUsed = false;
    	lockscreenStatus = 0;
    	rotationUsed = false;
    	rotationStatus = false;
    	rotationOrientation = 0;
    	ringtoneUriUsed = false;
    	ringtoneUri = "";
    	notifyUriUsed = false;
    	notifyUri = "";
    	alarmUriUsed = false;
    	alarmUri = "";
    	timePeriodMode = false;
    	carMode = false;
    	reserved = false;
    	intents = new ArrayList();
    	intentUsed = false;
		// The same value as in the other constructors, so a profile from NFC sorts after profiles
		// that have a stored position.
		position = 999999;
		
		valid = false;
		
		// Overrides the empty name from the default block; a successful decode below replaces it
		// with the name carried in the record.
		name = "From NFC";
    	index = -1;
    	indexString = Integer.toString(index);
    	
		// Fetched once and used only to turn the percent volumes of the record back into stream
		// steps; if it is null, each conversion uses a maximum of 100, so the percent value is
		// kept as it is.
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		// A null message, a null record array or an empty one each leave valid false and every
		// default in place.
		if (msg == null) {
			valid = false;
		}
		else if (msg.getRecords() == null) {
			valid = false;
		}
		else if (msg.getRecords().length == 0) {
			valid = false;
		}
		else {
			// record received correctly
			NdefRecord rec = msg.getRecords()[0];
			// Only the payload is examined; the record's type and id are not checked here.
			byte[] data = rec.getPayload();
			
	    	// Every payload of 17 bytes or fewer is rejected before any byte is read, so all reads
	    	// up to index 17 below are in range.
	    	if (data.length <= 17) {
	    		// invalid profile - too short
	    		valid = false;
	    	}
	    	else {
		    	// If first two Bytes not fixed to 07 08, it is probably not a real profile message
				// Version field follows; versions 0x01 and 0x02 are supported
				// The profile name (length in data[13]) has to fit into the payload
				if (data[0] != 7 || data[1] != 8 || (data[2] != 1 && data[2] != 2)
						|| data.length < (data[2] == 2 ? 24 : 16) + (data[13] & 0xFF)) {
					// invalid profile
					valid = false;
				}
				else {
					// we found a profile
					
					color = Color.argb(255, data[4]+128, data[5]+128, data[6]+128);
					
					// The colour line above undoes the -128 shift made in toNfcMessage: a stored
					// 72 gives 72 + 128 = 200 and a stored -118 gives 10. Byte 7 holds eight flags
					// in pairs of Used and Status bits: 0x01/0x02 WLAN, 0x04/0x08 Bluetooth,
					// 0x10/0x20 NFC, 0x40/0x80 mobile data. The mask works on the signed byte
					// because it is widened to int first, so a set top bit gives 128, not a
					// negative value.
					if ((data[7] & 0x01) > 0)
						wlanUsed = true;
					else wlanUsed = false;
					if ((data[7] & 0x02) > 0)
						wlanStatus = true;
					else wlanStatus = false;
					if ((data[7] & 0x04) > 0)
						bluetoothUsed = true;
					else bluetoothUsed = false;
					if ((data[7] & 0x08) > 0)
						bluetoothStatus = true;
					else bluetoothStatus = false;
					if ((data[7] & 0x10) > 0)
						nfcUsed = true;
					else nfcUsed = false;
					if ((data[7] & 0x20) > 0)
						nfcStatus = true;
					else nfcStatus = false;
					if ((data[7] & 0x40) > 0)
						mobileDataUsed = true;
					else mobileDataUsed = false;
					if ((data[7] & 0x80) > 0)
						mobileDataStatus = true;
					else mobileDataStatus = false;
					
					// Byte 8: 0x01/0x02 GPS Used and Status, 0x04/0x08 vibration Used and Status,
					// then the Used flags of ringtone (0x10), playback (0x20), notification (0x40)
					// and system (0x80) volume.
					if ((data[8] & 0x01) > 0)
						gpsUsed = true;
					else gpsUsed = false;
					if ((data[8] & 0x02) > 0)
						gpsStatus = true;
					else gpsStatus = false;
					if ((data[8] & 0x04) > 0)
						vibrationUsed = true;
					else vibrationUsed = false;
					if ((data[8] & 0x08) > 0)
						vibrationStatus = true;
					else vibrationStatus = false;
					if ((data[8] & 0x10) > 0)
						ringtoneUsed = true;
					else ringtoneUsed = false;
					if ((data[8] & 0x20) > 0)
						playbackUsed = true;
					else playbackUsed = false;
					if ((data[8] & 0x40) > 0)
						notifyUsed = true;
					else notifyUsed = false;
					if ((data[8] & 0x80) > 0)
						systemUsed = true;
					else systemUsed = false;
					
					// Each volume byte is a percent of the stream maximum and is scaled back to
					// steps with rounding: with a ring maximum of 7, a stored 71 gives 71 * 7 /
					// 100 = 4.97, plus 0.5 is 5.47, truncated to 5.
					int maxVolume, temp;
					maxVolume = 100;
					if (audio != null) {
						maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
			    	}
					temp = (int)((double)data[9] * maxVolume / 100 + 0.5);
					ringtoneVolume = temp;
					
					maxVolume = 100;
					if (audio != null) {
						maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			    	}
					temp = (int)((double)data[10] * maxVolume / 100 + 0.5);
					playbackVolume = temp;
					
					maxVolume = 100;
					if (audio != null) {
						maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			    	}
					temp = (int)((double)data[11] * maxVolume / 100 + 0.5);
					notifyVolume = temp;
					
					maxVolume = 100;
					if (audio != null) {
						maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			    	}
					temp = (int)((double)data[12] * maxVolume / 100 + 0.5);
					systemVolume = temp;
					
					// Data[13]: length of profile name
					int nameLength = data[13] & 0xFF;
					// The name starts right after the fixed header, at 24 for version 2 and at 16
					// for version 1; the length check before this block guarantees that nameLength
					// bytes fit at that offset.
					byte[] temp_name = new byte[nameLength];
					// version 2 stores the name at offset 24, version 1 at offset 16
					if (data[2] == 2)
						System.arraycopy(data, 24, temp_name, 0, nameLength);
					else
						System.arraycopy(data, 16, temp_name, 0, nameLength);
				
					// The two lowest bits of byte 14 are brightness Used and Mode; in version 2
					// its upper bits also carry the screen timeout.
					if ((data[14] & 0x01) > 0)
						brightnessUsed = true;
					else brightnessUsed = false;
					if ((data[14] & 0x02) > 0)
						brightnessMode = true;
					else brightnessMode = false;
					
					// Bytes are signed, so a stored brightness of 200 reads back as -56 and
					// becomes 256 - 56 = 200; the result is always 0 to 255.
					brightness = data[15];
					if (brightness < 0)
						brightness = 256 + brightness;
					
					// The fields below exist only in version 2; a version 1 record leaves the
					// timeout, icon, alarm, airplane, sync, rotation, lock screen, car mode and
					// network fields at their defaults.
					if (data[2] == 2)
					{
						if ((data[14] & 0x04) > 0)
							screenTimeoutUsed = true;
						else screenTimeoutUsed = false;
						
						// Adding the five separate bits equals data[14] & 0xF8, the code that
						// toNfcMessage shifts left by 3: code 1 gives 0x08 (30 s) up to code 5
						// giving 0x28 (600 s). Code 0 and every other pattern fall to 15 s, so a
						// timeout of 45000 ms, which toNfcMessage stores as code 0, comes back as
						// 15000.
						switch ((data[14] & 0x08) + (data[14] & 0x10) + (data[14] & 0x20) + (data[14] & 0x40) + (data[14] & 0x80)) {
							case 0x08: // 30s
								screenTimeout = 30000;
								break;
							case 0x10: // 60s
								screenTimeout = 60000;
								break;
							case 0x18: // 120s
								screenTimeout = 120000;
								break;
							case 0x20: // 300s
								screenTimeout = 300000;
								break;
							case 0x28: // 600s
								screenTimeout = 600000;
								break;
							default: // 15s
								screenTimeout = 15000;
						}
						
						// Taken as a signed byte without correction, so stored values from 128 to
						// 255 become negative.
						iconId = data[16];
						
						// Byte 17: 0x01 alarm Used, 0x02/0x04 airplane Used and Status, 0x08/0x10
						// sync Used and Status, 0x20/0x40 rotation Used and Status.
						if ((data[17] & 0x01) > 0)
							alarmUsed = true;
						else alarmUsed = false;
						
						maxVolume = 100;
						if (audio != null) {
							maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
				    	}
						// Byte 18 is the alarm volume in percent, scaled with the same rounding as
						// the other streams.
						temp = (int)((double)data[18] * maxVolume / 100 + 0.5);
						alarmVolume = temp;
						
						if ((data[17] & 0x02) > 0)
							airplaneUsed = true;
						else airplaneUsed = false;
						
						if ((data[17] & 0x04) > 0)
							airplaneStatus = true;
						else airplaneStatus = false;
						
						if ((data[17] & 0x08) > 0)
							syncUsed = true;
						else syncUsed = false;
						
						if ((data[17] & 0x10) > 0)
							syncStatus = true;
						else syncStatus = false;
						
						if ((data[17] & 0x20) > 0)
							rotationUsed = true;
						else rotationUsed = false;
						if ((data[17] & 0x40) > 0)
							rotationStatus = true;
						else rotationStatus = false;
						
						// The two lowest bits of byte 19, giving 0 to 3.
						rotationOrientation = (data[19] & 0x01) + (data[19] & 0x02);
						
						// The rest of byte 19: 0x04 lock screen Used, bits 0x08 and 0x10 the lock
						// screen state, 0x20 car mode Used, 0x40 car mode on, 0x80 go to car home.
						if ((data[19] & 0x04) > 0)
							lockscreenUsed = true;
						else lockscreenUsed = false;
						
						if ((data[19] & 0x20) > 0)
							carModeUsed = true;
						else carModeUsed = false;
						if ((data[19] & 0x40) > 0)
							carMode = true;
						else carMode = false;
						
						if ((data[19] & 0x80) > 0)
							carModeHome = true;
						else carModeHome = false;
						
						// Takes bits 3 and 4 and shifts them down, so the result is 0 to 3; a byte
						// containing 0x10 gives 0x10 >> 3 = 2.
						lockscreenStatus = (data[19] & 0x08) + (data[19] & 0x10);
						lockscreenStatus = lockscreenStatus >> 3;
						
						// Byte 20 holds the Used (0x01) and Status (0x02) bits for network
						// location.
						if ((data[20] & 0x01) > 0)
							netUsed = true;
						else netUsed = false;
						if ((data[20] & 0x02) > 0)
							netStatus = true;
						else netStatus = false;
					}
					
					// Decoded with the platform default charset, which matches the getBytes() call
					// in toNfcMessage on the same platform.
					name = new String(temp_name);
				
					// we got everything, assume profile is valid
					valid = true;
				}
	    	}
		}
	}
	
    //==========================================================================
	    
    public Profile (Profile p)
    {
    	// Starts from the common defaults, so fields not copied below (indexString and reserved)
    	// keep them, and indexString "-1" stays consistent with the index of -1.
    	name = ""; // will not be used
    	index = -1;
    	indexString = Integer.toString(index);
    	wlanUsed = false;
    	wlanStatus = false;
    	bluetoothUsed = false;
    	bluetoothStatus = false;
    	mobileDataUsed = false;
    	mobileDataStatus = false;
    	nfcUsed = false;
    	nfcStatus = false;
    	gpsUsed = false;
    	gpsStatus = false;
    	netUsed = false;
    	netStatus = false;
    	vibrationUsed = false;
    	vibrationStatus = false;
    	playbackUsed = false;
    	playbackVolume = 0;
    	ringtoneUsed = false;
    	ringtoneVolume = 0;
    	systemUsed = false;
    	systemVolume = 0;
    	notifyUsed = false;
    	notifyVolume = 0;
    	color = -15436346;
    	valid = false;
    	brightness = 128;
    	brightnessUsed = false;
    	brightnessMode = true;
    	airplaneUsed = false;
    	airplaneStatus = false;
    	screenTimeoutUsed = false;
    	screenTimeout = 30000;
    	iconId = 0;
    	iconUri = "";
    	wallpaperUsed = false;
    	wallpaperUri = "";
    	alarmUsed = false;
    	alarmVolume = 0;
    	syncUsed = false;
    	syncStatus = false;
    	startAppUsed = false;
    	startAppPackages = new ArrayList();
    	killAppUsed = false;
    	killAppPackages = new ArrayList();
    	lockscreenUsed = false;
    	lockscreenStatus = 0;
    	rotationUsed = false;
    	rotationStatus = false;
    	rotationOrientation = 0;
    	ringtoneUriUsed = false;
    	ringtoneUri = "";
    	notifyUriUsed = false;
    	notifyUri = "";
    	alarmUriUsed = false;
    	alarmUri = "";
    	timePeriodMode = false;
    	carMode = false;
    	reserved = false;
    	intents = new ArrayList();
    	intentUsed = false;
		position = 999999;
		
    	// The copy keeps index -1 and gets a prefixed name, so a source named "Home" yields "Copy
    	// from Home".
    	index = -1;
		name = "Copy from " + p.name;
		wlanUsed = p.wlanUsed;
		wlanStatus = p.wlanStatus;
		bluetoothUsed = p.bluetoothUsed;
		bluetoothStatus = p.bluetoothStatus;
		mobileDataUsed = p.mobileDataUsed;
		mobileDataStatus = p.mobileDataStatus;
		nfcUsed = p.nfcUsed;
		nfcStatus = p.nfcStatus;
		gpsUsed = p.gpsUsed;
		gpsStatus = p.gpsStatus;
		netUsed = p.netUsed;
		netStatus = p.netStatus;
		vibrationUsed = p.vibrationUsed;
		vibrationStatus = p.vibrationStatus;
		playbackUsed = p.playbackUsed;
		playbackVolume = p.playbackVolume;
		ringtoneUsed = p.ringtoneUsed;
		ringtoneVolume = p.ringtoneVolume;
		systemUsed = p.systemUsed;
		systemVolume = p.systemVolume;
		notifyUsed = p.notifyUsed;
		notifyVolume = p.notifyVolume;
		color = p.color;
		brightness = p.brightness;
		brightnessUsed = p.brightnessUsed;
		brightnessMode = p.brightnessMode;
		airplaneUsed = p.airplaneUsed;
		airplaneStatus = p.airplaneStatus;
		// A copy is never marked valid, even when the source was decoded from NFC.
		valid = false;
		screenTimeoutUsed = p.screenTimeoutUsed;
		screenTimeout = p.screenTimeout;
		iconId = p.iconId;
		iconUri = p.iconUri;
		wallpaperUsed = p.wallpaperUsed;
		wallpaperUri = p.wallpaperUri;
	    alarmUsed = p.alarmUsed;
		alarmVolume = p.alarmVolume;
		syncUsed = p.syncUsed;
		syncStatus = p.syncStatus;
		
		startAppUsed = p.startAppUsed;
		killAppUsed = p.killAppUsed;
		lockscreenUsed = p.lockscreenUsed;
		lockscreenStatus = p.lockscreenStatus;
		
		rotationUsed = p.rotationUsed;
		rotationStatus = p.rotationStatus;
		rotationOrientation = p.rotationOrientation;
		
		ringtoneUriUsed = p.ringtoneUriUsed;
		ringtoneUri = p.ringtoneUri;
		notifyUriUsed = p.notifyUriUsed;
		notifyUri = p.notifyUri;
		alarmUriUsed = p.alarmUriUsed;
		alarmUri = p.alarmUri;
		
		timePeriodMode = p.timePeriodMode;
		
		carMode = p.carMode;
		carModeUsed = p.carModeUsed;
		carModeHome = p.carModeHome;
		
		// The copy takes the source's position, so in sortMode 0 both tie on position and the name
		// decides; "Copy from Home" sorts before "Home" because "C" comes before "H".
		position = p.position;
		
		intentUsed = p.intentUsed;
		
		// The three lists are new objects filled element by element, so adding or removing entries
		// in the copy leaves the source's lists alone; the ProfileIntent objects in intents,
		// however, are the same instances in both profiles, so editing one intent changes it in
		// both.
		startAppPackages.clear();
		for (int i = 0; i < p.startAppPackages.size(); i++) {
			startAppPackages.add (p.startAppPackages.get(i));
		}
		
		killAppPackages.clear();
		for (int i = 0; i < p.killAppPackages.size(); i++) {
			killAppPackages.add (p.killAppPackages.get(i));
		}
		
		intents.clear();
		for (int i = 0; i < p.intents.size(); i++) {
			intents.add (p.intents.get(i));
		}
    }
    
    //==========================================================================
    
    public Profile (String name)
    {
    	this.name = "";
    	index = -1;
    	indexString = Integer.toString(index);
    	wlanUsed = false;
    	wlanStatus = false;
    	bluetoothUsed = false;
    	bluetoothStatus = false;
    	mobileDataUsed = false;
    	mobileDataStatus = false;
    	nfcUsed = false;
    	nfcStatus = false;
    	gpsUsed = false;
    	gpsStatus = false;
    	netUsed = false;
    	netStatus = false;
    	vibrationUsed = false;
    	vibrationStatus = false;
    	playbackUsed = false;
    	playbackVolume = 0;
    	ringtoneUsed = false;
    	ringtoneVolume = 0;
    	systemUsed = false;
    	systemVolume = 0;
    	notifyUsed = false;
    	notifyVolume = 0;
    	color = -15436346;
    	valid = false;
    	brightness = 128;
    	brightnessUsed = false;
    	brightnessMode = true;
    	airplaneUsed = false;
    	airplaneStatus = false;
    	screenTimeoutUsed = false;
    	screenTimeout = 30000;
    	iconId = 0;
    	iconUri = "";
    	wallpaperUsed = false;
    	wallpaperUri = "";
    	alarmUsed = false;
    	alarmVolume = 0;
    	syncUsed = false;
    	syncStatus = false;
    	startAppUsed = false;
    	startAppPackages = new ArrayList();
    	killAppUsed = false;
    	killAppPackages = new ArrayList();
    	lockscreenUsed = false;
    	lockscreenStatus = 0;
    	rotationUsed = false;
    	rotationStatus = false;
    	rotationOrientation = 0;
    	ringtoneUriUsed = false;
    	ringtoneUri = "";
    	notifyUriUsed = false;
    	notifyUri = "";
    	alarmUriUsed = false;
    	alarmUri = "";
    	timePeriodMode = false;
    	carMode = false;
    	reserved = false;
    	intents = new ArrayList();
    	intentUsed = false;
		position = 999999;
		
		index = -1; 
		indexString = Integer.toString(index);
		this.name = name;
    }

    //==========================================================================
    
    private boolean startAppsDiffer (Profile p) {
    	
    	// Compares in list order: equal sizes with the same packages in a different order, such as
    	// [a, b] against [b, a], count as different, and a size mismatch returns true at once.
    	if (startAppPackages.size() == p.startAppPackages.size()) {
    		
    		for (int i = 0; i < startAppPackages.size(); i++) {
    			
    			if (!(((String)startAppPackages.get(i)).equals (p.startAppPackages.get(i))))
    				return true;
    		}
    		
    		return false;
    	}
    	
    	else return true;
    }
    
    //==========================================================================
    
    private boolean killAppsDiffer (Profile p) {
    	
    	// Same order-sensitive test as startAppsDiffer, applied to the kill lists.
    	if (killAppPackages.size() == p.killAppPackages.size()) {
    		
    		for (int i = 0; i < killAppPackages.size(); i++) {
    			
    			if (!(((String)killAppPackages.get(i)).equals (p.killAppPackages.get(i))))
    				return true;
    		}
    		
    		return false;
    	}
    	
    	else return true;
    }
    
    //==========================================================================
    
    private boolean intentsDiffer (Profile p) {
    	
    	// Pairs intents by position and asks ProfileIntent.differsFrom for each pair; the first
    	// differing pair or any size mismatch returns true.
    	if (intents.size() == p.intents.size()) {
    		
    		for (int i = 0; i < intents.size(); i++) {
    			
    			if (((ProfileIntent)intents.get(i)).differsFrom((ProfileIntent)p.intents.get(i)))
    				return true;
    		}
    		
    		return false;
    	}
    	
    	else return true;
    }
    
    //==========================================================================
    
    public void enableAllOptions ()
    {
    	// Changes only Used flags and iconId; the target values stay as they are. The flags for
    	// wallpaper, app start, app kill, lock screen, the three sound URIs and intents are not
    	// set here and keep their current values.
    	this.iconId = 10000;
    	this.wlanUsed = true;
    	this.bluetoothUsed = true;
    	this.mobileDataUsed = true;
    	this.gpsUsed = true;
    	this.netUsed = true;
    	this.nfcUsed = true;
    	this.brightnessUsed = true;
    	this.screenTimeoutUsed = true;
    	this.rotationUsed = true;
    	this.ringtoneUsed = true;
		this.playbackUsed = true;
		this.systemUsed = true;
		this.notifyUsed = true;
		this.alarmUsed = true;
		this.syncUsed = true;
		this.airplaneUsed = true;
		this.vibrationUsed = true;
		this.carModeUsed = true;
    }
    
    //==========================================================================
	// This method reads the current state of the system settings to the profile
    
    public void readSystemState (Context context)
    {
    	// Copies the device's current values into the target fields without touching any Used
    	// flag. Wherever a service is null or a setting cannot be read, the field keeps the value
    	// it already had.
    	AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		ContentResolver res = context.getContentResolver();
    	
		WifiManager wMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// With a null WifiManager, wlanStatus is left unchanged.
		if (wMan != null) wlanStatus = wMan.isWifiEnabled();
		
		BluetoothAdapter btAdapter = null;
		
		// BluetoothManager exists from API 18, so older releases use the static default adapter;
		// apply picks the adapter the same way.
		if (Build.VERSION.SDK_INT <= 17)
			btAdapter = BluetoothAdapter.getDefaultAdapter();
		else {
			BluetoothManager btMan = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (btMan != null)
				btAdapter = btMan.getAdapter();
		}
		
	    if (btAdapter != null)
	    	bluetoothStatus = btAdapter.isEnabled();
	    
	    // The mobile data state comes from ProfileHelper.isMobileDataEnabled.
	    mobileDataStatus = ProfileHelper.isMobileDataEnabled(context);
	    
	    // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers, tested by
	    // substring: "gps,network" sets both flags true, and an empty string sets both false.
	    String allProviders = Settings.Secure.getString(context.getContentResolver(), 
	    		android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	    
	    gpsStatus = allProviders.contains("gps");
	    netStatus = allProviders.contains("network");
		
		// On a device without NFC the adapter stays null and nfcStatus keeps its previous value.
		NfcManager nfcMan = (NfcManager)context.getSystemService(Context.NFC_SERVICE);
		NfcAdapter nfcAdapter = null;
		
		if (nfcMan != null) {
			nfcAdapter = nfcMan.getDefaultAdapter();
		}
		
    	if (nfcAdapter != null)
    		nfcStatus = nfcAdapter.isEnabled();
    	
    	// Missing settings read as -1: a mode of -1 or any mode other than automatic counts as
    	// manual, and a brightness of -1 leaves the field unchanged.
    	if (res != null) {
			int temp;
	    	temp = Settings.System.getInt(res, Settings.System.SCREEN_BRIGHTNESS_MODE, -1 );
	    	if ( temp == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
	    		this.brightnessMode = true;
	    	else this.brightnessMode = false;
	    	temp = Settings.System.getInt(res, Settings.System.SCREEN_BRIGHTNESS, -1 );
	    	if (temp != -1)
	    		this.brightness = temp;
	    }
    	
    	// getInt without a default throws SettingNotFoundException when the setting is absent; the
    	// catch keeps the earlier screenTimeout.
    	try {
    		screenTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    	}
    	catch (Exception e) {
    		// setting not available
    	}
    	
    	// Both reads share one try, so if ACCELEROMETER_ROTATION fails, USER_ROTATION is not read
    	// and rotationOrientation keeps its value.
    	try {
	    	rotationStatus = (Settings.System.getInt(context.getContentResolver(), 
	                Settings.System.ACCELEROMETER_ROTATION) != 0);
	    	rotationOrientation = Settings.System.getInt(context.getContentResolver(), Settings.System.USER_ROTATION);
    	}
    	catch (Exception e) {
    		// setting not available
    	}
    	
    	// Stored in raw stream steps, the same unit apply writes back.
    	if (audio != null) {
    		ringtoneVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
    		playbackVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    		systemVolume = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
    		notifyVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
    		alarmVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
    	}
    	
    	// Each URI is stored as its string only when a default exists; a null result keeps the
    	// previous value, which is "" right after construction.
    	Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    	if (uri != null) ringtoneUri = uri.toString();
    	uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
    	if (uri != null) notifyUri = uri.toString();
    	uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
    	if (uri != null) alarmUri = uri.toString();
    	
    	// Reads the single device-wide auto-sync switch, not any one account's setting.
    	syncStatus = ContentResolver.getMasterSyncAutomatically();
    	
    	int state;
		
		// Any nonzero AIRPLANE_MODE_ON counts as on; a read failure leaves airplaneStatus
		// unchanged.
		try {
			state = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
			if (state == 0) {
				airplaneStatus = false;
			}
			else {
				airplaneStatus = true;
			}
		}
		catch (Exception e) {
			// error reading Setting
		}
		
		// The default of 0 makes a missing setting read as false; only the value 1 sets
		// vibrationStatus true.
		if (res != null) {
	    	try {
		    	state = Settings.System.getInt(res, Settings.System.VIBRATE_WHEN_RINGING, 0);
		    	if (state == 1) vibrationStatus = true;
		    	else vibrationStatus = false;
	    	}
	    	catch (Exception e) {
	    		// error reading Setting VIBRATE_WHEN_RINGING
	    	}
		}
    	
    	// Car mode is detected from the current UI mode type; carModeHome is not read from the
    	// device.
    	UiModeManager uiMng = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
    	if (uiMng != null) {
    		carMode = (uiMng.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR);
    	}
    }
    
    //==========================================================================
    
    public void apply (
    	Context context, RuleCollection ruleCollection, Handler handler, int triggerFrom, boolean clearTimer)
    {
    	// The application context is cast to GlobalData, which holds the settings and the log,
    	// widget, notification and timer calls used below. A null ruleCollection marks a manual
    	// apply, triggerFrom == 1 selects the message wording and the flag given to
    	// logProfileSwitch, and clearTimer cancels the pending profile timer first.
    	GlobalData globalData = ((GlobalData)(context.getApplicationContext()));
    	
    	// The timer is cancelled before any check, so it is cancelled even when switching is
    	// disabled or the profile turns out to be already active.
    	if (clearTimer) globalData.cancelProfileTimer();
    	
    	// Is this profile enabled in general?
        if (!globalData.settings.active) {
    		// With switching disabled, only a log entry and a DisabledToast posted through the
    		// handler happen; no setting is changed and the current and previous profile ids are
    		// left as they are.
    		globalData.logProfileSwitch (TAG,
    			String.format(context.getString(R.string.profile_disabled_long), name),
    			this, triggerFrom == 1);
       		handler.post(new DisabledToast(this, context));
       	}
        else {
        	// Is this profile already active?
        	
        	boolean profileAlreadyActive = false; 
        	
        	// The "already active" check applies only to rule-driven activation with multiple
        	// activation not allowed. A manual apply (ruleCollection == null) always re-applies.
        	if (!globalData.settings.multiProfileActivation && ruleCollection != null) {
        		
        		// Compares the stored current id with this profile's index; a profile with index
        		// -1 matches whenever the current id is also -1.
        		if (globalData.settings.currentProfileId == this.index) {
        			profileAlreadyActive = true;
        		}
        	}
        	
        	// remember profile before new profile activated
    		
    		globalData.settings.previousProfileId = globalData.settings.currentProfileId;
        	
        	// remember activated profile
	    	
	    	globalData.settings.currentProfileId = this.index;
	        
	        // The previous and current ids above are updated even for an already active profile,
	        // so applying profile 3 while 3 is current leaves both previousProfileId and
	        // currentProfileId at 3.
	        if (profileAlreadyActive) {
	        	
	        	// An already active profile only gets an info log entry: no toast, widget update,
	        	// notification or settings change.
	        	String msg = String.format(context.getString(R.string.profile_multiple_no), name);
	        	
	        	// write entry to log
				globalData.logInfo (TAG, msg);
	        }
	        else {
    			// One message serves the toast and the log entry, so both always show the same
    			// text.
    			String msg;
    			
    			// Starts true so that a manual apply always shows its toast; a rule collection
    			// replaces it with its own toast flag below.
    			boolean showToast = true;
    			
    			// rule collection available?
    	    	if (ruleCollection != null) {
    	    		
    	    		// remember the previous profile in the rule collection
    	    		ruleCollection.previousProfileId = globalData.settings.previousProfileId;

    	    		// The rule's previousProfileId is set before the settings are changed, so the rule
    	    		// sees the profile that was active before this one.
    	    		if (triggerFrom == 1)
    	    			msg = context.getString(R.string.profile_fulfilled_1) + " '"
    	    				+ ruleCollection.name + "' "
    	    				+ context.getString(R.string.profile_fulfilled_2)
    	    				+ " '" + name + "' "
    	    				+ context.getString(R.string.profile_fulfilled_3);
    	    		else
    	    			msg = context.getString(R.string.profile_fulfilled_1) + " '"
    	    				+ ruleCollection.name + "' "
    	    				+ context.getString(R.string.profile_fulfilled_4)
    	    				+ " '" + name + "' "
    	    				+ context.getString(R.string.profile_fulfilled_3);
    	    			
    	    		// The rule collection's toast flag only controls the toast; the log entry and
    	    		// widget updates below still happen.
    	    		showToast = ruleCollection.toast;
    	    	}
    	    	else
    	    		msg = context.getString(R.string.profile_fulfilled_5)
    	    		+ " '" + name + "' "
    	    		+ context.getString(R.string.profile_fulfilled_3);
	    	    	
				// Posting through the handler makes the toast run on the handler's thread, which
				// need not be the caller's.
				if (showToast)
					handler.post(new MessageToast(this, context, msg));
				
				// update Widgets (if any available)
    	    	globalData.updateAllWidgets();
    	    	globalData.updateTableWidget();
				
				// write entry to log
				globalData.logProfileSwitch (TAG, msg, this, triggerFrom == 1);
				
				// show the profile notification, if wanted
				if (globalData.settings.showProfileNotification)
					globalData.showProfileNotification(this);
	    		
	    		// Now apply the profile
	    		
		    	// set the changes via system service
		    	
				AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		    	
		    	// Setting changes start only after the log and notification updates above; each
		    	// block below runs only when its Used flag is true, and a null service skips that
		    	// block quietly.
		    	if (wlanUsed) {
					WifiManager wMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					if (wMan != null) {
						if (wlanStatus) wMan.setWifiEnabled(true);
						else wMan.setWifiEnabled(false);
					}
		      	}

		    	// Bluetooth is switched only when its current state differs from the target, so an
		    	// adapter already in the target state gets no call.
		    	if (bluetoothUsed) {
		    		BluetoothAdapter btAdapter = null;
		    		
		    		if (Build.VERSION.SDK_INT <= 17)
		    			btAdapter = BluetoothAdapter.getDefaultAdapter();
		    		else {
		    			BluetoothManager btMan = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		    			if (btMan != null)
		    				btAdapter = btMan.getAdapter();
		    		}

			    	if (btAdapter != null)
			    	{
			    		if (bluetoothStatus) {
			    			if (!btAdapter.isEnabled()) btAdapter.enable();
			    		}
			    		else {
			    			if (btAdapter.isEnabled()) btAdapter.disable();
			    		}
			    	}
		    	}
		    	
		    	// Any exception from ProfileHelper.setMobileData is swallowed, so the remaining
		    	// settings are still applied.
		    	if (mobileDataUsed) {
		    		try {
		    			ProfileHelper.setMobileData (context, mobileDataStatus);
		    		}
		    		catch (Exception e) {
		    		}
		    	}
		    	
		    	if (nfcUsed) {
		    		ProfileHelper.setNfc (context, nfcStatus);
		    	}
		    	
		    	// The value is written as 1 or 0; a failed write is ignored and the other settings
		    	// continue.
		    	if (vibrationUsed) {
		    		try {
		    			Settings.System.putInt(context.getContentResolver(), 
		    					Settings.System.VIBRATE_WHEN_RINGING, vibrationStatus ? 1 : 0);
		    		}
		    		catch (Exception e) {
		    			// error writing Setting VIBRATE_WHEN_RINGING
		    		}
		    	}

		    	// Volumes are in stream steps and are set with flags 0, so no volume panel is
		    	// shown and no sound is played.
		    	if (playbackUsed) {
		    		if (audio != null)
		    			audio.setStreamVolume(AudioManager.STREAM_MUSIC, playbackVolume, 0);
		    	}
		    	
		    	if (ringtoneUsed) {
		    		if (audio != null)
		    			audio.setStreamVolume(AudioManager.STREAM_RING, ringtoneVolume, 0);
		    	}
		    	
		    	if (systemUsed) {
		    		if (audio != null)
		    			audio.setStreamVolume(AudioManager.STREAM_SYSTEM, systemVolume, 0);
		    	}
		    	
		    	if (notifyUsed) {
		    		if (audio != null)
		    			audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notifyVolume, 0);
		    	}
		    	
		    	if (alarmUsed) {
		    		if (audio != null)
		    			audio.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
		    	}
		    	
		    	// Automatic mode writes only the mode; manual mode writes the mode, then the
		    	// brightness value, then optionally the window workaround. Each failed putInt is
		    	// logged and the next step still runs.
		    	if (brightnessUsed) {
		    		ContentResolver res = context.getContentResolver();
		    		if (res != null) {
		    			if (brightnessMode) {
			    			if (!Settings.System.putInt (res, 
			    					Settings.System.SCREEN_BRIGHTNESS_MODE, 
			    					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)) {
			    				// error setting brightness mode
			    				globalData.logInfo (TAG, context.getString(R.string.globaldata_profile_brightness_mode_error));
			    			}
			    		} 
			    		else {
			    			if (!Settings.System.putInt (res, 
			    					Settings.System.SCREEN_BRIGHTNESS_MODE, 
			    					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)) {
			    				// error setting brightness mode
			    				globalData.logInfo (TAG, context.getString(R.string.globaldata_profile_brightness_mode_error));
			    			}
			    			if (!Settings.System.putInt (res, 
			    					Settings.System.SCREEN_BRIGHTNESS, brightness)) {
			    				// error setting brightness value
			    				globalData.logInfo (TAG, context.getString(R.string.globaldata_profile_brightness_value_error));
			    			}
			    			
			    			// Also adjust the brightness of the current window via a helper activity
			    			
			    			if (globalData.settings.brightnessWorkaround) {
				    			// Turns 0 to 255 into the 0.0 to 1.0 range of a window brightness:
				    			// 128 gives about 0.502. The clamps cover values read from a setup
				    			// file that lie outside 0 to 255.
				    			float fBrightness = (float) brightness / 255;
				    			if (fBrightness > 1) fBrightness = 1;
				    			if (fBrightness < 0) fBrightness = 0;
				    			
				    			// The activity is started from the application context, which
				    			// requires FLAG_ACTIVITY_NEW_TASK; the value travels in the
				    			// "EXTRA_BRIGHTNESS_FLOAT" extra.
				    			Intent intent = new Intent(globalData.getBaseContext(), ActivityDummyBrightness.class);
				    	 		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	 		intent.putExtra("EXTRA_BRIGHTNESS_FLOAT", fBrightness);
				    	 		globalData.startActivity(intent);
			    			}
			    		}
		    		}
		    	}
		    	
		    	// Airplane mode is delegated to ProfileHelper.setAirplaneMode.
		    	if (airplaneUsed) {
		    		ProfileHelper.setAirplaneMode (context, airplaneStatus);
		    	}
		    	
		    	// The timeout is written in milliseconds; the result of putInt is not checked.
		    	if (screenTimeoutUsed) {
		    		Settings.System.putInt(context.getContentResolver(), 
		    				Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
		    	}
		    	
		    	// The image is loaded from wallpaperUri through MediaStore; if it cannot be parsed
		    	// or read, the exception is swallowed and the wallpaper stays unchanged.
		    	if (wallpaperUsed) {
	    			WallpaperManager manager = WallpaperManager.getInstance(context);
	    			if (manager != null) {
	    				Uri imageUri = Uri.parse(wallpaperUri);
	    				try {
	    					manager.setBitmap(MediaStore.Images.Media
	    					.getBitmap(context.getContentResolver(), imageUri));
	    				}
	    				catch (Exception e) {
	    					// not able to read bitmap from URI
	    				}
					}
		    	}
		    	
		    	// GPS and network location are switched separately through ProfileHelper, matching
		    	// the two separate flags read in readSystemState.
		    	if (gpsUsed) {
		    		ProfileHelper.setGps (context, gpsStatus);
		    	}
		    	
		    	if (netUsed) {
		    		ProfileHelper.setNetwork (context, netStatus);
		    	}
		    	
		    	// Changes the device-wide auto-sync switch for all accounts at once.
		    	if (syncUsed) {
		    		ContentResolver.setMasterSyncAutomatically (syncStatus);
		    	}
		    	
		    	// Each package is started through its launch intent in list order; a package
		    	// without one is skipped silently, and an exception is logged with that package
		    	// name while the loop goes on.
		    	if (startAppUsed && startAppPackages.size() > 0) {
		    		
		    		for (int i = 0; i < startAppPackages.size(); i++) {
		    			
		    			String startAppUri = (String)startAppPackages.get(i);
		    			
		    			try {
			    			PackageManager manager = context.getPackageManager();
			    			Intent appIntent = manager.getLaunchIntentForPackage(
			    					startAppUri);
			    			if (appIntent != null) {
			    				context.startActivity(appIntent);
			    			}
		    			}
		    			catch (Exception e) {
		    				globalData.logInfo (TAG, String.format(
		    						context.getString(R.string.globaldata_profile_app_start_error), 
		    						startAppUri));
		    			}
		    		}
		    	}
		    	
		    	// Each listed package is handed to ProfileHelper.killProcess in list order.
		    	if (killAppUsed && killAppPackages.size() > 0) {
		    		for (int i = 0; i < killAppPackages.size(); i++)
		    			ProfileHelper.killProcess (context, (String)killAppPackages.get(i));
		    	}
		    	
		    	// Writes both auto-rotation (1 or 0) and the fixed orientation, whatever the
		    	// auto-rotation value is.
		    	if (rotationUsed) {
		    		ContentResolver res = context.getContentResolver();
		            Settings.System.putInt(res, 
		                    Settings.System.ACCELEROMETER_ROTATION, rotationStatus ? 1 : 0);
		            Settings.System.putInt(res, 
		                    Settings.System.USER_ROTATION, rotationOrientation);
		    	}
		    	
		    	// An empty URI string is skipped even when ringtoneUriUsed is true, so the default
		    	// ringtone is never replaced by an empty value; the notification and alarm URIs
		    	// below follow the same rule.
		    	if (ringtoneUriUsed && ringtoneUri.length() > 0) {
		    		Uri uri = Uri.parse(ringtoneUri);
		    		if (uri != null) {
		    			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		    		}
		    	}
		    	
		    	if (notifyUriUsed && notifyUri.length() > 0) {
		    		Uri uri = Uri.parse(notifyUri);
		    		if (uri != null) {
		    			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
		    		}
		    	}
		    	
		    	if (alarmUriUsed && alarmUri.length() > 0) {
		    		Uri uri = Uri.parse(alarmUri);
		    		if (uri != null) {
		    			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
		    		}
		    	}
		    	
		    	// The stored lock screen state is handed unchanged to ProfileHelper.setLockScreen.
		    	if (lockscreenUsed) {
		    		ProfileHelper.setLockScreen (context, lockscreenStatus);
		    	}
		    	
		    	// Car mode is switched only when the current UI mode differs from the target;
		    	// carModeHome picks the flag that also moves to the car home screen or back to the
		    	// normal home screen.
		    	if (carModeUsed) {
		    		UiModeManager uiMng = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
		    		if (uiMng != null) {
		    			int currentMode = uiMng.getCurrentModeType();
		    			boolean inCarMode = (currentMode == Configuration.UI_MODE_TYPE_CAR);
		    			
		    			if (carMode) {
		    				if (!inCarMode)
		    					uiMng.enableCarMode(carModeHome ? UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME : 0);
		    			}
		    			else {
		    				if (inCarMode)
		    					uiMng.disableCarMode(carModeHome ? UiModeManager.DISABLE_CAR_MODE_GO_HOME : 0);
		    			}
		    		}
		    	}

		    	// Each ProfileIntent becomes an Intent whose action is intentName, with NEW_TASK
		    	// set because it is started from the base context. Extras of type 0, 1 and 2
		    	// become String, int and double extras, and any other type is skipped. A failed
		    	// start is logged with the intent name and the next intent is still tried.
		    	if (intentUsed && intents.size() > 0) {
    				for (int i = 0; i < intents.size(); i++)
    				{
    					ProfileIntent nextIntent = (ProfileIntent)intents.get(i); 
    					Intent next = new Intent(nextIntent.intentName);
    		 			next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					
    					if (nextIntent.extras.size() > 0) {
	     			 		for (int j = 0; j < nextIntent.extras.size(); j++) {
	     			 			
	     			 			ProfileExtra extra = (ProfileExtra)nextIntent.extras.get(j);
	     			 			
	     			 			switch (extra.type) {
	     			 				case 0: // string
	     				 				next.putExtra(extra.name, extra.stringValue);
	     				 				break;
	     			 				case 1: // integer
	     				 				next.putExtra(extra.name, extra.intValue);
	     				 				break;
	     			 				case 2: // double
	     				 				next.putExtra(extra.name, extra.doubleValue);
	     				 				break;
	     			 			}
	     					}
	     				}
	     			 		
	     			 	try {
	     			 		globalData.getBaseContext().startActivity(next);
	     		 			}
	     		 			catch (Exception e) {
	     		 				globalData.logInfo (TAG, String.format(
	     		 						context.getString(R.string.globaldata_profile_intent_error), 
	     		 						nextIntent.intentName));
	     		 			}
     				}
		    	}
	        }
    	 }
    }
    
    //==========================================================================
    
    public void writeTo (Context context, String prefix, FileOutputStream fOut) throws IOException {
    	
    	// Every line starts with the given prefix, the profile key and the index, then a key from
    	// the string resources, then the value: with an empty prefix and index 2 the name line
    	// begins "profile 2 ". Text values are wrapped in double quotes after
    	// GlobalData.stripQuotes; booleans and numbers are written bare, and each line ends with
    	// "\n" in the default charset.
    	prefix = prefix + profileKey + " " + Integer.toString(index) + " ";
    	
    	// write the data
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_name) 
    			+ " \"" + GlobalData.stripQuotes(name) + "\"\n").getBytes());
    	// The colour is written as a signed decimal inside quotes, which parseSetupEntry reads
    	// back with Integer.parseInt.
    	fOut.write((prefix + context.getString(R.string.profile_setup_color) 
    			+ " \"" + Integer.toString(color) + "\"\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_wlan_used) 
    			+ " " + Boolean.toString(wlanUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_wlan_status) 
    			+ " " + Boolean.toString(wlanStatus) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_bluetooth_used) 
    			+ " " + Boolean.toString(bluetoothUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_bluetooth_status) 
    			+ " " + Boolean.toString(bluetoothStatus) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_mobiledata_used) 
    			+ " " + Boolean.toString(mobileDataUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_mobiledata_status) 
    			+ " " + Boolean.toString(mobileDataStatus) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_gps_used) 
    			+ " " + Boolean.toString(gpsUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_gps_status) 
    			+ " " + Boolean.toString(gpsStatus) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_net_used) 
    			+ " " + Boolean.toString(netUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_net_status) 
    			+ " " + Boolean.toString(netStatus) + "\n").getBytes());

    	fOut.write((prefix + context.getString(R.string.profile_setup_nfc_used) 
    			+ " " + Boolean.toString(nfcUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_nfc_status) 
    			+ " " + Boolean.toString(nfcStatus) + "\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_airplane_used) 
    			+ " " + Boolean.toString(airplaneUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_airplane_status) 
    			+ " " + Boolean.toString(airplaneStatus) + "\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_ringtone_used) 
    			+ " " + Boolean.toString(ringtoneUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_ringtone_volume) 
    			+ " " + Integer.toString(ringtoneVolume) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_playback_used) 
    			+ " " + Boolean.toString(playbackUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_playback_volume) 
    			+ " " + Integer.toString(playbackVolume) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_system_used) 
    			+ " " + Boolean.toString(systemUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_system_volume) 
    			+ " " + Integer.toString(systemVolume) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_notify_used) 
    			+ " " + Boolean.toString(notifyUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_notify_volume) 
    			+ " " + Integer.toString(notifyVolume) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_vibration_used) 
    			+ " " + Boolean.toString(vibrationUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_vibration_status) 
    			+ " " + Boolean.toString(vibrationStatus) + "\n").getBytes());

    	fOut.write((prefix + context.getString(R.string.profile_setup_brightness_used) 
    			+ " " + Boolean.toString(brightnessUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_brightness_mode) 
    			+ " " + Boolean.toString(brightnessMode) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_brightness_value) 
    			+ " " + Integer.toString(brightness) + "\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_screentimeout_used) 
    			+ " " + Boolean.toString(screenTimeoutUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_screentimeout_value) 
    			+ " " + Integer.toString(screenTimeout) + "\n").getBytes());

    	fOut.write((prefix + context.getString(R.string.profile_setup_icon_id) 
    			+ " " + Integer.toString(iconId) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_icon_uri) 
    			+ " \"" + GlobalData.stripQuotes (iconUri) + "\"\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_wallpaper_used) 
    			+ " " + Boolean.toString(wallpaperUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_wallpaper_uri) 
    			+ " \"" + GlobalData.stripQuotes (wallpaperUri) + "\"\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_alarm_used) 
    			+ " " + Boolean.toString(alarmUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_alarm_volume) 
    			+ " " + Integer.toString(alarmVolume) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_sync_used) 
    			+ " " + Boolean.toString(syncUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_sync_status) 
    			+ " " + Boolean.toString(syncStatus) + "\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_startapp_used) 
    			+ " " + Boolean.toString(startAppUsed) + "\n").getBytes());
    	
    	// Each package gets its own line with the same key; parseSetupEntry appends one entry per
    	// line, so an empty list writes no lines and reads back as empty.
    	for (int i = 0; i < startAppPackages.size(); i++) {
    		fOut.write((prefix + context.getString(R.string.profile_setup_startapp_package) 
    		    			+ " \"" + GlobalData.stripQuotes (((String)(startAppPackages.get(i)))) + "\"\n").getBytes());
    	}
    	
    	for (int i = 0; i < killAppPackages.size(); i++) {
    		fOut.write((prefix + context.getString(R.string.profile_setup_killapp_package) 
    		    			+ " \"" + GlobalData.stripQuotes (((String)(killAppPackages.get(i)))) + "\"\n").getBytes());
    	}
    	
    	// The kill flag comes after the package lines, but since every line is parsed on its own
    	// the order of lines does not matter for these fields.
    	fOut.write((prefix + context.getString(R.string.profile_setup_killapp_used) 
    			+ " " + Boolean.toString(killAppUsed) + "\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_lockscreen_used) 
    			+ " " + Boolean.toString(lockscreenUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_lockscreen_status) 
    			+ " " + Integer.toString(lockscreenStatus) + "\n").getBytes());

    	fOut.write((prefix + context.getString(R.string.profile_setup_rotation_used) 
    			+ " " + Boolean.toString(rotationUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_rotation_status) 
    			+ " " + Boolean.toString(rotationStatus) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_rotation_orientation) 
    			+ " " + Integer.toString(rotationOrientation) + "\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_ringtone_uri_used) 
    			+ " " + Boolean.toString(ringtoneUriUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_ringtone_uri) 
    			+ " \"" + GlobalData.stripQuotes (ringtoneUri) + "\"\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_notify_uri_used) 
    			+ " " + Boolean.toString(notifyUriUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_notify_uri) 
    			+ " \"" + GlobalData.stripQuotes (notifyUri) + "\"\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_alarm_uri_used) 
    			+ " " + Boolean.toString(alarmUriUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_alarm_uri) 
    			+ " \"" + GlobalData.stripQuotes (alarmUri) + "\"\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_timeperiod_mode) 
    			+ " " + Boolean.toString(timePeriodMode) + "\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_car_mode) 
    			+ " " + Boolean.toString(carMode) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_car_mode_used) 
    			+ " " + Boolean.toString(carModeUsed) + "\n").getBytes());
    	fOut.write((prefix + context.getString(R.string.profile_setup_car_mode_home) 
    			+ " " + Boolean.toString(carModeHome) + "\n").getBytes());
    	
    	fOut.write((prefix + context.getString(R.string.profile_setup_position) 
    			+ " " + Integer.toString(position) + "\n").getBytes());
    	
    	// Each intent gets the profile prefix extended by the intent key and its list position,
    	// and ProfileIntent.writeTo adds its own lines after that. Positions run 0, 1, 2 in list
    	// order, which the appending logic in parseSetupEntry depends on.
    	if (intents.size() > 0) {
    		
    		for (int i = 0; i < intents.size(); i++) {
    			
    			ProfileIntent nextIntent = (ProfileIntent)intents.get(i);
    			
            	nextIntent.writeTo(context, prefix 
            			+ context.getString(R.string.profile_setup_intent) + " "
            			+ Integer.toString(i) + " " , fOut);
			}
    	}
    	
    	// Written after the intent lines; parsing sets intentUsed independently of them.
    	fOut.write((prefix + context.getString(R.string.profile_setup_intent_used) 
    			+ " " + Boolean.toString(intentUsed) + "\n").getBytes());
    }
    
    //==========================================================================
    
    public void parseSetup (Context context, ArrayList lines) {
    	
    	// parse the data, starting at offset 0
    	
    	parseSetupEntry (context, lines, 0);
    }
    
    //==========================================================================
    
    public void parseSetupEntry (Context context, ArrayList lines, int offset) {
    	
    	// An entry needs at least four fields: key, profile index, setting and value
    	
    	if (lines.size() < (4 + offset))
    		// this is wrong
    		return;
    	
    	// lines holds the tokens of one setup line: profile key, index, setting key, value, so
    	// ["profile", "2", nameKey, "Home"] sets the name of profile 2. Fewer than four tokens
    	// from offset, a different first token or a different index all return without any change.
    	String settingName = (String)lines.get(offset);
    	if (!settingName.equals (profileKey)) 
    		return;
    	
        // A non-numeric index token throws NumberFormatException to the caller.
        int index = Integer.parseInt((String)lines.get(offset + 1));
        if (index != this.index)
        	// this belongs to another profile - return
        	return;
        
        String key = (String)lines.get(offset + 2);

		String value = (String)lines.get(offset + 3);
		// Booleans are compared against "true" in lower case, so "TRUE" and "True" set a flag,
		// while "yes", "1" or "" clear it.
		String valueLower = value.toLowerCase();

		// Keys are compared against the same string resources writeTo uses; a key matching none of
		// the branches is ignored.
		if (key.equals (context.getString(R.string.profile_setup_name))) {
			
			name = value;
		}
		else if (key.equals (context.getString(R.string.profile_setup_color))) {
			
			// Here and for the volumes, brightness, timeout, icon and orientation, a non-numeric
			// value throws NumberFormatException to the caller; only lock screen state, position
			// and intent number catch it.
			color = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_wlan_used))) {
			
			if (valueLower.equals(trueValue))
				wlanUsed = true;
			else wlanUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_wlan_status))) {
			
			if (valueLower.equals(trueValue))
				wlanStatus = true;
			else wlanStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_bluetooth_used))) {
			
			if (valueLower.equals(trueValue))
				bluetoothUsed = true;
			else bluetoothUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_bluetooth_status))) {
			
			if (valueLower.equals(trueValue))
				bluetoothStatus = true;
			else bluetoothStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_mobiledata_used))) {
			
			if (valueLower.equals(trueValue))
				mobileDataUsed = true;
			else mobileDataUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_mobiledata_status))) {
			
			if (valueLower.equals(trueValue))
				mobileDataStatus = true;
			else mobileDataStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_nfc_used))) {
			
			if (valueLower.equals(trueValue))
				nfcUsed = true;
			else nfcUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_nfc_status))) {
			
			if (valueLower.equals(trueValue))
				nfcStatus = true;
			else nfcStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_airplane_used)))
		{
			if (valueLower.equals(trueValue))
				this.airplaneUsed = true;
			else this.airplaneUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_airplane_status)))
		{
			if (valueLower.equals(trueValue))
				this.airplaneStatus = true;
			else this.airplaneStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_gps_used))) {
			
			if (valueLower.equals(trueValue))
				gpsUsed = true;
			else gpsUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_gps_status))) {
			
			if (valueLower.equals(trueValue))
				gpsStatus = true;
			else gpsStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_net_used))) {
			
			if (valueLower.equals(trueValue))
				netUsed = true;
			else netUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_net_status))) {
			
			if (valueLower.equals(trueValue))
				netStatus = true;
			else netStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_vibration_used))) {
			
			if (valueLower.equals(trueValue))
				vibrationUsed = true;
			else vibrationUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_vibration_status))) {
			
			if (valueLower.equals(trueValue))
				vibrationStatus = true;
			else vibrationStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_ringtone_used))) {
			
			if (valueLower.equals(trueValue))
				ringtoneUsed = true;
			else ringtoneUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_ringtone_volume))) {
			
			ringtoneVolume = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_playback_used))) {
			
			if (valueLower.equals(trueValue))
				playbackUsed = true;
			else playbackUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_playback_volume))) {
			
			playbackVolume = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_system_used))) {
			
			if (valueLower.equals(trueValue))
				systemUsed = true;
			else systemUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_system_volume))) {
			
			systemVolume = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_notify_used))) {
			
			if (valueLower.equals(trueValue))
				notifyUsed = true;
			else notifyUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_notify_volume))) {
			
			notifyVolume = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_brightness_used))) {
			
			if (valueLower.equals(trueValue))
				brightnessUsed = true;
			else brightnessUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_brightness_mode))) {
			
			if (valueLower.equals(trueValue))
				brightnessMode = true;
			else brightnessMode = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_brightness_value))) {
			
			brightness = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_screentimeout_used))) {
			
			if (valueLower.equals(trueValue))
				screenTimeoutUsed = true;
			else screenTimeoutUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_screentimeout_value))) {
			
			screenTimeout = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_icon_id))) {
			
			iconId = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_icon_uri))) {
			
			iconUri = value;
		}
		else if (key.equals (context.getString(R.string.profile_setup_wallpaper_used))) {
			
			if (valueLower.equals(trueValue))
				wallpaperUsed = true;
			else wallpaperUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_wallpaper_uri))) {
			
			wallpaperUri = value;
		}
		else if (key.equals (context.getString(R.string.profile_setup_alarm_used))) {
			
			if (valueLower.equals(trueValue))
				alarmUsed = true;
			else alarmUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_alarm_volume))) {
			
			alarmVolume = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_sync_used))) {
			
			if (valueLower.equals(trueValue))
				syncUsed = true;
			else syncUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_sync_status))) {
			
			if (valueLower.equals(trueValue))
				syncStatus = true;
			else syncStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_startapp_used))) {
			
			if (valueLower.equals(trueValue))
				startAppUsed = true;
			else startAppUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_startapp_package))) {
			
			// Each matching line appends one package without clearing the list, so parsing the
			// same lines twice into one profile lists every package twice; the kill list below
			// behaves the same way.
			startAppPackages.add(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_killapp_used))) {
			
			if (valueLower.equals(trueValue))
				killAppUsed = true;
			else killAppUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_killapp_package))) {
			
			killAppPackages.add(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_lockscreen_used))) {
			
			if (valueLower.equals(trueValue))
				lockscreenUsed = true;
			else lockscreenUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_lockscreen_status))) {
			
			// A malformed state falls back to 0 instead of throwing.
			try {
				lockscreenStatus = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {
				lockscreenStatus = 0;
			}
		}
		else if (key.equals (context.getString(R.string.profile_setup_rotation_used))) {
			
			if (valueLower.equals(trueValue))
				rotationUsed = true;
			else rotationUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_rotation_status))) {
			
			if (valueLower.equals(trueValue))
				rotationStatus = true;
			else rotationStatus = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_rotation_orientation))) {
			
			rotationOrientation = Integer.parseInt(value);
		}
		else if (key.equals (context.getString(R.string.profile_setup_ringtone_uri_used))) {
			
			if (valueLower.equals(trueValue))
				ringtoneUriUsed = true;
			else ringtoneUriUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_ringtone_uri))) {
			
			ringtoneUri = value;
		}
		else if (key.equals (context.getString(R.string.profile_setup_alarm_uri_used))) {
			
			if (valueLower.equals(trueValue))
				alarmUriUsed = true;
			else alarmUriUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_alarm_uri))) {
			
			alarmUri = value;
		}
		else if (key.equals (context.getString(R.string.profile_setup_notify_uri_used))) {
			
			if (valueLower.equals(trueValue))
				notifyUriUsed = true;
			else notifyUriUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_notify_uri))) {
			
			notifyUri = value;
		}
		else if (key.equals (context.getString(R.string.profile_setup_timeperiod_mode))) {
			
			if (valueLower.equals(trueValue))
				timePeriodMode = true;
			else timePeriodMode = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_car_mode))) {
			
			if (valueLower.equals(trueValue))
				carMode = true;
			else carMode = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_car_mode_used))) {
			
			if (valueLower.equals(trueValue))
				carModeUsed = true;
			else carModeUsed = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_car_mode_home))) {
			
			if (valueLower.equals(trueValue))
				carModeHome = true;
			else carModeHome = false;
		}
		else if (key.equals (context.getString(R.string.profile_setup_position))) {
			
			// A malformed or negative position is ignored and the field keeps its value, 999999
			// after construction.
			int pos = -1;
			try {
				pos = Integer.parseInt(value);
			}
			catch (NumberFormatException nfe) {
				pos = -1;
			}
			
			if (pos > -1)
				position = pos;
		}
		else if (key.equals (context.getString(R.string.profile_setup_intent))) {
			
			// The value token is the intent's list position. A number at or past the end of the
			// list appends a new intent, so positions must arrive in increasing order: with an
			// empty list, number 0 lands at 0 and then number 1 at 1, but a first line with number
			// 2 would also land at 0. parseFrom receives the tokens from the intent key onward, at
			// offset + 2.
			int number = -1;
			try {
				number = Integer.parseInt(value);
			}
			catch (NumberFormatException nfe) {
				number = -1;
			}
			
			if (number > -1)
			{
				if (number >= intents.size())
				{
					// This is a new intent
					ProfileIntent newIntent = new ProfileIntent("Dummy");
					newIntent.parseFrom(context, lines, 2 + offset);
					intents.add(newIntent);
				}
				else
				{
					// We handle an existing intent
					((ProfileIntent)intents.get(number)).parseFrom(context, lines, 2 + offset);
				}
			}
		}
		else if (key.equals (context.getString(R.string.profile_setup_intent_used))) {
			
			// Like the other flags, any value other than "true" in any case clears intentUsed.
			if (valueLower.equals(trueValue))
				intentUsed = true;
			else intentUsed = false;
		}
    }
    
    //==========================================================================
    
    public void copyFrom (Profile profile)
    {
    	// Unlike the copy constructor, this overwrites index and name too, so the target takes the
    	// source's identity; valid is reset to false, and indexString and reserved are left
    	// untouched.
    	index = profile.index;
		name = profile.name;
		wlanUsed = profile.wlanUsed;
		wlanStatus = profile.wlanStatus;
		bluetoothUsed = profile.bluetoothUsed;
		bluetoothStatus = profile.bluetoothStatus;
		mobileDataUsed = profile.mobileDataUsed;
		mobileDataStatus = profile.mobileDataStatus;
		nfcUsed = profile.nfcUsed;
		nfcStatus = profile.nfcStatus;
    	gpsUsed = profile.gpsUsed;
    	gpsStatus = profile.gpsStatus;
    	netUsed = profile.netUsed;
    	netStatus = profile.netStatus;
    	
		vibrationUsed = profile.vibrationUsed;
		vibrationStatus = profile.vibrationStatus;
		playbackUsed = profile.playbackUsed;
		playbackVolume = profile.playbackVolume;
		ringtoneUsed = profile.ringtoneUsed;
		ringtoneVolume = profile.ringtoneVolume;
		systemUsed = profile.systemUsed;
		systemVolume = profile.systemVolume;
		notifyUsed = profile.notifyUsed;
		notifyVolume = profile.notifyVolume;
		color = profile.color;

		brightness = profile.brightness;
		brightnessUsed = profile.brightnessUsed;
		brightnessMode = profile.brightnessMode;
		
		airplaneUsed = profile.airplaneUsed;
		airplaneStatus = profile.airplaneStatus;
		
		screenTimeoutUsed = profile.screenTimeoutUsed;
		screenTimeout = profile.screenTimeout;
		
		iconId = profile.iconId;
		iconUri = profile.iconUri;
		wallpaperUsed = profile.wallpaperUsed;
		wallpaperUri = profile.wallpaperUri;
		
		alarmUsed = profile.alarmUsed;
		alarmVolume = profile.alarmVolume;
		
		syncUsed = profile.syncUsed;
		syncStatus = profile.syncStatus;
		
		startAppUsed = profile.startAppUsed;
		
		lockscreenUsed = profile.lockscreenUsed;
		lockscreenStatus = profile.lockscreenStatus;
		
		rotationUsed = profile.rotationUsed;
		rotationStatus = profile.rotationStatus;
		rotationOrientation = profile.rotationOrientation;

		ringtoneUriUsed = profile.ringtoneUriUsed;
		ringtoneUri = profile.ringtoneUri;
		notifyUriUsed = profile.notifyUriUsed;
		notifyUri = profile.notifyUri;
		alarmUriUsed = profile.alarmUriUsed;
		alarmUri = profile.alarmUri;
		
		timePeriodMode = profile.timePeriodMode;
		
		carMode = profile.carMode;
		carModeUsed = profile.carModeUsed;
		carModeHome = profile.carModeHome;
		
		position = profile.position;
		
		killAppUsed = profile.killAppUsed;
		
		intentUsed = profile.intentUsed;

		valid = false;

    	// The lists are emptied and refilled rather than replaced, so the target keeps its own
    	// list objects; the ProfileIntent elements end up shared with the source.
    	startAppPackages.clear();
    	for (int i = 0; i < profile.startAppPackages.size(); i++) {
    		startAppPackages.add(profile.startAppPackages.get(i));
    	}
    	killAppPackages.clear();
    	for (int i = 0; i < profile.killAppPackages.size(); i++) {
    		killAppPackages.add(profile.killAppPackages.get(i));
    	}
    	
    	intents.clear();
		for (int i = 0; i < profile.intents.size(); i++) {
			intents.add (profile.intents.get(i));
		}
    }
    
    //==========================================================================
    
    public int countEnabled()
    {
    	// Counts the Used flags, 25 in all, plus one more for intents when that list is not empty,
    	// so the result ranges from 0 to 26.
    	int count = 0;
    	
    	if (wlanUsed)
    		count++;
    	if (bluetoothUsed)
    		count++;
    	if (gpsUsed)
    		count++;
    	if (mobileDataUsed)
    		count++;
    	if (nfcUsed)
    		count++;
    	if (vibrationUsed)
    		count++;
    	if (playbackUsed)
    		count++;
    	if (ringtoneUsed)
    		count++;
    	if (systemUsed)
    		count++;
    	if (notifyUsed)
    		count++;
    	if (brightnessUsed)
    		count++;
    	if (airplaneUsed)
    		count++;
    	if (screenTimeoutUsed)
    		count++;
    	if (wallpaperUsed)
    		count++;
    	if (alarmUsed)
    		count++;
    	if (syncUsed)
    		count++;
    	if (startAppUsed)
    		count++;
    	if (killAppUsed)
    		count++;
    	if (lockscreenUsed)
    		count++;
    	if (rotationUsed)
    		count++;
    	if (ringtoneUriUsed)
    		count++;
    	if (alarmUriUsed)
    		count++;
    	if (notifyUriUsed)
    		count++;
    	if (carModeUsed)
    		count++;
    	if (netUsed)
    		count++;
    	
    	// intentUsed with an empty intent list does not count, because apply starts nothing in
    	// that case.
    	if (intentUsed && intents.size() > 0)
    		count++;
    	
    	return count;
    }
    
    /*----------------------------------------------------------------*/
	
	// Standard method to compare profiles means comparing the position
	// followed by name. Where this is not wanted, a different sort can 
	// be specified by setting Profile.sortMode field

    public int compareProfiles (Profile profile) {

    	// In mode 0 the position difference decides: 3 against the default 999999 gives a negative
    	// result, so the profile with a position comes first. Equal positions fall back to
    	// String.compareTo on the names, which is case-sensitive, so "Zoo" sorts before "alpha".
    	// Any sortMode other than 0 or 1 returns 0.
    	int returnValue = 0;
    	
		switch (sortMode) {
			case 0: // default: position, then name
			    	returnValue = this.position - profile.position;
			    	
			    	if (returnValue == 0)
			    		returnValue = this.name.compareTo(profile.name);
					
					break;
			case 1: // name
			    	returnValue = this.name.compareTo(profile.name);
					
					break;
		}
    	return returnValue;
    }

    //==========================================================================
    // This generates an NFC message containing this profile's data.
    
    public NdefMessage toNfcMessage(Context context) {
    	
		// Used only to turn stream steps into percent; with a null service each maximum stays 100
		// and the volume is written unchanged.
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		NdefMessage msg = null;
		
    	// Encoded with the platform default charset; only the low byte of the length goes into
    	// byte 13.
    	byte[] temp_name = name.getBytes();
    	
    	// A 24-byte header followed by the name bytes, which matches the version 2 length check in
    	// the NFC constructor.
    	byte[] nfc_data = new byte[24 + temp_name.length];
    	
    	for (int i = 0;i < nfc_data.length;i++) nfc_data[i] = 0;
    	
    	// fixed values indicating that data is a profile record and version data
    	nfc_data[0] = 0x07;
    	nfc_data[1] = 0x08;
    	// Version 2 is always written, so the constructor reads messages made here with the longer
    	// layout and the name at offset 24.
    	nfc_data[2] = 0x02;
    	nfc_data[3] = 0;
    	
    	// save each colour component shifted by -128 into one byte
		int red = Color.red(color)-128;
		int green = Color.green(color)-128;
		int blue = Color.blue(color)-128;

		// Each colour component from 0 to 255 is shifted by -128 to fit a signed byte: red 200 is
		// stored as 72 and red 10 as -118; the constructor adds 128 back.
		nfc_data[4] = (byte)red;
		nfc_data[5] = (byte)green;
		nfc_data[6] = (byte)blue;
		
		// Byte 7 uses the same pairs of Used and Status bits that the constructor tests: WLAN,
		// Bluetooth, NFC, mobile data.
		if (wlanUsed) nfc_data[7] |= 0x01;
		if (wlanStatus) nfc_data[7] |= 0x02;
		if (bluetoothUsed) nfc_data[7] |= 0x04;
		if (bluetoothStatus) nfc_data[7] |= 0x08;
		if (nfcUsed) nfc_data[7] |= 0x10;
		if (nfcStatus) nfc_data[7] |= 0x20;
		if (mobileDataUsed) nfc_data[7] |= 0x40;
		if (mobileDataStatus) nfc_data[7] |= 0x80;
		
		// Byte 8 holds the GPS and vibration pairs and the four volume Used flags, in the
		// constructor's bit order.
		if (gpsUsed) nfc_data[8] |= 0x01;
		if (gpsStatus) nfc_data[8] |= 0x02;
		if (vibrationUsed) nfc_data[8] |= 0x04;
		if (vibrationStatus) nfc_data[8] |= 0x08;
		if (ringtoneUsed) nfc_data[8] |= 0x10;
		if (playbackUsed) nfc_data[8] |= 0x20;
		if (notifyUsed) nfc_data[8] |= 0x40;
		if (systemUsed) nfc_data[8] |= 0x80;		
		
        double newVolume;

	    // Volume is adjusted from 0..100 (0..100% of maximum volume)
	        
		int maxVolume = 100;
		if (audio != null) {
			maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
    	}
		// Steps become a rounded percent: 5 of 7 ring steps gives 71.43, plus 0.5 is 71.93, stored
		// as 71. Values up to 100 fit a signed byte without wrapping.
		newVolume = (100 * (double)ringtoneVolume / maxVolume);
		
		// Rounding to Integer
		nfc_data[9] = (byte)(newVolume + 0.5);
		
		maxVolume = 100;
		if (audio != null) {
			maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	}
		newVolume = (100 * (double)playbackVolume / maxVolume);
		
		// Rounding to Integer
		nfc_data[10] = (byte)(newVolume + 0.5);
		
		maxVolume = 100;
		if (audio != null) {
			maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    	}
		newVolume = (100 * (double)notifyVolume / maxVolume);
		
		// Rounding to Integer
		nfc_data[11] = (byte)(newVolume + 0.5);
		
		maxVolume = 100;
		if (audio != null) {
			maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    	}
		newVolume = (100 * (double)systemVolume / maxVolume);
		
		// Rounding to Integer
		nfc_data[12] = (byte)(newVolume + 0.5);

		// The constructor reads this byte with & 0xFF, so lengths from 128 to 255 come back
		// correctly.
		nfc_data[13] = (byte)temp_name.length;
		
		if (brightnessUsed) nfc_data[14] |= 0x01;
		// brightnessMode true sets 0x02, and the constructor reads that bit back as automatic
		// mode.
		if (brightnessMode) nfc_data[14] |= 0x02;
		
		// The cast keeps the low byte: 200 is stored as -56 and the constructor adds 256 to get
		// 200 back.
		nfc_data[15] = (byte)brightness;
		
		if (screenTimeoutUsed) nfc_data[14] |= 0x04;
		// Each known timeout becomes a code from 1 to 5 in bits 3 to 5 of byte 14. Any other
		// value, including 15000, leaves the code at 0, which the constructor reads as 15 s.
		switch(screenTimeout) {
			case 30000: nfc_data[14] |= 0x01 << 3;
				break;
			case 60000: nfc_data[14] |= 0x02 << 3;
				break;
			case 120000: nfc_data[14] |= 0x03 << 3;
				break;
			case 300000: nfc_data[14] |= 0x04 << 3;
				break;
			case 600000: nfc_data[14] |= 0x05 << 3;
				break;
			default: // the "0" setting
		}

		// Only the low byte of iconId survives, so 10000 is stored as 16.
		nfc_data[16] = (byte)iconId;
		
		// Byte 17 shares bits between the alarm, airplane, sync and rotation flags in the layout
		// the constructor expects.
		if (alarmUsed) nfc_data[17] |= 0x01;
		
		maxVolume = 100;
		if (audio != null) {
			maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    	}
		// The alarm volume goes into byte 18 as a percent, rounded like the other streams.
		newVolume = (100 * (double)alarmVolume / maxVolume);
		
		// Rounding to Integer
		nfc_data[18] = (byte)(newVolume + 0.5);
		
		if (airplaneUsed) nfc_data[17] |= 0x02;
		if (airplaneStatus) nfc_data[17] |= 0x04;
		if (syncUsed) nfc_data[17] |= 0x08;
		if (syncStatus) nfc_data[17] |= 0x10;

		if (rotationUsed) nfc_data[17] |= 0x20;
		if (rotationStatus) nfc_data[17] |= 0x40;
		// The orientation is ORed into bits 0 and 1, which the constructor reads back as a value
		// from 0 to 3.
		nfc_data[19] |= rotationOrientation;
		
		if (lockscreenUsed) nfc_data[19] |= 0x04;
		// The lock screen state is shifted into bits 3 and 4: a state of 2 gives 0x10, which the
		// constructor shifts back to 2.
		nfc_data[19] |= (byte)(lockscreenStatus << 3);
		
		// Bits 5 to 7 of byte 19 carry the three car mode flags.
		if (carModeUsed) nfc_data[19] |= 0x20;
		if (carMode) nfc_data[19] |= 0x40;
		if (carModeHome) nfc_data[19] |= 0x80;
		
		// Byte 20 carries network location; bytes 3 and 21 to 23 stay zero.
		if (netUsed) nfc_data[20] |= 0x01;
		if (netStatus) nfc_data[20] |= 0x02;
		
		// copy the name directly into the bytearray
		System.arraycopy(temp_name, 0, nfc_data, 24, temp_name.length);
    	
	    // Those are the record data
	    NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
	    	"application/org.example.perfectprofile".getBytes(Charset.forName("US-ASCII")),
	        new byte[0], nfc_data);
	    
	    // The message holds this single MIME-media record with an empty id; the NFC constructor
	    // reads only the payload of the first record and checks its 07 08 header, not the MIME
	    // type.
	    msg = new NdefMessage(record);
	    
	    return msg;
    }

    //==========================================================================
    // Tests if two profiles differ in any of the settings
    
    public boolean differsFrom (Profile toCompare) {
    	
    	// Returns true at the first differing field. Name, colour and position count as
    	// differences, while index, indexString, valid and reserved are not compared, so a profile
    	// and its copyFrom copy compare equal. The list tests are order-sensitive.
    	if ( (this.bluetoothStatus != toCompare.bluetoothStatus) 
    			|| (this.bluetoothUsed != toCompare.bluetoothUsed)
    			|| (this.color != toCompare.color) 
    			|| (this.gpsStatus != toCompare.gpsStatus) 
    			|| (this.gpsUsed != toCompare.gpsUsed) 
    			|| (this.netStatus != toCompare.netStatus) 
    			|| (this.netUsed != toCompare.netUsed) 
    			|| (this.mobileDataStatus != toCompare.mobileDataStatus) 
    			|| (this.mobileDataUsed != toCompare.mobileDataUsed) 
    			|| (this.nfcStatus != toCompare.nfcStatus) 
    			|| (this.nfcUsed != toCompare.nfcUsed) 
    			|| (this.notifyUsed != toCompare.notifyUsed) 
    			|| (this.notifyVolume != toCompare.notifyVolume) 
    			|| (this.playbackUsed != toCompare.playbackUsed) 
    			|| (this.playbackVolume != toCompare.playbackVolume) 
    			|| (!this.name.equals(toCompare.name)) 
    			|| (this.ringtoneUsed != toCompare.ringtoneUsed) 
    			|| (this.ringtoneVolume != toCompare.ringtoneVolume) 
    			|| (this.systemUsed != toCompare.systemUsed) 
    			|| (this.systemVolume != toCompare.systemVolume) 
    			|| (this.vibrationStatus != toCompare.vibrationStatus) 
    			|| (this.vibrationUsed != toCompare.vibrationUsed) 
    			|| (this.wlanStatus != toCompare.wlanStatus) 
    			|| (this.wlanUsed != toCompare.wlanUsed) 
    			|| (this.brightnessUsed != toCompare.brightnessUsed) 
    			|| (this.brightness != toCompare.brightness) 
    			|| (this.brightnessMode != toCompare.brightnessMode) 
    			|| (this.airplaneStatus != toCompare.airplaneStatus) 
    			|| (this.airplaneUsed != toCompare.airplaneUsed) 
    			|| (this.screenTimeoutUsed != toCompare.screenTimeoutUsed) 
    			|| (this.screenTimeout != toCompare.screenTimeout) 
    			|| (this.iconId != toCompare.iconId) 
    			|| (!this.iconUri.equals(toCompare.iconUri)) 
    			|| (this.wallpaperUsed != toCompare.wallpaperUsed) 
    			|| (!this.wallpaperUri.equals(toCompare.wallpaperUri)) 
    			|| (this.alarmUsed != toCompare.alarmUsed) 
    			|| (this.alarmVolume != toCompare.alarmVolume) 
    			|| (this.syncUsed != toCompare.syncUsed) 
    			|| (this.syncStatus != toCompare.syncStatus) 
    			|| startAppsDiffer(toCompare)
    			|| (this.startAppUsed != toCompare.startAppUsed) 
    			|| killAppsDiffer(toCompare)
    			|| (this.killAppUsed != toCompare.killAppUsed) 
    			|| (this.rotationUsed != toCompare.rotationUsed) 
    			|| (this.rotationStatus != toCompare.rotationStatus) 
    			|| (this.rotationOrientation != toCompare.rotationOrientation) 
    			|| (this.ringtoneUriUsed != toCompare.ringtoneUriUsed) 
    			|| (!this.ringtoneUri.equals(toCompare.ringtoneUri)) 
    			|| (this.notifyUriUsed != toCompare.notifyUriUsed) 
    			|| (!this.notifyUri.equals(toCompare.notifyUri)) 
    			|| (this.alarmUriUsed != toCompare.alarmUriUsed) 
    			|| (!this.alarmUri.equals(toCompare.alarmUri))
    			|| (this.timePeriodMode != toCompare.timePeriodMode) 
    			|| (this.lockscreenUsed != toCompare.lockscreenUsed) 
    			|| (this.lockscreenStatus != toCompare.lockscreenStatus) 
    			|| (this.carModeUsed != toCompare.carModeUsed) 
    			|| (this.carMode != toCompare.carMode) 
    			|| (this.carModeHome != toCompare.carModeHome)
    			|| (this.position != toCompare.position)
    			|| (this.intentUsed != toCompare.intentUsed) 
    			|| (intentsDiffer(toCompare)) ) {
    		
    		return true;
    	}
    	
    	else return false;
    }
    
    //==========================================================================
    
    @Override
    public int compareTo (Object o)
    {
    	// Delegates to compareProfiles, so the result follows the static sortMode at the time of
    	// the call.
    	return compareProfiles((Profile)o);
    }
    
    @Override
    public String toString ()
    {
    	// Returns the name as stored, such as "From NFC" or "Copy from Home".
    	return name;
    }
}
