/*
 * Configuration screen for a widget that shows four profiles. Profiles from GlobalData are listed,
 * and tapping one toggles its reserved flag, which here marks it as selected; at most four can be
 * marked. onCreate reads the widget id, checks the licence widget limit and requires at least four
 * existing profiles, then clears all marks and shows the count. Back or home opens one of two
 * confirmation dialogs, chosen by the current count, and their buttons are handled by listener
 * objects given this activity. addWidgetProfiles stores a type-1 mapping, refreshes all
 * WidgetProfileMultiple widgets and sets RESULT_OK. The reserved flags sit on the shared Profile
 * objects, so other code sees them too.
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
import de.dravilix.perfectprofile.widgets.WidgetProfileMultiple;

public class ActivityConfigureWidgetMultiple extends Activity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = ActivityConfigureWidgetMultiple.class
            .getSimpleName();

    /**
     * Package-visible so code outside this class can read it; it keeps INVALID_APPWIDGET_ID unless
     * a configure intent with extras supplied an id.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ListView profileList = null;
    private TextView countText = null;

    GlobalData gdata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_widget_multiple);

        gdata = (GlobalData) getApplicationContext();

        // List of profiles
        profileList = (ListView) findViewById(R.id.profile_list);
        ConfigureMultipleProfileAdapter pAdapter = new ConfigureMultipleProfileAdapter(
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

            // Four is both the minimum number of profiles needed here and the number of marks
            // required before the save dialog is offered.
            finish();
        }

        // Clean the selection state of profiles
        clearSelections();

        // Update text
        updateSelectionCount();
    }

    @Override
    public void onBackPressed() {

        // The count is recomputed from the reserved flags, and the count text is refreshed as a
        // side effect.
        int count = updateSelectionCount();

        // Zero to three marks open dialog 100 and exactly four open dialog 200; onItemClick never
        // lets the count go above four.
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
            // Too-few dialog: yes goes to the finish listener and no to the dismiss listener.
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.widget_multiple_configure_toofew));
            builder.setPositiveButton(getString(R.string.dialog_confirmation_yes),
                    new ConfigureMultipleFinishListener(this));
            builder.setNegativeButton(getString(R.string.dialog_confirmation_no),
                    new ConfigureMultipleDismissListener(this));
            dialog = builder.create();
            dialog.show();
            break;

        // --- Confirmation Yes/No Dialog ------------------------------------
        case 200:
            // Save dialog: yes goes to the save listener and no to the same finish listener the
            // too-few dialog uses.
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.widget_multiple_configure_save));
            builder.setPositiveButton(getString(R.string.dialog_confirmation_yes),
                    new ConfigureMultipleSaveListener(this));
            builder.setNegativeButton(getString(R.string.dialog_confirmation_no),
                    new ConfigureMultipleFinishListener(this));
            dialog = builder.create();
            dialog.show();
            break;

        default:
            break;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public void onItemClick(AdapterView parent, View item, int position, long id) {

        // Get selected profile form profileList
        ConfigureMultipleProfileAdapter pAdapter = (ConfigureMultipleProfileAdapter) profileList
                .getAdapter();
        Profile profile = (Profile) pAdapter.getItem(position);

        // Counted before the toggle. With four marked, tapping an unmarked profile is refused,
        // while tapping a marked one unmarks it and drops the count to three.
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
            ((ConfigureMultipleProfileAdapter) profileList.getAdapter())
                    .notifyDataSetChanged();
            // notifyDataSetChanged makes the adapter redraw its rows with the new flag, and the
            // count text is refreshed afterwards.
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
                1);
        // The Mapping receives the selected ids and the value 1, while the large variant passes 2
        // to the same constructor. Unlike the single-profile screen, no lookup for an existing
        // mapping comes first.
        gdata.widgetMappings.add(widgetMapping);

        // Refresh all widgets
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // All WidgetProfileMultiple ids go out in one explicit ACTION_UPDATE_PROFILES broadcast,
        // so every widget of this kind is refreshed, not just the new one.
        int[] all_widget_ids = widgetManager.getAppWidgetIds(new ComponentName(
                this, WidgetProfileMultiple.class));
        Intent intent = new Intent(this, WidgetProfileMultiple.class);
        intent.setAction("ACTION_UPDATE_PROFILES");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, all_widget_ids);
        this.sendBroadcast(intent);

        // Create return intent with new widget as result
        Intent resultValue = new Intent();
        // Built from the widgetId field, not the widget_id parameter.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
    }

    /**
     * Resets the reserved flag on every shared Profile, because flags left over from earlier use
     * would otherwise count toward the four.
     */
    final private void clearSelections() {
        if (gdata.profiles.size() > 0) {
            for (int i = 0; i < gdata.profiles.size(); i++) {
                ((Profile) gdata.profiles.get(i)).reserved = false;
            }
        }
    }

    /**
     * Counts the profiles whose reserved flag is set and writes that number into countText using
     * the widget_multiple_configure_count format string. For example, three marked profiles out of
     * six give 3. Callers depend on both the return value and the text update.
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
            // Home goes through onBackPressed, so it opens the same confirmation dialogs instead
            // of closing straight away.
            onBackPressed();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
