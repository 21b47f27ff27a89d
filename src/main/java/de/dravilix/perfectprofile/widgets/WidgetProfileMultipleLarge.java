/*
 * Renders a larger four-slot profile widget that has only profile tiles, with no settings or power
 * buttons. Every update path (onUpdate, onEnabled, onDeleted, option changes and the custom
 * ACTION_UPDATE_PROFILES_LARGE broadcast) goes through buildViews and then updateAppWidget. For
 * each slot, buildViews looks up the profile mapped to this widget and slot in the application
 * object. When a profile is found, it sets the slot's icon, a 96-pixel gradient tile and a click
 * intent to the profile-setting service. The static id arrays are read in parallel by slot number.
 */
package de.dravilix.perfectprofile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.services.ServiceProfileSet;
import de.dravilix.perfectprofile.utils.ThemeUtils;

/**
 * Large multiple profile chooser widget (4 profiles at once)
 */
public class WidgetProfileMultipleLarge extends AppWidgetProvider
{

    /**
     * Log tag used by buildViews; its local tag only labels the message.
     */
    private final static String tag = WidgetProfileMultipleLarge.class.getSimpleName();


    /**
     * Resource ids of the profile view (this is a bitmap with the profile color gradient)
     */
    private static final int[] profileViewIds = new int[]
            {
                    R.id.widget_profile1,
                    R.id.widget_profile2,
                    R.id.widget_profile3,
                    R.id.widget_profile4,
            };

    /**
     * Resource ids of the profile icon
     */
    private static final int[] profileIconIds = new int[]
            {
                    R.id.widget_profile1_icon,
                    R.id.widget_profile2_icon,
                    R.id.widget_profile3_icon,
                    R.id.widget_profile4_icon,

            };

    /**
     * Resource ids of the click areas of the profiles
     */
    private static final int[] profileCompleteIds = new int[]
            {
                    R.id.widget_profile1_complete,
                    R.id.widget_profile2_complete,
                    R.id.widget_profile3_complete,
                    R.id.widget_profile4_complete,

            };


    public WidgetProfileMultipleLarge()
    {
        super();
    }


    /**
     * Update a multiple widget view
     *
     * @param context      The calling context
     * @param manager      The app widget manager
     * @param appWidgetIds Array of ids to update
     */
    private void updateWidgets(Context context, AppWidgetManager manager, int[] appWidgetIds)
    {
        // Each listed widget is rebuilt from scratch and its whole content replaced.
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            RemoteViews remoteViews = buildViews(context, appWidgetIds[i]);
            manager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
    }


    /**
     * Produces the view tree for one widget from the current profile mappings; the caller pushes
     * it with updateAppWidget.
     */
    public RemoteViews buildViews(Context context, int appWidgetId)
    {
        GlobalData glob = (GlobalData) context.getApplicationContext();

        Profile profile = null;
        // This local name shadows the class tag and appears only inside the log text.
        final String tag = "UpdateSingleWidgetProfileMutlipleLarge()";
        Log.d(WidgetProfileMultipleLarge.tag, "*** " + tag + " *** WidgetId=" + Integer.toString(appWidgetId));


        //
        // Generate the remote view for the widget
        //
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_profile_multiple_large);

        //
        // Create Profile Icons
        //
        for (int i = 0; i < 4; i++)
        {

            // The loop bound of 4 has to match the length of the three parallel id arrays.
            int imageViewId = profileViewIds[i];
            int imageViewIconId = profileIconIds[i];

            GradientDrawable gd = null;

            // Get the profile mapped to this slot, skip the slot if there is none
            profile = glob.getProfileForWidget(appWidgetId, i);
            // Unmapped slots keep the layout defaults and receive no click intent, because nothing
            // is set on their views.
            if (profile == null)
            {
                continue;
            }


            // Set icon and color for profile
            remoteViews.setImageViewResource(imageViewIconId, ThemeUtils.getIconResource(profile.iconId));

            int color1 = profile.color;
            int color2 = ThemeUtils.getDarkerShade(color1);

            // Two-stop gradient from the darker shade at bottom-left to the profile color at
            // top-right, with rounded corners from the shared dimension.
            gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{color2, color1});
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(context.getResources().getDimension(R.dimen.corner_size_cardview_universal));


            // Draw icons
            final int size = 96;
            // The tile is rasterized at a fixed 96 by 96 pixels, twice the size the smaller
            // variant uses, whatever the widget's actual size.
            Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            gd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gd.draw(canvas);

            remoteViews.setImageViewBitmap(imageViewId, bm);


            //
            // Intent and its Pending Intent to set profile to the device
            //
            Intent profileSetIntent = new Intent(context, ServiceProfileSet.class);
            profileSetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            profileSetIntent.putExtra("ProfileId", profile.index);
            // Slot in the upper bits and widget id in the lower ones keep the request codes
            // distinct, e.g. slot 3 of widget 12 gives (3 << 16) + 12 = 196620. Otherwise
            // FLAG_UPDATE_CURRENT would make slots share one PendingIntent and overwrite each
            // other's ProfileId.
            PendingIntent pendingWidgetSetProfile = PendingIntent.getService(context, (i << 16) + appWidgetId, profileSetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(profileCompleteIds[i], pendingWidgetSetProfile);
        }


        return remoteViews;
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Option changes only trigger a rebuild; the layout does not adapt to the new size.
        RemoteViews views = buildViews(context, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);

        ((GlobalData) context.getApplicationContext()).cleanupWidgetMappings(false);

        // The given ids are rebuilt from the mapping state just cleaned up.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        updateWidgets(context, mgr, appWidgetIds);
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

        AppWidgetManager mgr = AppWidgetManager.getInstance(context.getApplicationContext());
        // The lookup is limited to instances of this provider, so the smaller variant's widgets
        // are not touched.
        ComponentName cn = new ComponentName(context.getApplicationContext(), WidgetProfileMultipleLarge.class);

        // Get all app widget ids from the manager
        int[] ids = mgr.getAppWidgetIds(cn);

        // Initiate view update
        updateWidgets(context, mgr, ids);
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        // Only ACTION_UPDATE_PROFILES_LARGE is handled here; standard broadcasts reach onUpdate
        // through super.onReceive.
        if (intent.getAction().equals("ACTION_UPDATE_PROFILES_LARGE"))
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // The widgets to refresh come from the sender's EXTRA_APPWIDGET_IDS array.
                int[] ids = bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                updateWidgets(context, manager, ids);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }


}
