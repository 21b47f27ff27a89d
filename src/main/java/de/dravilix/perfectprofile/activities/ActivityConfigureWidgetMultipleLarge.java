/*
 * Configuration screen for the larger four-profile widget; it reuses the multiple-widget layout
 * but has its own ConfigureLarge adapter and listeners. Tapping a listed profile toggles its
 * shared reserved flag as a selection mark, up to four. onCreate reads the widget id, checks the
 * licence widget limit and the need for at least four profiles, then clears old marks and shows
 * the count. Back or home picks the too-few or the save dialog from the current count.
 * addWidgetProfiles records a type-2 mapping, broadcasts ACTION_UPDATE_PROFILES_LARGE to every
 * WidgetProfileMultipleLarge instance and sets RESULT_OK with the widget id. The flags live on
 * Profile objects in GlobalData, so any other code reading them sees the same marks.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.mapping.Mapping;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.widgets.WidgetProfileMultipleLarge;

public class ActivityConfigureWidgetMultipleLarge extends Activity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = ActivityConfigureWidgetMultipleLarge.class
            .getSimpleName();

    /**
     * Package-visible widget id from the configure intent; INVALID_APPWIDGET_ID when no such
     * intent or extras arrived.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ListView profileList = null;
    private TextView countText = null;

    GlobalData gdata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same layout as the four-profile screen, so the list and count view ids match.
        setContentView(R.layout.activity_configure_widget_multiple);

        gdata = (GlobalData) getApplicationContext();

        // List of profiles
        profileList = (ListView) findViewById(R.id.profile_list);
        ConfigureLargeProfileAdapter pAdapter = new ConfigureLargeProfileAdapter(
                this,
                this,
                R.layout.item_widget_profile_list,
                gdata.profiles);
        profileList.setAdapter(pAdapter);
        profileList.setOnItemClickListener(this);

        // Count text
        countText = (TextView) findViewById(R.id.widget_multiple_configure_count);

        // Extract widget id
        Intent intent = getIntent();
        if (intent.getAction().equals(
                AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID);
            }
        }

        // Recognize freeware limit on the number of widgets that can be placed
        // on the home screen
        if (gdata.widgetMappings.size() >= gdata.licence.getTimerLimit()) {

            // Inform user about restriction and return
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.freeware_limit_widgets),
                    Toast.LENGTH_SHORT).show();

            finish();
        }

        // Recognize profile limit: at least 4 profiles must exist
        if (gdata.profiles.size() < 4) {

            // Inform user about restriction and return
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.widget_multiple_configure_error),
                    Toast.LENGTH_SHORT).show();

            // At least four profiles must exist because exactly four marks are required before
            // saving is offered.
            finish();
        }

        // Clean the selection state of profiles
        clearSelections();

        // Update text
        updateSelectionCount();
    }

    @Override
    public void onBackPressed() {

        // Recomputing the count here also refreshes the count text before a dialog appears.
        int count = updateSelectionCount();

        // Below four marks the too-few dialog (100) appears; with exactly four the save dialog
        // (200) appears, and more than four cannot be marked.
        if (count < 4) {

            // Show confirmation dialog regarding too less profiles selected
            showDialog(100);

        } else {

            // Show confirmation dialog regarding saving to launcher
            showDialog(200);
        }
    }

    // Dialogs
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id) {
        // --- Confirmation Dialog helping with too less profiles ------------
        case 100:
            // Too-few dialog: yes is handled by the finish listener and no by the dismiss
            // listener.
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.widget_multiple_configure_toofew));
            builder.setPositiveButton(getString(R.string.dialog_confirmation_yes),
                    new ConfigureLargeFinishListener(this));
            builder.setNegativeButton(getString(R.string.dialog_confirmation_no),
                    new ConfigureLargeDismissListener(this));
            dialog = builder.create();
            return dialog;

        // --- Confirmation Yes/No Dialog ------------------------------------
        case 200:
            // Save dialog: yes is handled by the save listener and no by the finish listener that
            // the too-few dialog also uses.
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.widget_multiple_configure_save));
            builder.setPositiveButton(getString(R.string.dialog_confirmation_yes),
                    new ConfigureLargeSaveListener(this));
            builder.setNegativeButton(getString(R.string.dialog_confirmation_no),
                    new ConfigureLargeFinishListener(this));
            dialog = builder.create();
            return dialog;

        default:
            break;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public void onItemClick(AdapterView parent, View item, int position, long id) {

        // Get selected profile form profileList
        ConfigureLargeProfileAdapter pAdapter = (ConfigureLargeProfileAdapter) profileList
                .getAdapter();
        Profile profile = (Profile) pAdapter.getItem(position);

        // The count is taken before toggling, so a fifth mark is refused while unmarking still
        // works when four are marked.
        int count = updateSelectionCount();

        if (profile.reserved == false && count >= 4) {

            // Maximum number of profiles already reached, notify user
            Toast.makeText(
                    this,
                    R.string.widget_multiple_configure_toomuch,
                    Toast.LENGTH_LONG).show();

        } else {
            // Negate reserved value
            profile.reserved = (profile.reserved) ? false : true;

            // Propagate event
            ((ConfigureLargeProfileAdapter) profileList.getAdapter())
                    .notifyDataSetChanged();
            // The adapter is notified so the rows show the new flag, then the count text is
            // brought up to date.
            profileList.invalidate();
            updateSelectionCount();
        }
    }

    // Add the widget items and return to launcher
    final void addWidgetProfiles(int widget_id, int[] selected_ids) {

        // Register widget
        Mapping widgetMapping = new Mapping(
                widget_id,
                selected_ids,
                2);
        // The third Mapping argument here is 2, where the smaller four-profile screen passes 1.
        // The mapping is appended with no check for an existing one for this id.
        gdata.widgetMappings.add(widgetMapping);

        // Refresh all widgets
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // Refreshes every WidgetProfileMultipleLarge widget with one explicit broadcast carrying
        // all their ids.
        int[] all_widget_ids = widgetManager.getAppWidgetIds(new ComponentName(
                this, WidgetProfileMultipleLarge.class));
        Intent intent = new Intent(this, WidgetProfileMultipleLarge.class);
        intent.setAction("ACTION_UPDATE_PROFILES_LARGE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, all_widget_ids);
        this.sendBroadcast(intent);

        // Create return intent with new widget as result
        Intent resultValue = new Intent();
        // The widgetId field is used here rather than the widget_id parameter.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
    }

    /**
     * Clears reserved on every shared Profile so marks left from earlier use do not count toward
     * the four.
     */
    final private void clearSelections() {
        if (gdata.profiles.size() > 0) {
            for (int i = 0; i < gdata.profiles.size(); i++) {
                ((Profile) gdata.profiles.get(i)).reserved = false;
            }
        }
    }

    /**
     * Counts the Profile entries with reserved set and shows that number through the
     * widget_multiple_configure_count format. For example, two marked profiles show 2 and return
     * 2, which onBackPressed then sends to the too-few dialog.
     */
    final private int updateSelectionCount() {

        int selected = 0;
        for (int i = 0; i < gdata.profiles.size(); i++) {
            if (((Profile) gdata.profiles.get(i)).reserved) {
                selected++;
            }
        }

        String countString = String.format(
                getString(R.string.widget_multiple_configure_count),
                selected);
        countText.setText(countString);

        return selected;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Routing home through onBackPressed means it also shows a confirmation dialog.
            onBackPressed();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
