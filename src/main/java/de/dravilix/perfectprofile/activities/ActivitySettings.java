/*
 * Shows the global app settings as checkboxes and integer selectors. It fills them from the
 * AppSettings passed in the launching intent, or from a fresh one, and keeps a snapshot so a back
 * press can tell whether anything changed. The same screen starts sub-activities for choosing
 * backup paths, activating device-admin rights and entering a PIN, and onActivityResult handles
 * their answers by request code: 1000 save, 1001 load, 1002 admin granted, 1003 PIN result.
 * Numbered dialogs (100 keep changes, 200 confirm import, 300 widget warning) go through
 * showDialog and onCreateDialog, and the UPDATE_VIEW receiver is registered only between onResume
 * and onPause.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.AppSettings;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.utils.AdminReceiver;
import de.dravilix.perfectprofile.utils.elements.IntegerSelection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements the activity for changing global settings.
 * 
 */
public class ActivitySettings extends android.support.v7.app.AppCompatActivity implements android.view.View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {

    /**
     * Tag passed to globalData.logInfo when the lock-screen PIN could not be set.
     */
    private static final String TAG = ActivitySettings.class.getSimpleName();

	/**
	 * Contains a reference to the application configuration.
	 */
	GlobalData						globalData					= null;
	private android.support.v7.app.ActionBar	actionBar					= null;

	/**
	 * Working copy edited by this screen; saveSettings writes the widget values into it and
	 * returnSettings hands it back to the caller under the extra "settings".
	 */
	private AppSettings				settings					= null;
	/**
	 * Copy taken in onCreate before any edit; onBackPressed compares the working copy against it
	 * to decide whether to ask before leaving.
	 */
	private AppSettings				originalSettings			= null;
	private IntegerSelection		serviceUpdate				= null;
	/**
	 * Maximum protocol length; enabled only while protocolLimit is checked.
	 */
	private IntegerSelection		protocolLength				= null;
	/**
	 * Its checked state drives the enabled state of protocolLength through onCheckedChanged.
	 */
	private CheckBox				protocolLimit				= null;
	private CheckBox				protocolDebug				= null;
	private CheckBox				dontAskForRating			= null;
	private CheckBox				brightnessMode				= null;
	private CheckBox				deleteConfirm				= null;
	private CheckBox				showProfileNotification		= null;
	private CheckBox				ruleCheckAsap				= null;
	private CheckBox				useWakelock					= null;
	private CheckBox				ruleMultiProfile			= null;
	private CheckBox				rulePriorities				= null;
	private Button					adminStatusButton			= null;
	private Button					adminChangePwdButton		= null;
	private Button					adminShowActiveButton		= null;
	private Button					backupSaveButton			= null;
	private Button					backupLoadButton			= null;
	/**
	 * Backup file chosen for import under request 1001, kept here until dialog 200 is answered.
	 */
	String							selectedPath				= "";

    /**
     * Obtained in onCreate and used to list active admins and to set the lock-screen PIN.
     */
    private DevicePolicyManager devicePolicyManager = null;
    /**
     * Names AdminReceiver as the admin component; it is sent with the activation request and
     * passed to setPasswordQuality.
     */
    private ComponentName adminComponent = null;
    private CheckBox adminIgnoreOther = null;
    private Button sortingResetButton = null;

	/**
	 * Intent filter for the UpdateView command
	 */
	public IntentFilter				updateFilter				= new IntentFilter("UPDATE_VIEW");

	/**
	 * Contains the (registered) update-receiver for all messages send with the
	 * "updateFilter"
	 */
    private BroadcastReceiver updateReceiver = new SettingsUpdateReceiver(this);


    /**
	 * Activates or deactivates the input element "ProtocolLength".
	 * 
	 * @param enabled
	 *            boolean value to enable or disable the input element -> true =
	 *            enable; false - disable
	 */
	private void setProtocolLengthEnabled(boolean enabled) {
		// Called from onCreate and from onCheckedChanged so the length input always matches the
		// limit checkbox.
		protocolLength.setEnabled(enabled);
	}

