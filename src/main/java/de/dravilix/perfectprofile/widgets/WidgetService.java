/*
 * Gives the list widget's host a new WidgetListFactory for each adapter binding, passing on the
 * intent that the table widget builds with the widget id extra and a per-widget data uri.
 */
package de.dravilix.perfectprofile.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * This class connects the list to the app widget views
 */

public class WidgetService extends RemoteViewsService
{
    /**
     * logging tag
     */
    private static final String tag = WidgetService.class.getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {

        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new WidgetListFactory(this.getApplicationContext(), intent);
    }

}
