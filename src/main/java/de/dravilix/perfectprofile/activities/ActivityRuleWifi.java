/*
 * Edits a Wi-Fi rule, made of a mode chosen by four radio buttons (connect or disconnect, to any
 * network or to a named one) plus an SSID text. onCreate fills the widgets from a copy of the
 * passed rule, and the radio listeners enable the SSID field and picker button only for the
 * named-network modes. The picker button opens a context menu built from the system's configured
 * networks, and picking one fills the text field with quotes stripped. On back or Up,
 * applyInputToRule stores the mode and SSID into the copy, which returns with the rule index under
 * RESULT_OK.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleWifi;

import java.util.List;

public class ActivityRuleWifi
	extends android.support.v7.app.AppCompatActivity
	implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	// Main variables
	private static final String TAG = ActivityRuleWifi.class.getSimpleName();
	private GlobalData globalData = null;
	/**
	 * Echoed back in the result so the caller can replace the right rule; stays -1 when no extras
	 * arrive.
	 */
	private int ruleIndex = -1;

	/* UI components */
	private RadioGroup modeGroup = null;
	private RadioButton connectGeneralRadio = null;
	private RadioButton disconnectGeneralRadio = null;
	private RadioButton connectSpecialRadio = null;
	private RadioButton disconnectSpecialRadio = null;
	private Button selectButton = null;
	private EditText accessPointEdit = null;

	private RuleWifi editedRule = null;
	private RuleWifi originalRule = null;
	private android.support.v7.app.ActionBar actionBar = null;


	//
	// Class methods
	//

	private void setInputsEnabled(boolean enabled)
	{
		// The text field and the picker button are always switched together, so the SSID can only
		// be typed or picked in the named-network modes.
		accessPointEdit.setEnabled(enabled);
		selectButton.setEnabled(enabled);
	}

	private void returnResult()
	{
		Intent returnIntent = getIntent();
		returnIntent.putExtra(Rule.keyword, editedRule);
		returnIntent.putExtra("RULE_INDEX", ruleIndex);
		setResult(RESULT_OK, returnIntent);
	}

	/**
	 * Mode numbers don't follow the button order: connect-any is 0, connect-named 1,
	 * disconnect-any 2, disconnect-named 3, and with nothing checked mode is -1. onCreate uses the
	 * same mapping in reverse, so both switches must change together.
	 */
	public void applyInputToRule()
	{
		int mode = -1;

		//get the wifi mode from the radio buttons
		switch (modeGroup.getCheckedRadioButtonId())
		{
			case R.id.rule_wifi_connect_general:
				mode = 0;
				break;

			case R.id.rule_wifi_disconnect_general:
				mode = 2;
				break;

			case R.id.rule_wifi_connect_special:
				mode = 1;
				break;

			case R.id.rule_wifi_disconnect_special:
				mode = 3;
				break;
		}

		// get the inputs
		editedRule.mode = mode;
		// Double quotes are removed from typed text as well, so a typed "Home" is stored as Home,
		// the same as a picked entry.
		editedRule.ssid = accessPointEdit.getText().toString().replace("\"", "");
	}


	//
	// Global Overrides
	//

	@Override
	public void onBackPressed()
	{
		// Transfer the user input
		applyInputToRule();

		// Set result and close
		returnResult();
		super.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean state)
	{
		// Each mode change fires twice, once for the button being unchecked and once for the one
		// being checked; only the call with state true acts, so the enabled state is set once per
		// change.
		switch (buttonView.getId())
		{
			case R.id.rule_wifi_connect_general:
			case R.id.rule_wifi_disconnect_general:
				if (state)
					setInputsEnabled(false);
				break;

			case R.id.rule_wifi_connect_special:
			case R.id.rule_wifi_disconnect_special:
				if (state)
					setInputsEnabled(true);
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rule_wifi_ac_select:
				// open the list of configured access points ...
				boolean found = false;
				// The menu opens only when a manager exists and getConfiguredNetworks returns a
				// list; a non-null list counts as found even when empty. Otherwise a short toast
				// is shown instead.
				WifiManager manager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (manager != null)
				{
					List<WifiConfiguration> list = manager.getConfiguredNetworks();
					if (list != null)
					{
						found = true;
						// openContextMenu leads to onCreateContextMenu, which queries the
						// configured networks again to build the items.
						this.openContextMenu(selectButton);
					}
				}

				if (!found)
				{
					// if none is found then show an appropriate message
					Toast.makeText(getApplicationContext(), getString(R.string.rule_wifi_ac_select_none), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	//
	// Override methods for the context menu that list all access points
	//

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Menu items were added under the group id R.id.rule_wifi_ac_select, so the group id tells
		// picks from this menu apart. The item title carries the SSID.
		switch (item.getGroupId())
		{
			case R.id.rule_wifi_ac_select:
				accessPointEdit.setText(item.getTitle().toString().replace("\"", ""));
				accessPointEdit.invalidate();
				break;
		}
		return true;
	}


	//
	// Override for Lifecycle management
	//

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_wifi);

		globalData = (GlobalData)getApplicationContext();

		// get user interface components
		modeGroup = (RadioGroup)findViewById(R.id.rule_wifi_mode);
		accessPointEdit = (EditText)findViewById(R.id.rule_wifi_accesspoint);
		selectButton = (Button)findViewById(R.id.rule_wifi_ac_select);
		selectButton.setOnClickListener(this);
		// Registering the button is what lets openContextMenu in onClick, or a long press, build
		// the network menu for it.
		registerForContextMenu(selectButton);

		connectGeneralRadio = (RadioButton)findViewById(R.id.rule_wifi_connect_general);
		disconnectGeneralRadio = (RadioButton)findViewById(R.id.rule_wifi_disconnect_general);
		connectSpecialRadio = (RadioButton)findViewById(R.id.rule_wifi_connect_special);
		disconnectSpecialRadio = (RadioButton)findViewById(R.id.rule_wifi_disconnect_special);

		// Listeners sit on each button, not on the group, so onCheckedChanged receives the
		// individual button and its new state.
		connectGeneralRadio.setOnCheckedChangeListener(this);
		disconnectGeneralRadio.setOnCheckedChangeListener(this);
		connectSpecialRadio.setOnCheckedChangeListener(this);
		disconnectSpecialRadio.setOnCheckedChangeListener(this);


		// set ActionBar actions
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Extract the intent parameters
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			originalRule = (RuleWifi)extras.getSerializable(Rule.keyword);
			ruleIndex = extras.getInt("RULE_INDEX");
		}
		else
			originalRule = new RuleWifi();

		// Create a copy of the data to handle the input
		editedRule = new RuleWifi(originalRule);

		// Set the default values
		accessPointEdit.setText(editedRule.ssid);

		// modeGroup.check sets a button checked, which fires the listener registered above and
		// already sets the input state. The explicit setInputsEnabled call after the switch also
		// covers a mode outside 0..3: nothing is checked and the inputs end up disabled.
		switch (editedRule.mode)
		{
			case 0:
				modeGroup.check(R.id.rule_wifi_connect_general);
				break;

			case 1:
				modeGroup.check(R.id.rule_wifi_connect_special);
				break;

			case 2:
				modeGroup.check(R.id.rule_wifi_disconnect_general);
				break;

			case 3:
				modeGroup.check(R.id.rule_wifi_disconnect_special);
				break;
		}

		// disable or enable input elements
		setInputsEnabled(modeGroup.getCheckedRadioButtonId() == R.id.rule_wifi_connect_special
			|| modeGroup.getCheckedRadioButtonId() == R.id.rule_wifi_disconnect_special);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		switch (v.getId())
		{
			case R.id.rule_wifi_ac_select:
				WifiManager manager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (manager != null)
				{
					List<WifiConfiguration> list = manager.getConfiguredNetworks();
					if (list != null)
					{
						menu.setHeaderTitle(getString(R.string.rule_wifi_ac_select));
						for (int i = 0; i < list.size(); i++)
						{
							WifiConfiguration item = list.get(i);
							// Each item's id and order are its position in the list, and its title
							// is the SSID as the system returns it, possibly quoted.
							// onContextItemSelected strips those quotes.
							menu.add(R.id.rule_wifi_ac_select, i, i, item.SSID);
						}
					}
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Respond to the action bar's "Up" button
			case android.R.id.home:
				// Up behaves exactly like back, so the mode and SSID are saved before closing.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
