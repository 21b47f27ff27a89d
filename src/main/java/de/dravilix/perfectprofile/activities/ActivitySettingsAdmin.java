/*
 * Collects a PIN twice and returns it only when it is non-empty and both entries match; otherwise
 * it shows alert 5678 (empty) or 1234 (mismatch) and stays open. The result defaults to cancelled
 * in onCreate, so leaving by back or home returns RESULT_CANCELED with the launching intent.
 * ActivitySettings reads that intent's ACTION_EDIT flag to decide whether to keep the admin
 * rights.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;

/**
 * Activity for entering and confirming the device lock PIN.
 *
 */
public class ActivitySettingsAdmin extends android.support.v7.app.AppCompatActivity implements
		android.view.View.OnClickListener {

    private static final String TAG = ActivitySettingsAdmin.class.getSimpleName();

	private Button okButton = null;
	private EditText pinField = null;
	private EditText pinConfirmField = null;
	private GlobalData globalData = null;
	private android.support.v7.app.ActionBar actionBar = null;

	/**
	 * Echoed back in every OK result so the caller can tell a PIN change from a first setup.
	 */
	private boolean editMode = false;

	/**
	 * Reuses the launching intent, adding the PIN as P_VALUE and the mode as ACTION_EDIT, and
	 * marks the result OK.
	 */
	private void returnResult() {
		final Intent returnIntent = getIntent();
		returnIntent.putExtra("P_VALUE", pinField.getText().toString());
		returnIntent.putExtra("ACTION_EDIT", editMode);
		setResult(android.app.Activity.RESULT_OK, returnIntent);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {

			case R.id.settingsadmin_ok:
				final String pinValue = pinField.getText().toString();
				final String confirmValue = pinConfirmField.getText()
						.toString();

				// Es darf kein leerer Pin sein
				if (pinValue.length() == 0) {
					// An empty PIN is checked first, so two empty fields count as empty and not as
					// matching.
					showDialog(5678);

                    // kein leerer Pin und beide Pins identisch?
                } else if ( pinValue.equals(confirmValue) ) {
					returnResult();
					finish();

                    // kein leerer Pin, aber unterschiedliche Pins.
				} else {
					// Mismatched PINs keep the activity open, and the cancelled default result
					// stays in place.
					showDialog(1234);
				}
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
		setContentView(R.layout.activity_settings_admin);
		globalData = (GlobalData) getApplicationContext();

		// Standard-Result ist Abbruch
		setResult(android.app.Activity.RESULT_CANCELED, getIntent());

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			editMode = extras.getBoolean("ACTION_EDIT", false);
		}

		okButton = (Button) findViewById(R.id.settingsadmin_ok);
		okButton.setOnClickListener(this);

		pinField = (EditText) findViewById(R.id.settingsadmin_pin);
		pinConfirmField = (EditText) findViewById(R.id.settingsadmin_pin_confirm);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialogs are built and shown on each call; super returns null for these ids, so nothing
		// is cached.
		switch (id) {

			case 1234:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setMessage(getString(R.string.settingsadmin_pin_mismatch));
				builder.setPositiveButton(
						getString(R.string.dialog_confirmation_okay), null);
				AlertDialog alert = builder.create();
				alert.show();
				break;

			case 5678:
				builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setMessage(getString(R.string.settingsadmin_pin_none));
				builder.setPositiveButton(
						getString(R.string.dialog_confirmation_okay), null);
				alert = builder.create();
				alert.show();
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
				// Home behaves like back and returns the cancelled default result.
				onBackPressed();
				break;

		}
		return super.onOptionsItemSelected(item);
	}

}
