package de.dravilix.perfectprofile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.RemoteViews;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.services.ServiceProfileSet;
import de.dravilix.perfectprofile.utils.ThemeUtils;

/**
 * Profile Chooser Widget (2x1)
 */
public class WidgetProfile extends AppWidgetProvider
{
    private final static String tag = WidgetProfile.class.getSimpleName();

    /**
     * Key of the widget update extra
     */
    public static String extraUpdateKey = "EXTRA_APPWIDGET_UPDATE";

    public WidgetProfile()
    {
        super();
    }

    /**
     * Update the view for a single profile widget
     *
     * @param context     - calling context
     * @param manager     - appwidget manager
     * @param appWidgetId - id of the widget to update
     * @param width       - widget width, -1 to ask the manager
     * @param height      - widget height, -1 to ask the manager
     */
    private void updateWidget(Context context, AppWidgetManager manager, int appWidgetId, int width, int height)
    {

        GlobalData glob = (GlobalData) context.getApplicationContext();
        Profile profile = null;


        // Get remote views and related data
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_profile_2_1);
        // Slot 0 is the only slot this widget uses; a null profile leaves icon, text and click
        // action unset, so the layout defaults stay visible.
        profile = glob.getProfileForWidget(appWidgetId, 0);


        //
        // Get necessary data from profile to fill the widget
        //
        if (profile != null)
        {

            // Icon
            views.setImageViewResource(R.id.widget_icon, ThemeUtils.getIconResource(profile.iconId));

            // Background
            // use darker and pure color for gradient
            int color1 = profile.color;
            // The darker shade goes first so the gradient runs from dark at the bottom left to the
            // pure profile color at the top right.
            int color2 = ThemeUtils.getDarkerShade(profile.color);
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{color2, color1});
            gd.setShape(GradientDrawable.RECTANGLE);


            // use dimension from resources
            gd.setCornerRadius(context.getResources().getDimension(R.dimen.corner_size_cardview_universal));


            //
            // Determine the size of the widget by asking manager for the app widget options
            //
            if (width == -1 || height == -1)
            {
                // Compute drawable size
                Bundle options = manager.getAppWidgetOptions(appWidgetId);
                // With no options bundle the width and height stay -1, which the bitmap step below
                // cannot use.
                if (options != null)
                {
                    // In portrait the widget is narrowest and tallest, so min width and max height
                    // describe the real cell; landscape takes the opposite pair. The fallbacks of
                    // 300 by 200 apply only when the option is missing.
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
                        height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
                    }
                    else
                    {
                        width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
                        height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
                    }
                }
            }

            // Set profile name only when we have enough space
            if (width > context.getResources().getDimension(R.dimen.AppWidget_1Cell_special))
            {
                views.setTextViewText(R.id.widget_profilname, profile.name);
            }
            else
            {
                views.setTextViewText(R.id.widget_profilname, "");
            }


            //
            // Create bitmap according to widget size and set it to view
            //
            Bitmap bm = Bitmap.createBitmap(width * 3 / 2, height * 3 / 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            gd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gd.draw(canvas);
            views.setImageViewBitmap(R.id.widget_imageview, bm);

        }


        //
        // Intent and its Pending Intent to set the profile to the device
        //
        if (profile != null)
        {
            Intent profileSetIntent = new Intent(context, ServiceProfileSet.class);
            profileSetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            profileSetIntent.putExtra("ProfileId", profile.index);
            // The widget id is the request code, so each widget keeps its own pending intent and
            // profile extra instead of sharing one.
            PendingIntent pendingProfileSet = PendingIntent.getService(context, appWidgetId, profileSetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_complete, pendingProfileSet);
        }

        // Update Widget
        manager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Update the given widgets
     *
     * @param context      - calling context
     * @param manager      - App Widget Manager
     * @param appWidgetIds - Array of the IDs of the widgets to update.
     */
    private void updateWidgets(Context context, AppWidgetManager manager, int[] appWidgetIds)
    {
        // Passing -1 for both sizes makes updateWidget read the current size from the widget
        // options.
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            int widgetId = appWidgetIds[i];
            updateWidget(context, manager, widgetId, -1, -1);
        }
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions)
    {
        // -1 is kept when an option is missing, so updateWidget then asks the manager for the size
        // itself.
        int minWidth = -1;
        int maxHeight = -1;

        // The same orientation rule as in updateWidget picks the option pair, so both paths size
        // the bitmap alike.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, -1);
            maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, -1);
        }
        else
        {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, -1);
            maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1);
        }

        updateWidget(context, manager, appWidgetId, minWidth, maxHeight);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        // Remove Mapping from global
        GlobalData glob = (GlobalData) context.getApplicationContext();
        // The mappings are cleaned before the update, so deleted ids no longer resolve to a
        // profile.
        glob.cleanupWidgetMappings(false);

        // Update widgets
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        updateWidgets(context, manager, appWidgetIds);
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

        GlobalData glob = (GlobalData) context.getApplicationContext();

        // Manager and Component
        AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName name = new ComponentName(context.getApplicationContext(), WidgetProfile.class);


        //
        // Update all existing widgets
        //

        // Get the widget-ids from the manager
        int[] ids = manager.getAppWidgetIds(name);

        updateWidgets(context, manager, ids);

    }


    @Override
    public void onReceive(Context context, Intent intent)
    {

        super.onReceive(context, intent);
        // getAction() can be null for an explicit broadcast, and equals would then throw.
        if (intent.getAction().equals("ACTION_UPDATE_PROFILE"))
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // The id array comes from the sender; a missing "appWidgetIds" extra gives null,
                // and updateWidgets would throw on its length.
                int[] ids = bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                updateWidgets(context, manager, ids);
            }
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds)
    {
        super.onUpdate(context, manager, appWidgetIds);
        updateWidgets(context, manager, appWidgetIds);
    }
}
