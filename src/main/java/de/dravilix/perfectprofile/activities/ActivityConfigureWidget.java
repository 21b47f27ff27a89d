/*
 * Configuration screen for a single-profile home screen widget. It lists every profile from
 * GlobalData and links the widget id delivered by the launcher to the profile the user taps.
 * onCreate reads the widget id from the configure intent, then compares the number of existing
 * mappings with the licence widget limit. A tap records the mapping, broadcasts an update to every
 * WidgetProfile instance, sets RESULT_OK with the widget id, saves the configuration and finishes.
 * Leaving by back or home sets no result.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.mapping.Mapping;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.widgets.WidgetProfile;

public class ActivityConfigureWidget extends Activity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = ActivityConfigureWidget.class
            .getSimpleName();

    /**
     * Stays INVALID_APPWIDGET_ID unless the activity was started with the configure action and
     * extras; the result intent carries this value.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ListView profileList = null;

    GlobalData gdata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_widget);

        gdata = (GlobalData) getApplicationContext();

        // List of profiles
        profileList = (ListView) findViewById(R.id.profile_list);
        WidgetProfileAdapter pAdapter = new WidgetProfileAdapter(
                this,
                this,
                R.layout.item_widget_profile_list,
                gdata.profiles);
        profileList.setAdapter(pAdapter);
        profileList.setOnItemClickListener(this);

        // Extract widget id
        Intent intent = getIntent();
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getInt without a default gives 0 if the extra is missing.
                widgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID);
            }
        }
        
        // Recognize freeware limit on the number of widgets that can be placed
        // on the home screen
        if ( gdata.widgetMappings.size() >= gdata.licence.getTimerLimit() ) {
            
            // Inform user about restriction and return
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.freeware_limit_widgets),
                    Toast.LENGTH_SHORT).show();
            // widgetMappings also holds the mappings added by the multiple-profile configuration
            // screens, so every kind of widget counts toward the limit.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    // Add the widget item and return to launcher
    private void addWidgetProfile(int widget_id, int profile_id) {

        // Check whether widget already exists
        if (gdata.getProfileForWidget(widget_id, 0) == null) {

            // Register widget
            Mapping widgetMapping = new Mapping(widget_id, profile_id);
            // A mapping is added only when getProfileForWidget finds none for this id, so
            // configuring the same id again adds no second entry; the refresh and the result below
            // run either way.
            gdata.widgetMappings.add(widgetMapping);
        }

        // Refresh all widgets
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // Every WidgetProfile id is refreshed, not only the new one, through an explicit broadcast
        // to the WidgetProfile receiver with the ACTION_UPDATE_PROFILE action.
        int[] all_widget_ids = widgetManager.getAppWidgetIds(new ComponentName(
                this, WidgetProfile.class));
        Intent intent = new Intent(this, WidgetProfile.class);
        intent.setAction("ACTION_UPDATE_PROFILE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, all_widget_ids);
        this.sendBroadcast(intent);

        // Create return intent with new widget as result
        Intent resultValue = new Intent();
        // Uses the widgetId field rather than the widget_id parameter; onItemClick passes that
        // same field, so both hold the same value.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK tells the launcher to keep the new widget.
        setResult(RESULT_OK, resultValue);
    }

    @Override
    public void onItemClick(AdapterView parent, View item, int position, long id) {

        // Get selected profile form profileList
        WidgetProfileAdapter pAdapter = (WidgetProfileAdapter) profileList
                .getAdapter();
        Profile profile = (Profile) pAdapter.getItem(position);

        // A null item leaves the screen open; otherwise the mapping is saved before the activity
        // finishes.
        if (profile != null) {

            // Create new widget item for the activity
            addWidgetProfile(widgetId, profile.index);

            // Save item in configuration files, finish activity
            gdata.saveConfiguration();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
