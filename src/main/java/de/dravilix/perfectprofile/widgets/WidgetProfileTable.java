package de.dravilix.perfectprofile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import billing.activities.ActivityActionbarTabsPager;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityChangePowerState;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.services.ServiceProfileSet;

/**
 * Profile chooser widget as a list view
 */
public class WidgetProfileTable extends AppWidgetProvider
{
    /**
     * logging tag
     */
    private final static String tag = WidgetProfileTable.class.getSimpleName();


    public WidgetProfileTable()
    {
        super();
    }


    /**
     * Creates the update views from the remote views
     *
     * @param context  - calling context
     * @param widgetId - id of the widget
     * @return The remote views
     */
    public RemoteViews buildViews(Context context, int widgetId)
    {

        GlobalData glob = (GlobalData) context.getApplicationContext();

        final int layoutId = R.layout.widget_profile_table;
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);


        //
        // Intent and Pending Intent template for the list view items
        // to set the selected profile
        //
        Intent profileSetIntent = new Intent(context, ServiceProfileSet.class);
        profileSetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This template carries no profile; each list row adds "ProfileId" through its fill-in
        // intent. The widget id as request code keeps templates of different widgets apart.
        PendingIntent pendingList = PendingIntent.getService(context, widgetId, profileSetIntent, 0);
        view.setPendingIntentTemplate(R.id.widget_profilelist, pendingList);


        //
        // Intent and its Pending Intent to open the application
        //
        Intent intentPrefs = new Intent(context, ActivityActionbarTabsPager.class);
        intentPrefs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared with the power intent; they differ only by target class.
        PendingIntent penintPrefs = PendingIntent.getActivity(context, 0, intentPrefs, 0);
        view.setOnClickPendingIntent(R.id.widget_settings, penintPrefs);


        // Set new Power Icon for Enabled / Disabled PowerProfile
        if (glob.settings.active)
        {
            view.setImageViewResource(R.id.widget_power, R.drawable.actionbar_enable);
        }
        else
        {
            view.setImageViewResource(R.id.widget_power, R.drawable.actionbar_disable);
        }


        //
        // Intent and its Pending Intent to
        // - enable / disable the PowerProfile
        //
        Intent intentPower = new Intent(context, ActivityChangePowerState.class);
        intentPower.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingPower = PendingIntent.getActivity(context, 0, intentPower, 0);
        view.setOnClickPendingIntent(R.id.widget_power, pendingPower);


        // Assign adapter to ListView, with a data uri unique for this widget
        Intent serviceIntent = new Intent(context, WidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Putting the intent's own URI into its data makes the intents of two widgets differ by
        // more than extras, so each widget gets its own factory instead of a shared one.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        view.setRemoteAdapter(widgetId, R.id.widget_profilelist, serviceIntent);


        return view;
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }


    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {

        for (int i = 0; i < appWidgetIds.length; i++)
        {
            RemoteViews remoteViews = buildViews(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);

            // Notify data set has changed for this widget
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.widget_profilelist);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
