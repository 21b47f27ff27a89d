package de.dravilix.perfectprofile.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.RuleVelocity;
import de.dravilix.perfectprofile.global.rules.state.VelocityState;
import de.dravilix.perfectprofile.utils.BatteryReceiver;
import de.dravilix.perfectprofile.utils.BrightnessSensorListener;
import de.dravilix.perfectprofile.utils.CellLocationListener;
import de.dravilix.perfectprofile.utils.DockReceiver;
import de.dravilix.perfectprofile.utils.HeadsetReceiver;
import de.dravilix.perfectprofile.utils.ScreenReceiver;
import de.dravilix.perfectprofile.utils.WakeReceiver;

import java.util.List;

/**
 * Background Service, that monitors and reacts on (almost) all events, that
 * could trigger auto profiling rules
 * 
 */
public class ServicePerfectProfil extends Service implements
		LocationListener {
	/** LogTag for the whole class */
	private static final String TAG = ServicePerfectProfil.class
			.getSimpleName();

	/** Main component to deduct current phone location */
	TelephonyManager telephonyManager = null;

	/** Listener for changing cell-ids */
	CellLocationListener cellListener = null;

	/** Wake-Intent packed into PendingIntent to schedule with AlarmManager */
	PendingIntent wakeIntent = null;

	/** Battery Status receiver, which can be directly registered */
	BatteryReceiver batteryReceiver = null;

	/** Enables listening for BATTERY_CHANGED intents */
	IntentFilter batteryFilter = null;

	/** Listens for connects/disconnects of headsets */
	HeadsetReceiver headsetReceiver = null;

	/** Listens for connects/disconnects of headsets */
	IntentFilter headsetFilter = null;

	/** Listens for connects/disconnects of desk docks */
	DockReceiver dockReceiver = null;

	/** Listens for connects/disconnects of desk docks */
	IntentFilter dockFilter = null;

	/** Listens for screen on/off */
	ScreenReceiver screenReceiver = null;

	/** LocationManager for velocity based rules */
	LocationManager locationManager = null;

	/** Central class for global data */
	GlobalData globalData = null;

	/**
	 * Starts cell-id based rules monitoring
	 */
	private void startPhoneMonitor() {
		// A local GlobalData is fetched here because this may run before the globalData field is
		// used.
		GlobalData globalData = (GlobalData) getApplicationContext();

		if (this.telephonyManager == null) {
			this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}

		if (this.cellListener == null) {
			this.cellListener = new CellLocationListener(this);
		}

		// Start listening
		if (this.telephonyManager != null) {
			// Registering again with the same listener replaces the earlier subscription, so
			// repeated start commands do not add extra listeners.
			this.telephonyManager.listen(this.cellListener,
					PhoneStateListener.LISTEN_CELL_LOCATION);
		}

		// Schedule a wake alarm if there is work to do
		if (globalData.placeActive || globalData.cellRuleActive
				|| globalData.brightnessRuleActive
				|| globalData.velocityRuleActive) {
			// Without an active place, cell, brightness or velocity rule, no alarm is set and
			// periodic waking stops.
			scheduleWakeAlarm();
		} else {
			globalData.logExtended(
					TAG,
					globalData
							.getString(R.string.globaldata_service_not_required));
		}
	}

	/**
	 * Schedule the wake up service to run periodically
	 */
	private void scheduleWakeAlarm() {
		GlobalData globalData = (GlobalData) getApplicationContext();

		final Intent intent = new Intent(this, WakeReceiver.class);
		intent.setAction(WakeReceiver.wakeAction);
		// The PendingIntent is built only once per service instance, with FLAG_UPDATE_CURRENT.
		if (this.wakeIntent == null) {
			this.wakeIntent = PendingIntent.getBroadcast(
					this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Registers the wake alarm with the AlarmManager
		final long interval = globalData.settings.cellUpdateTimer * 60000L;
		final long now = SystemClock.elapsedRealtime();
		if (alarmService != null) {
			// set schedules a single alarm, not a repeating one; ELAPSED_REALTIME_WAKEUP counts
			// from boot and wakes the device.
			alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + interval,
					this.wakeIntent);
		}
	}

	/**
	 * Create and initialize a SensorListener for the light sensor
	 */
	private void registerSensorListener() {
		GlobalData globalData = (GlobalData) getApplicationContext();
		if (globalData.sensorManager != null) {
			// One shared listener is kept in GlobalData, so the unregister call in onDestroy
			// removes the same object that was registered.
			if (globalData.brightnessListener == null) {
				globalData.brightnessListener = new BrightnessSensorListener(this);
			}

			Sensor lightSensor = globalData.sensorManager
					.getDefaultSensor(Sensor.TYPE_LIGHT);
			// Devices without a light sensor simply get no brightness updates.
			if (lightSensor != null) {
				globalData.sensorManager.registerListener(globalData.brightnessListener,
						lightSensor, SensorManager.SENSOR_DELAY_NORMAL);

			}
		}
	}

	/**
	 * Register the Battery status broadcast receivers
	 */
	private void registerBatteryReceiver() {
		if (this.batteryFilter == null) {
			this.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		}

		// The null check makes the receiver register only once, even though onStartCommand runs on
		// every start.
		if (this.batteryReceiver == null) {
			this.batteryReceiver = new BatteryReceiver();
			this.registerReceiver(this.batteryReceiver, this.batteryFilter);
		}
	}

	private void registerDockReceiver() {
		if (this.dockFilter == null) {
			this.dockFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
		}
		if (this.dockReceiver == null) {
			this.dockReceiver = new DockReceiver();
			this.registerReceiver(this.dockReceiver, this.dockFilter);
		}
	}

	/**
	 * Register the Headset activity broadcast receivers
	 */
	private void registerHeadsetReceiver() {
		if (this.headsetFilter == null) {
			this.headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		}

		if (this.headsetReceiver == null) {
			this.headsetReceiver = new HeadsetReceiver();
			this.registerReceiver(this.headsetReceiver, this.headsetFilter);
		}
	}

	/**
	 * Register the screen on/off receiver
	 */
	private void registerScreenReceiver() {
		// One receiver instance is registered for both screen on and screen off, and a single
		// unregister removes both.
		if (this.screenReceiver == null) {
			this.screenReceiver = new ScreenReceiver();
			this.registerReceiver(this.screenReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_ON));
			this.registerReceiver(this.screenReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
		}
	}

	/**
	 * Start GPS updates according to current requirements
	 */
	private void updateGpsUpdates() {
		// GPS updates are turned on or off on every start, following the current
		// velocityRuleActive flag.
		this.locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (this.locationManager != null) {
			if (this.globalData.velocityRuleActive) {
				this.globalData.logRuleEvent(TAG,
						globalData.getString(R.string.receiver_velocity_global_on),
					100018);
				// Updates arrive at most every 10 seconds and only after 50 m of movement.
				this.locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 10000L, // 10 sec
						50.0f, // 50 m
						this);
			} else {
				this.globalData.logRuleEvent(TAG,
					globalData.getString(R.string.receiver_velocity_global_off),
					100018);
				this.locationManager.removeUpdates(this);
			}
		}
	}

	/**
	 * Shut down the battery receiver.
	 */
	private void unregisterBatteryReceiver() {
		if (this.batteryReceiver != null) {
			this.unregisterReceiver(this.batteryReceiver);
		}
	}

	private void unregisterDockReceiver() {
		if (this.dockReceiver != null) {
			this.unregisterReceiver(this.dockReceiver);
		}
	}

	/**
	 * Shut down the headset receiver.
	 */
	private void unregisterHeadsetReceiver() {
		if (this.headsetReceiver != null) {
			this.unregisterReceiver(this.headsetReceiver);
		}
	}

	/**
	 * Shut down the screen receiver.
	 */
	private void unregisterScreenReceiver() {
		if (this.screenReceiver != null) {
			this.unregisterReceiver(this.screenReceiver);
		}
	}

	/**
	 * Unregister the brightness sensor listener
	 */
	private void unregisterSensorListener() {
		GlobalData globalData = (GlobalData) getApplicationContext();
		if (globalData.brightnessListener != null) {
			// Unregistering needs sensorManager to be non-null whenever brightnessListener is set;
			// registerSensorListener only creates brightnessListener when sensorManager exists.
			globalData.sensorManager.unregisterListener(globalData.brightnessListener);
		}
	}

	/**
	 * Stop GPS location updates
	 */
	private void stopGpsUpdates() {
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(this);
		}
	}

	/**
	 * No binding is offered
	 */
	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public void onCreate() {
		super.onCreate();

		// The field is set here because updateGpsUpdates reads this.globalData rather than a local
		// copy.
		this.globalData = (GlobalData) getApplicationContext();
	}

	@Override
	public void onDestroy() {
		// Free all listeners/receivers
		unregisterSensorListener();
		unregisterBatteryReceiver();
		unregisterHeadsetReceiver();
		unregisterScreenReceiver();
		unregisterDockReceiver();
		stopGpsUpdates();
		if (this.telephonyManager != null && this.cellListener != null) {
			this.telephonyManager.listen(this.cellListener, PhoneStateListener.LISTEN_NONE);
		}

		super.onDestroy();
	}

	@Override
	public void onLocationChanged(final Location location) {
		final GlobalData globalData = (GlobalData) getApplicationContext();

		// The wake lock is held while the rules are checked. It is released here only when no rule
		// changed; otherwise the lock is left held.
		globalData.acquireWakeLock();

		boolean changed = false;
		if (location != null) {
			// getSpeed returns m/s, and 3.6 converts it to km/h. For example, 10 m/s gives 36
			// km/h.
			final float speed = location.getSpeed() * 3.6f;

			if (globalData.velocityRuleActive) {
				globalData.logRuleEvent(TAG, String.format(
						globalData.getString(R.string.receiver_velocity),
						speed), 100018);

				final List<String> enabledProviders = this.locationManager
						.getProviders(true);
				boolean gpsAvailable = false;
				// gpsAvailable is true only when the GPS provider is currently enabled.
				for (int i = 0; i < enabledProviders.size(); i++) {
					String provider = enabledProviders.get(i);
					if (provider.equals(LocationManager.GPS_PROVIDER)) {
						gpsAvailable = true;
						break;
					}
				}

				final VelocityState vrState = new VelocityState();
				vrState.active = true;
				vrState.speed = speed;
				vrState.gpsAvailable = gpsAvailable;

				// Rules are checked only on a real change, and the stored state is replaced before
				// triggerRules runs.
				if (vrState.differsFrom(globalData.monitor.velocityState)) {
					globalData.monitor.velocityState = vrState;
					changed = globalData.triggerRules(globalData,
							RuleVelocity.typeCode, vrState);
				}
			}
		}

		if (!changed) {
			globalData.releaseWakeLock();
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
		final GlobalData globalData = (GlobalData) getApplicationContext();

		globalData.acquireWakeLock();
		boolean changed = false;
		// contains is used on the provider name, so any name containing the GPS provider string
		// matches.
		if (provider.contains(LocationManager.GPS_PROVIDER)) {
			globalData.logRuleEvent(TAG,
				globalData.getString(R.string.receiver_velocity_off),
				100018);
			// The stored state is copied, so the speed is kept and only gpsAvailable is changed.
			// This needs monitor.velocityState to be non-null.
			final VelocityState vrState = new VelocityState(
				globalData.monitor.velocityState);
			vrState.active = true;
			vrState.gpsAvailable = false;

			if (vrState.differsFrom(globalData.monitor.velocityState)) {
				// The stored state is updated even when velocity rules are off; rules are checked
				// only when they are on.
				globalData.monitor.velocityState = vrState;
				if (globalData.velocityRuleActive) {
					changed = globalData.triggerRules(globalData,
						RuleVelocity.typeCode, vrState);
				}
			}
		}

		if (!changed) {
			globalData.releaseWakeLock();
		}
	}

	@Override
	public void onProviderEnabled(final String provider) {
		final GlobalData globalData = (GlobalData) getApplicationContext();

		globalData.acquireWakeLock();
		boolean changed = false;
		if (provider.contains(LocationManager.GPS_PROVIDER)) {
			globalData.logRuleEvent(TAG, globalData.getString(R.string.receiver_velocity_on),
				100018);
			// This copies the last state in the same way as onProviderDisabled and requires it to
			// be non-null.
			final VelocityState vrState = new VelocityState(
				globalData.monitor.velocityState);
			vrState.active = true;
			vrState.gpsAvailable = true;

			if (vrState.differsFrom(globalData.monitor.velocityState)) {
				globalData.monitor.velocityState = vrState;
				if (globalData.velocityRuleActive) {
					changed = globalData.triggerRules(globalData,
						RuleVelocity.typeCode, vrState);
				}
			}
		}

		if (!changed) {
			globalData.releaseWakeLock();
		}
	}

	/**
	 * Registers all listeners and receivers on each start
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Re-init application data
		globalData = (GlobalData) getApplicationContext();
		globalData.logExtended(TAG, globalData.getString(R.string.globaldata_service_called));

		// Start all listeners/receivers
		registerSensorListener();
		startPhoneMonitor();
		registerBatteryReceiver();
		registerHeadsetReceiver();
		registerScreenReceiver();
		registerDockReceiver();
		updateGpsUpdates();

		// Let the WakeReceiver handle intents that carry extras
		if ((intent != null) && (intent.getExtras() != null)) {
			// Only intents that carry extras are passed on to WakeReceiver; a plain start just
			// registers the listeners.
			WakeReceiver.completeWakefulIntent(intent);
		}

		// Restart if the system decides to shut us down
		return START_STICKY;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// nothing to do here
	}
}
