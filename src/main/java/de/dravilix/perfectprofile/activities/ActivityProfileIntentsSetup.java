/*
 * Edits a list of ProfileIntent entries and a "consider" flag, received as "EXTRA_INTENT_LIST" and
 * "EXTRA_CONSIDER". The list is shown through IntentListAdapter. Adding and editing open
 * ActivityProfileIntentsActionSetup with codes 2000 and 3000. Returned intents are appended, or
 * copied into the row at selectedPosition. The switch enables or disables the add button and the
 * list through updateInfo. Unlike the two editor screens, back always returns RESULT_OK with the
 * current list and flag, with no change check.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.ProfileIntent;
import de.dravilix.perfectprofile.utils.elements.ListViewHeightHelper;

import java.util.ArrayList;

public class ActivityProfileIntentsSetup extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = ActivityProfileIntentsSetup.class.getSimpleName();

    private android.support.v7.app.ActionBar actionBar = null;

    private Switch considerSwitch = null;

    private TextView infoText = null;
    private ImageButton addButton = null;
    ListView intentListView = null;

    IntentListAdapter adapter = null;

    /**
     * The list read in onCreate. The adapter is built over it; adds and removes change it directly
     * and then call notifyDataSetChanged.
     */
    private ArrayList intents = null;
    /**
     * Row whose edit result is pending, or -1. It is set before launching with code 3000 and reset
     * once a result with extras arrives.
     */
    private int selectedPosition = -1;
    /**
     * Holds the switch state only at load time and after readConsider. In between, the switch
     * itself is the current value.
     */
    private boolean consider = true;

    private void initState()
    {
    }

    private void readConsider()
    {
        // Called just before returnResult so the returned flag matches the switch at exit.
        this.consider = considerSwitch.isChecked();
    }

    private void returnResult()
    {
        Intent data = getIntent();

        // write result data into intent
        data.putExtra("EXTRA_INTENT_LIST", intents);
        // The flag goes back under the key it arrived with, next to the list.
        data.putExtra("EXTRA_CONSIDER", consider);

        setResult(RESULT_OK, data);
    }

    public void updateInfo()
    {
        // The add button and the list are enabled only while the switch is on. The info text shows
        // intents.size(); for example, three entries give a count of 3.
        addButton.setEnabled(considerSwitch.isChecked());

        intentListView.setEnabled(considerSwitch.isChecked());

        infoText.setText(String.format(getString(R.string.profile_intents_config_info), intents.size()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // add intent
            case 2000:
                if (resultCode == RESULT_OK)
                {
                    Bundle extras = data.getExtras();

                    if ((extras != null))
                    {
                        ProfileIntent intent = (ProfileIntent) extras.getSerializable("EXTRA_INTENT");

                        if (intent != null)
                        {
                            intents.add(intent);
                            adapter.notifyDataSetChanged();
                            ListViewHeightHelper.setHeightToContent(intentListView);
                            updateInfo();
                        }
                    }
                }
                break;

            // edit intent
            case 3000:
                if ((resultCode == RESULT_OK) && (selectedPosition > -1))
                {
                    Bundle extras = data.getExtras();

                    if ((extras != null))
                    {
                        ProfileIntent intent = (ProfileIntent) extras.getSerializable("EXTRA_INTENT");

                        if (intent != null)
                        {
                            ProfileIntent thisIntent = (ProfileIntent) adapter.getItem(selectedPosition);
                            thisIntent.copyFrom(intent);

                            adapter.notifyDataSetChanged();
                            ListViewHeightHelper.setHeightToContent(intentListView);
                            updateInfo();
                        }

                        selectedPosition = -1;
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The switch is read first so returnResult sends its current state. Every exit through
        // here reports RESULT_OK.
        readConsider();
        returnResult();

        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        switch (view.getId())
        {
            case R.id.profile_intents_config_consider:
                updateInfo();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.profile_intents_config_add:
                Intent editIntentAction = new Intent(getApplicationContext(), ActivityProfileIntentsActionSetup.class);
                // A new entry starts with an empty name. The action editor refuses to return it
                // while the name stays empty.
                editIntentAction.putExtra("EXTRA_INTENT", new ProfileIntent(""));

                startActivityForResult(editIntentAction, 2000);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getGroupId())
        {
            // action list
            case R.id.profile_intents_config_list:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                ProfileIntent list_intent = (ProfileIntent) adapter.getItem(info.position);
                selectedPosition = info.position;

                switch (item.getItemId())
                {
                    case 0:     // edit
                        Intent editIntentAction = new Intent(getApplicationContext(), ActivityProfileIntentsActionSetup.class);
                        editIntentAction.putExtra("EXTRA_INTENT", list_intent);

                        startActivityForResult(editIntentAction, 3000);
                        return true;

                    case 1:     // remove
                        intents.remove(selectedPosition);

                        adapter.notifyDataSetChanged();
                        ListViewHeightHelper.setHeightToContent(intentListView);
                        updateInfo();
                        return true;
                }

                return true;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // No default result is set here, because onBackPressed always supplies one.
        setContentView(R.layout.activity_profile_intents_setup);

        // get references
        this.considerSwitch = (Switch) findViewById(R.id.profile_intents_config_consider);
        this.considerSwitch.setOnCheckedChangeListener(this);

        this.infoText       = (TextView)        findViewById(R.id.profile_intents_config_info);

        this.addButton = (ImageButton)  findViewById(R.id.profile_intents_config_add);
        this.addButton.setOnClickListener(this);

        intentListView = (ListView) findViewById(R.id.profile_intents_config_list);
        intentListView.setOnItemClickListener(this);
        registerForContextMenu(intentListView);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // retrieve additional variables
        Bundle extras = getIntent().getExtras();
        // intents must be loaded before setChecked below. If the switch state changes there, the
        // listener registered above runs updateInfo, which reads intents.size().
        intents = (ArrayList) extras.getSerializable("EXTRA_INTENT_LIST");

        // A missing "EXTRA_CONSIDER" reads as false, which turns the switch off and disables
        // adding.
        this.consider = extras.getBoolean("EXTRA_CONSIDER");
        this.considerSwitch.setChecked(this.consider);

        this.adapter = new IntentListAdapter(
                this,
                this,
                R.layout.item_intent_list,
                intents
        );

        this.intentListView.setAdapter(this.adapter);
        ListViewHeightHelper.setHeightToContent(intentListView);

        // Has no body; called once after the adapter is set.
        initState();

        updateInfo();
    }

    /**
     * Titles the menu with the intent's name and adds edit (0) and remove (1) under the list's id,
     * which onContextItemSelected matches.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        switch (view.getId())
        {
            // show context menu for the action list item
            case R.id.profile_intents_config_list:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                ProfileIntent menu_intent = (ProfileIntent) adapter.getItem(info.position);
                menu.setHeaderTitle(menu_intent.intentName);

                menu.add(R.id.profile_intents_config_list, 0, 0, getString(R.string.profile_intents_config_context_edit));
                menu.add(R.id.profile_intents_config_list, 1, 1, getString(R.string.profile_intents_config_context_delete));
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder = null;

        switch (id)
        {
            case R.string.profile_gps_rootinfo:
            case R.string.profile_appkill_rootinfo:
            case R.string.profile_mobdata_rootinfo:
            case R.string.profile_airplane_rootinfo:
            case R.string.profile_nfc_rootinfo:
                builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(getString(id));
                builder.setPositiveButton(getString(R.string.dialog_confirmation_okay), new IntentSetupDismissListener(this));
                builder.create().show();
                break;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Tapping a row opens the action editor for that intent with code 3000, after remembering the
     * row for the result.
     */
    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id)
    {
        selectedPosition = position;

        ProfileIntent tmpIntent = (ProfileIntent) this.adapter.getItem(selectedPosition);

        Intent editIntentAction = new Intent(getApplicationContext(), ActivityProfileIntentsActionSetup.class);
        editIntentAction.putExtra("EXTRA_INTENT", tmpIntent);

        startActivityForResult(editIntentAction, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // back
            case android.R.id.home:
                // The home button in the action bar exits like back, so it also returns RESULT_OK
                // with the list.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
