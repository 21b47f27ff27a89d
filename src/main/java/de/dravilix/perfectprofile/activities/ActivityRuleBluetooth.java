/*
 * Lets the user edit a Bluetooth rule. onCreate takes the rule from the launching intent, or a new
 * one, copies it into editedRule and loads its friendly name and mode into the form. The radio
 * buttons then enable the name field and select button only for the named-device mode. The select
 * button fills the name from a context menu of paired devices. Back or the home item runs
 * saveRule, which copies the form into editedRule, then sendResult, which hands the rule and
 * RULE_INDEX back to the caller before finish.
 */
package de.dravilix.perfectprofile.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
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
import de.dravilix.perfectprofile.global.rules.RuleBluetooth;

import java.util.Set;

public class ActivityRuleBluetooth extends android.support.v7.app.AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private final static String TAG = ActivityRuleBluetooth.class
            .getSimpleName();

    private GlobalData globalData = null;
    /**
     * Stays -1 unless the launching intent carried extras; it is returned to the caller unchanged,
     * next to the edited rule.
     */
    private int ruleIndex = -1;

    private RadioButton connectGeneralButton = null;
    private RadioButton disconnectGeneralButton = null;
    private RadioButton connectSpecialButton = null;

    private Button selectButton = null;
    private RadioGroup modeGroup = null;
    private EditText friendlyNameEdit = null;
    /**
     * A copy made in onCreate, so form edits never touch originalRule; only this copy is returned.
     */
    private RuleBluetooth editedRule = null;
    private RuleBluetooth originalRule = null;

    private android.support.v7.app.ActionBar actionBar = null;

    /**
     * The name field and the device picker are switched together, because only the named-device
     * mode reads them.
     */
    private void setInputsEnabled(boolean enabled) {
        friendlyNameEdit.setEnabled(enabled);
        selectButton.setEnabled(enabled);
    }

    /**
     * Indicate that the activity is finished. Send all necessary information
     * back to the caller.
     */
    private void sendResult() {
        // Reuses the launching intent as the result, so every extra it carried goes back along
        // with the updated rule and index.
        Intent intent = getIntent();
        intent.putExtra(Rule.keyword, editedRule);
        intent.putExtra("RULE_INDEX", ruleIndex);
        setResult(RESULT_OK, intent);
    }

    /**
     * Saves the current rule.
     */
    public void saveRule() {
        // Mode numbers do not follow the button order: any connect is 0, named device is 1 and
        // disconnect is 2. If no radio is checked, mode stays -1 and is saved as -1.
        int mode = -1;
        switch (modeGroup.getCheckedRadioButtonId()) {
            case R.id.rule_bt_connect_general:
                // connected to any device
                mode = 0;
                break;
            case R.id.rule_bt_disconnect_general:
                // disconnected from any device
                mode = 2;
                break;
            case R.id.rule_bt_connect_special:
                // connected to the named device
                mode = 1;
                break;
        }
        editedRule.mode = mode;
        // The name is saved in every mode, so text typed before switching to a general mode is
        // kept in the rule.
        editedRule.friendlyName = friendlyNameEdit.getText().toString();
    }

    @Override
    public void onBackPressed() {
        // saveRule must fill editedRule before sendResult puts it into the intent, and setResult
        // has to run before finish for the caller to get the result.
        saveRule();
        sendResult();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button turning checked has an effect; the unchecked event from the previous
        // button is ignored. Example: moving from named device to any-device fires false for the
        // special button, which is ignored, then true for general, which disables the inputs.
        switch (buttonView.getId()) {
            case R.id.rule_bt_connect_general:
            case R.id.rule_bt_disconnect_general:
                if (isChecked) {
                    setInputsEnabled(false);
                }
                break;

            case R.id.rule_bt_connect_special:
                if (isChecked) {
                    setInputsEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rule_bt_select_button:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                        .getDefaultAdapter();
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter
                        .getBondedDevices();
                // The paired list is checked first so an empty menu is never opened; with no
                // paired devices a short toast is shown instead.
                if (bondedDevices.size() > 0) {
                    // This leads to onCreateContextMenu, which reads the paired set again to build
                    // the items.
                    openContextMenu(selectButton);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.rule_bluetooth_select_none),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are added with the select button's id as group id, so the group identifies them.
        // The chosen device name, the item title, becomes the friendly name.
        switch (item.getGroupId()) {
            case R.id.rule_bt_select_button:
                friendlyNameEdit.setText(item.getTitle());
                friendlyNameEdit.invalidate();
                break;
        }
        return true;
    }

    /**
     * onCreate Event. Create all GUI elements and determine in which mode the
     * activity was started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_bluetooth);

        globalData = (GlobalData) getApplicationContext();

        // Get and activate all GUI elements.
        modeGroup = (RadioGroup) findViewById(R.id.rule_bt_mode);
        friendlyNameEdit = (EditText) findViewById(R.id.rule_bt_friendlyname);
        selectButton = (Button) findViewById(R.id.rule_bt_select_button);
        selectButton.setOnClickListener(this);
        // Registration makes the button a context-menu anchor, which openContextMenu in onClick
        // needs.
        registerForContextMenu(selectButton);

        connectGeneralButton = (RadioButton) findViewById(R.id.rule_bt_connect_general);
        disconnectGeneralButton = (RadioButton) findViewById(R.id.rule_bt_disconnect_general);
        connectSpecialButton = (RadioButton) findViewById(R.id.rule_bt_connect_special);

        // Listeners are attached before modeGroup.check below, so checking the stored mode also
        // runs onCheckedChanged.
        connectGeneralButton.setOnCheckedChangeListener(this);
        disconnectGeneralButton.setOnCheckedChangeListener(this);
        connectSpecialButton.setOnCheckedChangeListener(this);

        // Setup Action Bar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Determine, if we are in edit or add mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            originalRule = (RuleBluetooth) extras
                    .getSerializable(Rule.keyword);
            // getInt gives 0 when extras exist without RULE_INDEX, so the index is then 0, not -1.
            ruleIndex = extras.getInt("RULE_INDEX");
        } else {
            originalRule = new RuleBluetooth();
        }
        editedRule = new RuleBluetooth(originalRule);

        // Activate GUI elements.
        friendlyNameEdit.setText(editedRule.friendlyName);

        // Mode values other than 0, 1 and 2 leave the group unchecked.
        switch (editedRule.mode) {
            case 0:
                modeGroup.check(R.id.rule_bt_connect_general);
                break;

            case 2:
                modeGroup.check(R.id.rule_bt_disconnect_general);
                break;

            case 1:
                modeGroup.check(R.id.rule_bt_connect_special);
                break;
        }

        // Also covers the unchecked case: the checked id is then -1, which does not match the
        // special button, so the inputs start disabled.
        setInputsEnabled(modeGroup.getCheckedRadioButtonId() == R.id.rule_bt_connect_special);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        switch (v.getId()) {
            case R.id.rule_bt_select_button:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                        .getDefaultAdapter();
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter
                        .getBondedDevices();
                if (bondedDevices.size() > 0) {
                    menu.setHeaderTitle(getString(R.string.rule_bluetooth_select_bluetooth));
                    int i = 0;
                    // i follows the set's iteration order and is used as both item id and order.
                    // Only the title, the device name, is read back on selection.
                    for (BluetoothDevice device : bondedDevices) {
                        // add the bluetooth device names into the menu,
                        // with groupid = button id and itemid = index
                        menu.add(R.id.rule_bt_select_button, i, i,
                                device.getName());
                        i++;
                    }
                }
                break;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item acts like back, so leaving through it also saves and returns the
                // rule.
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
