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
import de.dravilix.perfectprofile.global.rules.state.AirplaneState;
import de.dravilix.perfectprofile.global.rules.state.BrightnessState;
import de.dravilix.perfectprofile.global.rules.state.DockState;
import de.dravilix.perfectprofile.global.rules.state.BatteryState;
import de.dravilix.perfectprofile.global.rules.state.MobileDataState;
import de.dravilix.perfectprofile.global.rules.state.PhoneCallState;
import de.dravilix.perfectprofile.global.rules.state.WifiState;
import de.dravilix.perfectprofile.global.rules.state.ScreenState;
import de.dravilix.perfectprofile.global.rules.state.BluetoothState;
import de.dravilix.perfectprofile.global.rules.state.HeadsetState;
import de.dravilix.perfectprofile.global.rules.state.CalendarState;
import de.dravilix.perfectprofile.global.rules.state.UsbState;
import de.dravilix.perfectprofile.global.rules.state.AcAdapterState;
import de.dravilix.perfectprofile.global.rules.state.VelocityState;
import de.dravilix.perfectprofile.global.rules.state.CellState;
import de.dravilix.perfectprofile.utils.ThemeUtils;

/*
 * This class contains the rule states.
 */
public class RuleMonitor
{
  public AcAdapterState  acAdapter           = new AcAdapterState();
  
  public AirplaneState   airplane            = new AirplaneState();
  public BatteryState    battery             = new BatteryState();
  public BluetoothState  bluetoothState      = new BluetoothState();
  public CellState       cellState           = new CellState();
  public DockState       dock                = new DockState();
  public HeadsetState    headset             = new HeadsetState();
  public ScreenState     screenState         = new ScreenState();
  public UsbState        usbState            = new UsbState();
  public WifiState       wifiState           = new WifiState();
  public MobileDataState mobileData          = new MobileDataState();
  public PhoneCallState  phoneState          = new PhoneCallState();
  public BrightnessState brightnessState     = new BrightnessState();
  public CalendarState   calendarState       = new CalendarState();
  public VelocityState   velocityState       = new VelocityState();
  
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
    airplane.enabled = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);
    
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
    CellState currentCell = ThemeUtils.getCurrentCell(context, false);
    // A null current cell leaves the default CellState field in place, so cellState is never
    // null.
    if (currentCell != null)
    {
      cellState = currentCell;
    }
    
    //Check current status of wired headset
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    if(audioManager != null)
    {
      // The wired headset state is only marked active when the audio service exists.
      headset.active = true;
      headset.connected = audioManager.isWiredHeadsetOn();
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
    // The mobile data state is stored in mobileData.enabled, and mobileData is always active.
    mobileData.enabled = ProfileHelper.isMobileDataEnabled(context);
    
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
