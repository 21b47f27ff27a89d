package de.dravilix.perfectprofile.global;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import de.dravilix.perfectprofile.global.profile.ProfileHelper;
import de.dravilix.perfectprofile.global.rules.state.DoubleFlagRule;
import de.dravilix.perfectprofile.global.rules.state.FlagCountRule;
import de.dravilix.perfectprofile.global.rules.state.FlagIndexRule;
import de.dravilix.perfectprofile.global.rules.state.FlagLevelRule;
import de.dravilix.perfectprofile.global.rules.state.FlagPairRule;
import de.dravilix.perfectprofile.global.rules.state.FlagTextRule;
import de.dravilix.perfectprofile.global.rules.state.LabelToggleRule;
import de.dravilix.perfectprofile.global.rules.state.SwitchPairRule;
import de.dravilix.perfectprofile.global.rules.state.TextToggleRule;
import de.dravilix.perfectprofile.global.rules.state.ThreeFlagRule;
import de.dravilix.perfectprofile.global.rules.state.TimedTextRule;
import de.dravilix.perfectprofile.global.rules.state.ToggleRule;
import de.dravilix.perfectprofile.global.rules.state.TripleFlagRule;
import de.dravilix.perfectprofile.global.rules.state.VelocityRule;
import de.dravilix.perfectprofile.global.rules.state.WindowRule;
import de.dravilix.perfectprofile.utils.ThemeUtils;

/*
 * This class contains the rule states.
 */
public class RuleState
{
  public TripleFlagRule profileRule         = new TripleFlagRule();
  
  public DoubleFlagRule airplaneRule        = new DoubleFlagRule();
  public FlagLevelRule  bluetoothRule       = new FlagLevelRule();
  public TextToggleRule bluetoothHeadsetRule= new TextToggleRule();
  public WindowRule     locationRule        = new WindowRule();
  public FlagIndexRule  wifiRule            = new FlagIndexRule();
  public ThreeFlagRule  mobileDataRule      = new ThreeFlagRule();
  public SwitchPairRule screenRule          = new SwitchPairRule();
  public ToggleRule     speakerRule         = new ToggleRule();
  public LabelToggleRule timeRule           = new LabelToggleRule();
  public FlagPairRule   callRule            = new FlagPairRule();
  public FlagTextRule   smsRule             = new FlagTextRule();
  public FlagCountRule  headsetRule         = new FlagCountRule();
  public TimedTextRule  batteryRule         = new TimedTextRule();
  public VelocityRule   notificationRule    = new VelocityRule();
  
  /**
   * Creates an instance of the rule states object.
   * @param context Contains the context in which the activity was created.
   */
  public RuleState(Context context)
  {     
    //Set states
    airplaneRule.active = true;
    // Airplane mode is read as an integer setting, and any non-zero value counts as on. A missing
    // setting falls back to 0, so it reads as off.
    airplaneRule.silent = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);
    
    //Check current status of bluetooth
    android.bluetooth.BluetoothAdapter adapter = null;
    // API 17 and lower take the default adapter directly. Newer levels go through the Bluetooth
    // system service, which can return null, so the adapter may stay null.
    if (Build.VERSION.SDK_INT <= 17)
    {
      adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
    }
    else
    {
      BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
      if(manager != null) adapter = manager.getAdapter();
    }
    // Without an adapter the headset rule keeps its defaults and is not locked.
    if (adapter != null)
    {
      // The headset counts as connected if either the HEADSET or the A2DP profile reports
      // STATE_CONNECTED. A2DP is only queried when HEADSET is not connected.
      boolean on = adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET) == android.bluetooth.BluetoothGatt.STATE_CONNECTED;
      if(!on) on = adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.A2DP) == android.bluetooth.BluetoothGatt.STATE_CONNECTED;
      
      bluetoothHeadsetRule.enabled = on;
      // Lock the headset rule only after its state has been read from the adapter.
      bluetoothHeadsetRule.locked = true;
    }
    
    //Check current status of location
    WindowRule rule = ThemeUtils.getLocationRule(context, false);
    // A null location rule leaves the default WindowRule field in place, so locationRule is never
    // null.
    if (rule != null)
    {
      locationRule = rule;
    }
    
    //Check current status of wired headset
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    if(audioManager != null)
    {
      // The wired headset state is stored in mobileDataRule and not in headsetRule. It is only
      // marked active when the audio service exists.
      mobileDataRule.active = true;
      mobileDataRule.silent = audioManager.isWiredHeadsetOn();
    }
    
    //Check current status of screen
    PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    if(powerManager != null)
    {
      screenRule.active = true;
      // The screen state is stored in screenRule.enabled, and only when the power service exists.
      screenRule.enabled = powerManager.isScreenOn();
    }
    
    //Check current status of wifi
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null)
    {
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (wifiInfo != null)
      {
        // The Wi-Fi connection state is stored in timeRule. It is locked whenever Wi-Fi network
        // info exists, even if Wi-Fi is not connected.
        timeRule.locked = true;
        timeRule.enabled = wifiInfo.isConnected();
        
        if (wifiInfo.isConnected())
        {
          WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
          if(wifiManager != null)
          {
            WifiInfo info = wifiManager.getConnectionInfo();
            // The label is only set while connected and is stripped of all double quotes, so
            // "Home" becomes Home. With no SSID the label keeps its previous value.
            if((info != null) && (info.getSSID() != null)) timeRule.label = info.getSSID().replace("\"", "");
          }
        }
      }
    }
    
    //Check status of phone
    callRule.active = true;
    // The mobile data state is stored in callRule.silent, and callRule is always active.
    callRule.silent = ProfileHelper.isMobileDataEnabled(context);
    
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if(telephonyManager != null)
    {
      smsRule.active = true;
      // The SMS rule is enabled only while the call state is ringing. Idle and off-hook both give
      // false.
      smsRule.enabled = (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING);
    }
    
    //Ensure that possible states of battery rule are active.
    batteryRule.active = true;
  }
}