    /**
     * Mirrors globalData.isAdminActive() onto the admin controls: the status text and one of two
     * colors, plus the enabled state of the change-PIN button and the ignore-other-apps checkbox.
     * Called after each step that may change the admin state.
     */
    final void updateAdminState() {
        int color;
        String text;
        boolean adminActive = globalData.isAdminActive();
        if (adminActive) {
            color = 0xff4db84d;
            text = getString(R.string.settings_admin_true);
        } else {
            color = 0xffd70005;
            text = getString(R.string.settings_admin_false);
        }
        adminChangePwdButton.setEnabled(adminActive);
        adminStatusButton.setText(text);
        adminStatusButton.setTextColor(color);
        adminIgnoreOther.setEnabled(adminActive);
    }

    /**
     * Reuses the launching intent and sets result -1, which is Activity.RESULT_OK; it does not
     * call finish itself.
     */
    final void returnSettings() {
        Intent returnIntent = getIntent();
        returnIntent.putExtra("settings", settings);
        setResult(-1, returnIntent);
    }

	/**
	 * Saves the new application settings.
	 */
	public void saveSettings() {
		// Copies every widget value into the working copy; it must run before differsFrom or
		// returnSettings, or they see stale values.
		settings.cellUpdateTimer = serviceUpdate.getValue();
		settings.shortProtocolMax = protocolLength.getValue();
		settings.shortProtocol = protocolLimit.isChecked();
		settings.deleteConfirmation = deleteConfirm.isChecked();
		settings.showProfileNotification = showProfileNotification.isChecked();
		settings.checkRuleAsap = ruleCheckAsap.isChecked();
		settings.useWakeLock = useWakelock.isChecked();
		settings.extendedProtocol = protocolDebug.isChecked();
		settings.dontAskForRating = dontAskForRating.isChecked();
        settings.brightnessWorkaround = brightnessMode.isChecked();
        settings.multiProfileActivation = ruleMultiProfile.isChecked();
        settings.usePriorities = rulePriorities.isChecked();
        settings.adminIgnoreOtherApps = adminIgnoreOther.isChecked();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String pathResult;
		Bundle extras;
		boolean result;
		String saveText;

		// Each case matches the request code of one startActivityForResult call in onClick or in
		// this method.
		switch (requestCode) {

			// The file name is the current time in the pattern yyyy-MM-dd_HH-mm-ss followed by
			// _PerfectProfile.pp, so saves made at least a second apart never overwrite each
			// other.
			case 1000: // Backup-Speichern des Pfads.
				if (resultCode == Activity.RESULT_OK) {
					extras = data.getExtras();
					if (extras != null) {
						pathResult = extras.getString("pathResult");
						Date date = new Date();
						String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date);
						fileName += "_PerfectProfile";
						fileName += ".pp";
						// The full path is the chosen directory plus "/" plus that name; a false
						// result switches the toast to the error text.
						result = globalData.saveData(pathResult + "/" + fileName, true);
						// Defaultmeldung: erfolgreich "gespeichert"
						saveText = getString(R.string.settings_backup_save_success) + " " + fileName;
						if (!result) { // Fehler! Dann neue Meldung:
							saveText = getString(R.string.settings_backup_save_error) + " "
									+ fileName;
						}

						// The toast names the file whether saving succeeded or failed.
						Toast.makeText(getApplicationContext(), saveText, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;

			case 1001: // Backup-Hochladen des Pfads.
				if (resultCode == Activity.RESULT_OK) {
					extras = data.getExtras();
					if (extras != null) {
						// Nothing is imported yet; the path waits here until the user confirms
						// dialog 200.
						selectedPath = extras.getString("pathResult");
						showDialog(200);
					}
				}
				break;

            case 1002: // Returncode fuer Admin-Rechte.

                // Once the system admin screen grants rights, the PIN entry starts right away
                // under request 1003; if rights are refused, nothing changes.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // Aktivieren der Device-Admin Rechte war erfolgreich.
                    startActivityForResult(new Intent(getApplicationContext(), ActivitySettingsAdmin.class), 1003);
                }
                break;

            case 1003: // Returncode der ActivitySettingsAdmin
                // ActivitySettingsAdmin always returns its launching intent, so data is present;
                // its extras can be null when the intent carried none.
                extras = data.getExtras();
                if (resultCode == Activity.RESULT_OK) {
                    // Nutzer wollte Gerätesperre setzen
                    if (extras != null) {

                        // ActivitySettingsAdmin returns OK only with a non-empty PIN; the ""
                        // default covers a missing extra and leads to the else branch below.
                        String pinValue = extras.getString("P_VALUE", "");

                        if (pinValue.length() > 0) {
                            // globalData.lastUpdate is stamped with the current time before the
                            // lock-screen password is changed.
                            globalData.lastUpdate = System.currentTimeMillis();
                            // Quality UNSPECIFIED sets no requirements, so a short numeric PIN is
                            // not rejected for its form.
                            devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                            // When resetPassword returns false, nothing is stored and only the
                            // admin state is refreshed.
                            result = devicePolicyManager.resetPassword(pinValue, 0);
                            if (result) {
                                // Passwort kodiert in den Einstellungen ablegen
                                byte[] pw = pinValue.getBytes();
                                String testPw = "";
                                for (int i = 0; i < pw.length; i++) {
                                    int key = (255 - pw[i] & 255) + i;
                                    if (key < 0) key += 256;
                                    testPw += Integer.toHexString(key).toUpperCase();
                                }
                                // Stored under P_VALUE in the private preferences file
                                // PERFECT_PROFILE_SETTINGS; commit writes synchronously before the
                                // method goes on.
                                SharedPreferences prefs = getSharedPreferences("PERFECT_PROFILE_SETTINGS", MODE_PRIVATE);
                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                prefsEditor.putString("P_VALUE", testPw);
                                prefsEditor.commit();
                            }
                        } else {
                            // An OK result with an empty PIN is treated as a failure: it is logged
                            // and the admin rights just granted are removed again.
                            globalData.logInfo(TAG, getString(R.string.profilehelper_setlockscreen_failed_setpwd));
                            globalData.removeAdmin();
                        }

                        updateAdminState();
                    } // if (extras != null)
                } else { // resultCode != RESULT_OK
                    // On cancel, a PIN change (ACTION_EDIT true) leaves the admin active. A first
                    // setup removes the newly granted admin, because no PIN was set for it.
                    boolean actionEdit = false;
                    if (extras != null) actionEdit = extras.getBoolean("ACTION_EDIT", false);
                    if (!actionEdit) {
                        globalData.removeAdmin();
                        updateAdminState();
                    }
                }
				break;

			default:
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() { // Zurueck-Taste...

		// The widget values are copied first, so the comparison below sees the user's edits.
		saveSettings();
		// Zunaechst die Elemente sichern -> dann fragen ob sich geaendert
		// haben...
		if (settings.differsFrom(originalSettings)) {
			// Dialog 100 asks whether to keep the changes; its yes and no listeners decide what is
			// returned.
			showDialog(100);
		} else {
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
	 * (android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Only the protocol-limit box has an effect here; the other boxes registered in onCreate
		// fall through to default.
		switch (buttonView.getId()) {
			case R.id.settings_protocol_limit:
				setProtocolLengthEnabled(isChecked);
				break;
			default:
				break;
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {

		Intent i;

		switch (v.getId()) {
			case R.id.settings_backup_load: // Import-Button...
				// While widget mappings exist, import is refused and dialog 300, which has only an
				// OK button, explains it.
				if (globalData.widgetMappings.size() > 0) { // Warnmeldung, wenn
															// Widgets da sind...

					showDialog(300);

				} else { // normale Abfrage, nimm wenn die Widgets ok sind...
					// Opens the file picker at the external storage root in style 1, filtered to
					// .pp files; the result arrives as request 1001.
					i = new Intent(this, ActivitySelectPathFile.class);
					// Aktuellen Pfad uebernehmen...
					i.putExtra("extraPath", Environment.getExternalStorageDirectory()
							.getAbsolutePath());
					i.putExtra("selectStyle", 1);
					i.putExtra("extraFileFilter", ".pp");
					i.putExtra("extraTitle", getString(R.string.title_activity_rule_select_file));
					startActivityForResult(i, 1001);

				}
				break;
			case R.id.settings_backup_save:
				i = new Intent(this, ActivitySelectPathFile.class);
				// Aktuellen Pfad uebernehmen...
				i.putExtra("extraPath", Environment.getExternalStorageDirectory()
						.getAbsolutePath());
				// Style 2 with no filter picks a directory; the result arrives as request 1000,
				// which builds the file name.
				i.putExtra("selectStyle", 2);
				i.putExtra("extraTitle", getString(R.string.title_activity_rule_select_path));
				startActivityForResult(i, 1000);
				break;
            case R.id.settings_admin_status:
                // The button toggles: an active admin is removed, otherwise the system activation
                // screen is opened and its answer comes back as 1002.
                if (globalData.isAdminActive()) {
                    globalData.removeAdmin();
                } else {
                    // Fordere Admin-Rechte an...
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.settings_admin_text));
                    startActivityForResult(intent, 1002);
                }
                break;
            case R.id.settings_admin_changepwd:
                // ACTION_EDIT true marks a PIN change, so cancelling it under 1003 keeps the admin
                // rights.
                if (globalData.isAdminActive()) {
                    Intent intent = new Intent(getApplicationContext(), ActivitySettingsAdmin.class);
                    intent.putExtra("ACTION_EDIT", true);
                    startActivityForResult(intent, 1003);
                }
                break;
            case R.id.settings_admin_showactive:
                // getActiveAdmins returns null when no admin is active; otherwise the menu is
                // filled in onCreateContextMenu.
                List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
                if (activeAdmins != null) {
                    openContextMenu(adminShowActiveButton);
                } else
                    Toast.makeText(this, getString(R.string.globaldata_admin_noadmins), Toast.LENGTH_LONG).show();

                break;
            case R.id.settings_profiles_sorting_reset:
                // sortMode is static and shared by all Profile sorting, so it is set to 1 only for
                // this one sort and then put back to 0.
                Profile.sortMode = 1;
                globalData.sortProfiles();
                Profile.sortMode = 0;
                Toast.makeText(this, getString(R.string.settings_profiles_sorting_reset_done), Toast.LENGTH_LONG).show();
                break;
			default:
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// The application object is the GlobalData instance shared by all activities.
		globalData = (GlobalData) getApplicationContext();

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        // DevicePolicyManager-Komponente holen
        adminComponent = new ComponentName(this, AdminReceiver.class);

		protocolLimit = (CheckBox) findViewById(R.id.settings_protocol_limit);
		// The listener is attached before setChecked runs below, so loading a stored value can
		// already trigger onCheckedChanged.
		protocolLimit.setOnCheckedChangeListener(this);

		protocolLength = (IntegerSelection) findViewById(R.id.settings_protocol_length);
		protocolDebug = (CheckBox) findViewById(R.id.settings_protocol_debug);
		protocolDebug.setOnCheckedChangeListener(this);
		dontAskForRating = (CheckBox) findViewById(R.id.settings_dontaskforrating);
		dontAskForRating.setOnCheckedChangeListener(this);
        brightnessMode = (CheckBox) findViewById(R.id.settings_brightnessmode);
        brightnessMode.setOnCheckedChangeListener(this);
		serviceUpdate = (IntegerSelection) findViewById(R.id.settings_service_update);
		deleteConfirm = (CheckBox) findViewById(R.id.settings_delete_confirm);
		showProfileNotification = (CheckBox) findViewById(R.id.settings_show_profile_notification);
        ruleCheckAsap = (CheckBox) findViewById(R.id.settings_rule_check_asap);
		ruleMultiProfile = (CheckBox) findViewById(R.id.settings_rule_multi_profile);
		rulePriorities = (CheckBox) findViewById(R.id.settings_rule_priorities);


		backupSaveButton = (Button) findViewById(R.id.settings_backup_save);
		backupSaveButton.setOnClickListener(this);

		backupLoadButton = (Button) findViewById(R.id.settings_backup_load);
		backupLoadButton.setOnClickListener(this);

		useWakelock = (CheckBox) findViewById(R.id.settings_use_wakelock);

        adminStatusButton = (Button) findViewById(R.id.settings_admin_status);
        adminStatusButton.setOnClickListener(this);
        adminChangePwdButton = (Button) findViewById(R.id.settings_admin_changepwd);
        adminChangePwdButton.setOnClickListener(this);
        adminShowActiveButton = (Button) findViewById(R.id.settings_admin_showactive);
        adminShowActiveButton.setOnClickListener(this);
        // Registration is what lets openContextMenu in onClick show the active-admin list for this
        // button.
        registerForContextMenu(adminShowActiveButton);
        adminIgnoreOther = (CheckBox) findViewById(R.id.settings_admin_ignore_other);
        sortingResetButton = (Button) findViewById(R.id.settings_profiles_sorting_reset);
        sortingResetButton.setOnClickListener(this);

		// Import is enabled only for the full licence; saving a backup stays available.
		backupLoadButton.setEnabled(globalData.licence.isActivated());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The caller's AppSettings is used when extras exist; with no extras a new AppSettings
			// built from the context is used.
			settings = (AppSettings) extras.getSerializable("settings");
		} else {
			settings = new AppSettings(getApplicationContext());
		}

		// Kopie zum spaeteren Vergleich auf Aenderungen
		originalSettings = new AppSettings(settings);

		// uebernehme alle Werte..
		serviceUpdate.setValue(settings.cellUpdateTimer);
		// The limit is set before its length value; setChecked fires the listener only when the
		// state actually changes.
		protocolLimit.setChecked(settings.shortProtocol);
		protocolLength.setValue(settings.shortProtocolMax);
		deleteConfirm.setChecked(settings.deleteConfirmation);
		showProfileNotification.setChecked(settings.showProfileNotification);
		ruleCheckAsap.setChecked(settings.checkRuleAsap);
		useWakelock.setChecked(settings.useWakeLock);
		protocolDebug.setChecked(settings.extendedProtocol);
		dontAskForRating.setChecked(settings.dontAskForRating);
        brightnessMode.setChecked(settings.brightnessWorkaround);
		ruleMultiProfile.setChecked(settings.multiProfileActivation);
		rulePriorities.setChecked(settings.usePriorities);
        adminIgnoreOther.setChecked(settings.adminIgnoreOtherApps);

        // Sets the admin buttons to the current device-admin state before the user sees them.
        updateAdminState();

		// Needed because setChecked does not call the listener when the stored value equals the
		// initial checkbox state.
		setProtocolLengthEnabled(settings.shortProtocol);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

	}


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ComponentName component;
        switch (v.getId()) {
            case R.id.settings_admin_showactive:
                // Each item uses the view id as group, the list index as id and order, and the
                // admin's package name as title.
                List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
                if (activeAdmins != null) {
                    menu.setHeaderTitle(getString(R.string.settings_admin_context_title));
                    for (int i = 0; i < activeAdmins.size(); i++) {
                        component = activeAdmins.get(i);
                        menu.add(v.getId(), i, i, component.getPackageName());
                    }

                } else
                    Toast.makeText(this, getString(R.string.globaldata_admin_noadmins), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Each dialog is built and shown right here on every call; super returns null for these
		// ids, so showDialog gets nothing to keep.
		switch (id) {
			case 100: // Speichern...
				AlertDialog.Builder saveBuilder = new AlertDialog.Builder(this);
				saveBuilder.setCancelable(true);
				saveBuilder.setMessage(getString(R.string.dialog_confirmation_text));
				saveBuilder.setPositiveButton(getString(R.string.dialog_confirmation_yes),
                        new SettingsSaveListener(this) );
				saveBuilder.setNegativeButton(getString(R.string.dialog_confirmation_no),
                        new SettingsFinishListener(this) );
				final AlertDialog saveAlert = saveBuilder.create();
				saveAlert.show();
				break;

			case 200: // Import...
				AlertDialog.Builder importBuilder = new AlertDialog.Builder(this);
				importBuilder.setCancelable(true);
				importBuilder.setMessage(getString(R.string.settings_backup_import_confirm));
				importBuilder.setPositiveButton(getString(R.string.dialog_confirmation_yes),
                        new SettingsBackupLoadListener(this) );
				importBuilder.setNegativeButton(getString(R.string.dialog_confirmation_no),
                        new SettingsNoOpListener(this) );
				final AlertDialog importAlert = importBuilder.create();
				importAlert.show();
				break;

			case 300: // Widget-Alert.
				AlertDialog.Builder widgetBuilder = new AlertDialog.Builder(this);
				widgetBuilder.setCancelable(true);
				widgetBuilder.setMessage(getString(R.string.settings_backup_import_removewidgets));
				// A null listener means OK only dismisses the warning.
				widgetBuilder.setPositiveButton(getString(R.string.dialog_confirmation_okay), null);
				final AlertDialog widgetAlert = widgetBuilder.create();
				widgetAlert.show();
				break;

		}
		return super.onCreateDialog(id);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// No menu items are added; only the action bar's home entry is handled.
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:

				// The home arrow goes through onBackPressed, so it performs the same change check
				// and save prompt.
				this.onBackPressed();
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(updateReceiver);

		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
        // Registered here so view updates arrive only while the screen is in the foreground.
        registerReceiver(updateReceiver, updateFilter);
	}

}
