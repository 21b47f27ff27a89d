/*
 * Supplies the rows of the profile list widget: the host calls getCount and then getViewAt for
 * each position, and each row is built from the profile at that index of the application-wide
 * profile list. A row shows the profile name and an icon drawn over a rounded color gradient. It
 * also carries a fill-in intent that is merged into the pending intent template the table widget
 * registers on the list, so a tap sends the chosen profile index to the profile-setting service.
 */
package de.dravilix.perfectprofile.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.utils.ThemeUtils;

/**
 * This class is a data source for the list view
 */
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory
{

    /**
     * Logging tag
     */
    private static final String tag = WidgetListFactory.class.getSimpleName();

    /**
     * Application context handed in by the service; it supplies resources, the package name and
     * the shared profile data.
     */
    private Context context = null;
    /**
     * Edge length in pixels of the square row icon, read once from a dimension resource; both the
     * bitmap size and iconRect come from it.
     */
    private int iconSize = -1;
    private GlobalData data = null;
    private int appWidgetId;
    private Rect iconRect = null;


    public WidgetListFactory(Context context, Intent intent)
    {
        this.context = context;

        // Load and store dimension
        this.iconSize = (int) this.context.getResources().getDimension(R.dimen.widget_list_icon_size);
        // Destination rectangle for the decoded icon, so an icon of any pixel size is scaled to
        // fill the whole gradient square.
        this.iconRect = new Rect(0, 0, this.iconSize, this.iconSize);

        // The application object holds the profile list, so every call reads the same shared data.
        data = (GlobalData) context.getApplicationContext();

        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }


    @Override
    public int getCount()
    {
        // The count is the current list length, read on each call with nothing cached, so an empty
        // profile list gives an empty widget.
        return data.profiles.size();
    }


    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id that hasStableIds reports as stable.
        return position;
    }


    @Override
    public RemoteViews getLoadingView()
    {
        // Returning null lets the host show its default loading view.
        return null;
    }


    /**
     * Generates the remote views for one item of the list.
     * Bitmap is drawn with "Paint" on a canvas and passed to the view.
     */
    @Override
    public RemoteViews getViewAt(int position)
    {

        final int layoutId = R.layout.item_profile_list_widget;
        RemoteViews view = new RemoteViews(this.context.getPackageName(), layoutId);

        Profile profile = data.profiles.get(position);

        // Set name
        view.setTextViewText(R.id.widget_profile_name, profile.name);

        // Create background with rounded corners
        int color1 = profile.color;
        int color2 = ThemeUtils.getDarkerShade(color1);

        // The gradient runs from the darker shade at bottom-left to the pure profile color at
        // top-right.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{color2, color1});
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(this.context.getResources().getDimension(R.dimen.corner_size_cardview_universal));

        Bitmap bm = Bitmap.createBitmap(this.iconSize, this.iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);


        // Open bitmap and draw onto the background canvas
        Paint paint = new Paint();
        // SRC_OVER lets the icon's transparent pixels show the gradient beneath instead of
        // replacing it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(BitmapFactory.decodeResource(this.context.getResources(), ThemeUtils.getIconResource(profile.iconId)), null, this.iconRect, paint);


        // Assign bitmap to ImageView
        view.setImageViewBitmap(R.id.widget_profile_list_icon, bm);


        //
        // Fill-in intent with the selected profile
        //
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("EXTRA_LIST_VIEW_SELECTED", position);
        // The profile's own index, not the list position, tells the service which profile to set.
        fillInIntent.putExtra("ProfileId", profile.index);
        view.setOnClickFillInIntent(R.id.widget_profile_list_frame, fillInIntent);


        return view;
    }


    @Override
    public int getViewTypeCount()
    {
        return 1;
    }


    @Override
    public boolean hasStableIds()
    {
        return true;
    }


    @Override
    public void onCreate()
    {
    }


    @Override
    public void onDataSetChanged()
    {
    }


    @Override
    public void onDestroy()
    {
    }
}
