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
public class RuleMonitor
{
  public TripleFlagRule acAdapter           = new TripleFlagRule();
  
  public DoubleFlagRule airplane            = new DoubleFlagRule();
  public FlagLevelRule  battery             = new FlagLevelRule();
  public TextToggleRule bluetoothState      = new TextToggleRule();
  public WindowRule     cellState           = new WindowRule();
  public FlagIndexRule  dock                = new FlagIndexRule();
  public ThreeFlagRule  headset             = new ThreeFlagRule();
  public SwitchPairRule screenState         = new SwitchPairRule();
  public ToggleRule     usbState            = new ToggleRule();
  public LabelToggleRule wifiState          = new LabelToggleRule();
  public FlagPairRule   mobileData          = new FlagPairRule();
  public FlagTextRule   phoneState          = new FlagTextRule();
  public FlagCountRule  brightnessState     = new FlagCountRule();
  public TimedTextRule  calendarState       = new TimedTextRule();
  public VelocityRule   velocityState       = new VelocityRule();
  
  /**
   * Creates an instance of the rule states object.
   * @param context Contains the context in which the activity was created.
   */
  public RuleMonitor(Context context)
  {     
    //Set states
    airplane.active = true;
    // Airplane mode is read as an integer setting, and any non-zero value counts as on. A missing
    // setting falls back to 0, so it reads as off.
    airplane.silent = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);
    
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
      
      bluetoothState.enabled = on;
      // Lock the headset rule only after its state has been read from the adapter.
      bluetoothState.locked = true;
    }
    
    //Check current status of location
    WindowRule rule = ThemeUtils.getCurrentCell(context, false);
    // A null location rule leaves the default WindowRule field in place, so cellState is never
    // null.
    if (rule != null)
    {
      cellState = rule;
    }
    
    //Check current status of wired headset
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    if(audioManager != null)
    {
      // The wired headset state is only marked active when the audio service exists.
      headset.active = true;
      headset.silent = audioManager.isWiredHeadsetOn();
    }
    
    //Check current status of screen
    PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    if(powerManager != null)
    {
      screenState.active = true;
      // The screen state is stored in screenState.enabled, and only when the power service exists.
      screenState.enabled = powerManager.isScreenOn();
    }
    
    //Check current status of wifi
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null)
    {
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (wifiInfo != null)
      {
        // The Wi-Fi connection state is stored in wifiState. It is locked whenever Wi-Fi network
        // info exists, even if Wi-Fi is not connected.
        wifiState.locked = true;
        wifiState.enabled = wifiInfo.isConnected();
        
        if (wifiInfo.isConnected())
        {
          WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
          if(wifiManager != null)
          {
            WifiInfo info = wifiManager.getConnectionInfo();
            // The label is only set while connected and is stripped of all double quotes, so
            // "Home" becomes Home. With no SSID the label keeps its previous value.
            if((info != null) && (info.getSSID() != null)) wifiState.label = info.getSSID().replace("\"", "");
          }
        }
      }
    }
    
    //Check status of phone
    mobileData.active = true;
    // The mobile data state is stored in mobileData.silent, and mobileData is always active.
    mobileData.silent = ProfileHelper.isMobileDataEnabled(context);
    
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if(telephonyManager != null)
    {
      phoneState.active = true;
      // The phone state is enabled only while the call state is ringing. Idle and off-hook both give
      // false.
      phoneState.enabled = (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING);
    }
    
    //Ensure that possible states of calendar rule are active.
    calendarState.active = true;
  }
}
