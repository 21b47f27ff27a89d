/*
 * Edits one ProfileIntent, received under "EXTRA_INTENT": its name and its list of ProfileExtra
 * items. onCreate reads the intent and keeps a separate copy as original, which is used only to
 * detect changes. Adding and editing extras is handed to ActivityProfileIntentsExtraSetup with
 * request codes 2000 and 3000. selectedPosition remembers which row an edit result belongs to. On
 * back, the name field is read into the intent. The intent is returned with RESULT_OK only if it
 * differs from original and has a non-empty name; otherwise the RESULT_CANCELED set in onCreate
 * stays in effect.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.ProfileExtra;
import de.dravilix.perfectprofile.global.profile.ProfileIntent;
import de.dravilix.perfectprofile.utils.elements.ListViewHeightHelper;

public class ActivityProfileIntentsActionSetup extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = ActivityProfileIntentsActionSetup.class.getSimpleName();

    private android.support.v7.app.ActionBar actionBar = null;

    private TextView infoText = null;
    private ImageButton addExtraButton = null;
    ListView extraListView = null;

    private IntentsActionListAdapter adapter = null;
    private EditText actionNameEdit = null;

    /**
     * intent is the working object that every handler changes in place; original is only compared
     * against it in onBackPressed.
     */
    private ProfileIntent intent = null;
    private ProfileIntent original = null;
    /**
     * Row of the extra being edited, or -1 for none. It is set before the editor is launched with
     * code 3000 and checked when that result arrives.
     */
    private int selectedPosition = -1;

    /**
     * Copies the intent's name into the text field. readName does the reverse and must run before
     * the name is compared or returned, because typing in the field does not update
     * intent.intentName.
     */
    private void showName()
    {
        actionNameEdit.setText(intent.intentName);
    }

    private void readName()
    {
        intent.intentName = this.actionNameEdit.getText().toString();
    }

    /**
     * Uses the key "EXTRA_INTENT", the same key the caller used for input, so
     * ActivityProfileIntentsSetup reads the result back with the key it sent.
     */
    private void returnResult()
    {
        Intent data = getIntent();

        // write result data into intent
        data.putExtra("EXTRA_INTENT", intent);

        setResult(RESULT_OK, data);
    }

    /**
     * Shows intent.extras.size() in the info text. It is called after every add, edit and remove
     * so the count matches the list.
     */
    public void updateInfo()
    {
        infoText.setText(String.format(getString(R.string.profile_intents_config_info), intent.extras.size()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // add extra
            case 2000:
                if (resultCode == RESULT_OK)
                {
                    Bundle extras = data.getExtras();

                    if ((extras != null))
                    {
                        ProfileExtra extra = (ProfileExtra) extras.getSerializable("EXTRA_EXTRA");

                        if (extra != null)
                        {
                            intent.extras.add(extra);
                            adapter.notifyDataSetChanged();
                            ListViewHeightHelper.setHeightToContent(extraListView);
                            updateInfo();
                        }
                    }
                }
                break;

            // edit extra
            case 3000:
                if ((resultCode == RESULT_OK) && (selectedPosition > -1))
                {
                    Bundle extras = data.getExtras();

                    if ((extras != null))
                    {
                        ProfileExtra extra = (ProfileExtra) extras.getSerializable("EXTRA_EXTRA");

                        if (extra != null)
                        {
                            ProfileExtra thisExtra = (ProfileExtra) adapter.getItem(selectedPosition);
                            thisExtra.copyFrom(extra);

                            adapter.notifyDataSetChanged();
                            ListViewHeightHelper.setHeightToContent(extraListView);
                            updateInfo();
                        }

                        selectedPosition = -1;
                    }
                }
                break;
        }
    }

    /**
     * If the intent changed but its name is empty, a toast is shown and the method returns without
     * finish(), so the user stays on the screen. An unchanged intent leaves with the canceled
     * result, even when its name is "".
     */
    @Override
    public void onBackPressed()
    {
        readName();

        if (intent.differsFrom(original))
        {
            if (intent.intentName.length() == 0)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.profile_intents_edit_action_name_error_none), Toast.LENGTH_SHORT).show();
                return;
            }

            // return result
            returnResult();
        }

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
            case R.id.profile_intents_edit_extra_add:
                Intent editIntentAction = new Intent(getApplicationContext(), ActivityProfileIntentsExtraSetup.class);
                editIntentAction.putExtra("EXTRA_EXTRA", new ProfileExtra("", ""));

                startActivityForResult(editIntentAction, 2000);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getGroupId())
        {
            // extra list
            case R.id.profile_intents_edit_extra_list:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                ProfileExtra list_extra = (ProfileExtra) adapter.getItem(info.position);
                // Stored for both actions: edit needs it when the 3000 result comes back, and
                // remove uses it as the list index.
                selectedPosition = info.position;

                switch (item.getItemId())
                {
                    case 0:     // edit
                        Intent editIntentAction = new Intent(getApplicationContext(), ActivityProfileIntentsExtraSetup.class);
                        editIntentAction.putExtra("EXTRA_EXTRA", list_extra);

                        startActivityForResult(editIntentAction, 3000);
                        return true;

                    case 1:     // remove
                        // selectedPosition is an int, so this removes by index. For example,
                        // removing row 1 of three extras leaves two, and updateInfo then shows 2.
                        intent.extras.remove(selectedPosition);

                        adapter.notifyDataSetChanged();
                        ListViewHeightHelper.setHeightToContent(extraListView);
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
        // RESULT_CANCELED is set up front with the launching Intent, so any exit that never
        // reaches returnResult reports a cancel.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_intents_action_setup);
        setResult(RESULT_CANCELED, getIntent());

        // get references
        infoText = (TextView)       findViewById(R.id.profile_intents_edit_info);
        addExtraButton = (ImageButton)  findViewById(R.id.profile_intents_edit_extra_add);
        addExtraButton.setOnClickListener(this);

        actionNameEdit = (EditText)             findViewById(R.id.profile_intents_edit_action_name);

        extraListView = (ListView) findViewById(R.id.profile_intents_edit_extra_list);
        extraListView.setOnItemClickListener(this);
        registerForContextMenu(extraListView);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // retrieve intent data instance
        Intent intentExtras = getIntent();
        Bundle extras = intentExtras.getExtras();
        intent = (ProfileIntent) extras.getSerializable("EXTRA_INTENT");
        // The comparison copy is taken before the adapter is bound and before any edit changes
        // intent.
        original = new ProfileIntent(intent);

        // The adapter receives intent.extras. Adds and removes change that list and then call only
        // notifyDataSetChanged.
        adapter = new IntentsActionListAdapter(
                this,
                this,
                R.layout.item_intent_list,
                intent.extras
        );

        this.extraListView.setAdapter(adapter);
        ListViewHeightHelper.setHeightToContent(extraListView);

        showName();

        updateInfo();
    }

    /**
     * Titles the menu with the extra's name. It adds edit (id 0) and remove (id 1) under the
     * list's id as the group, which onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        switch (view.getId())
        {
            // show context menu for the extra list item
            case R.id.profile_intents_edit_extra_list:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                ProfileExtra list_extra = (ProfileExtra) adapter.getItem(info.position);
                menu.setHeaderTitle(list_extra.name);

                menu.add(R.id.profile_intents_edit_extra_list, 0, 0, getString(R.string.profile_intents_config_context_edit));
                menu.add(R.id.profile_intents_edit_extra_list, 1, 1, getString(R.string.profile_intents_config_context_delete));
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
                builder.setPositiveButton(getString(R.string.dialog_confirmation_okay), new IntentsActionSetupNoOpClickListener(this));
                builder.create().show();
                break;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Tapping a row behaves like the context-menu edit: it stores the row and opens the extra
     * editor with code 3000.
     */
    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id)
    {
        selectedPosition = position;

        ProfileExtra tmpExtra = (ProfileExtra) this.adapter.getItem(selectedPosition);

        Intent editIntentAction = new Intent(getApplicationContext(), ActivityProfileIntentsExtraSetup.class);
        editIntentAction.putExtra("EXTRA_EXTRA", tmpExtra);

        startActivityForResult(editIntentAction, 3000);
    }

    /**
     * The home button in the action bar goes through onBackPressed, so the same name check and
     * result logic apply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // back
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
