package de.dravilix.perfectprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import billing.activities.ActivityActionbarTabsPager;

import de.dravilix.perfectprofile.activities.ActivityChangePowerState;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.services.ServiceProfileSet;
import de.dravilix.perfectprofile.utils.ThemeUtils;
import de.dravilix.perfectprofile.widgets.WidgetProfile;
import de.dravilix.perfectprofile.widgets.WidgetProfileMultiple;
import de.dravilix.perfectprofile.widgets.WidgetProfileMultipleLarge;
import de.dravilix.perfectprofile.widgets.WidgetProfileTable;
import de.dravilix.perfectprofile.widgets.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home-screen widgets as a launcher places and uses them: configure screens, the widget views the
 * providers build, their click targets, the table widget's list and the widget mappings.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends AppTest {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private ShadowAppWidgetManager widgets;
    private ActivityActionbarTabsPager main;
    private Activity configure;

    @Before
    public void openApp() {
        // Android hands an explicit broadcast to the named component only; Robolectric also to every
        // receiver whose filter has its action. The providers share APPWIDGET_UPDATE, so each would
        // redraw the others' widgets: they keep no filter and get broadcasts by name, as on Android.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof AppWidgetProvider) receiver.intentFilter = new IntentFilter();
        }
        // The first start of the main screen creates the default profile "At home".
        main = Robolectric.buildActivity(ActivityActionbarTabsPager.class).setup().get();
        idle();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void singleProfileWidgetShowsTheProfileChosenOnItsConfigureScreen() throws Exception {
        Profile home = (Profile) app.profiles.get(0);
        int id = placeSingle(home.name);

        View widget = widgets.getViewFor(id);
        assertEquals(home.name, text(widget, R.id.widget_profilname));
        ImageView icon = widget.findViewById(R.id.widget_icon);
        assertEquals(ThemeUtils.getIconResource(home.iconId), shadowOf(icon.getDrawable()).getCreatedFromResId());
        Bitmap tile = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_imageview)).getDrawable()).getBitmap();
        // The gradient ends in the profile colour at the top right.
        int corner = tile.getPixel(tile.getWidth() - 12, 12);
        assertTrue(Integer.toHexString(corner), Math.abs(Color.blue(corner) - Color.blue(home.color)) < 12
                && Math.abs(Color.red(corner) - Color.red(home.color)) < 12);

        // Resized to one narrow cell the widget keeps its tile but drops the name.
        Bundle narrow = new Bundle();
        narrow.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 60);
        narrow.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 60);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, narrow);
        widget = widgets.getViewFor(id);
        assertEquals("", text(widget, R.id.widget_profilname));
        tile = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_imageview)).getDrawable()).getBitmap();
        assertEquals(90, tile.getWidth());
    }

    @Test
    public void fourProfileWidgetsAreRefusedWhileFewerThanFourProfilesExist() throws Exception {
        app.addProfile(new Profile("Work"));   // the free licence's second and last profile
        for (Class<? extends AppWidgetProvider> provider : Arrays.asList(WidgetProfileMultiple.class, WidgetProfileMultipleLarge.class)) {
            ShadowToast.reset();
            place(provider);
            assertEquals(app.getString(R.string.widget_multiple_configure_error), ShadowToast.getTextOfLatestToast());
            assertTrue(configure.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
            assertEquals(0, app.widgetMappings.size());
        }
    }

    @Test
    public void tableWidgetListsEveryProfileOpensTheAppAndSwitchesPower() throws Exception {
        app.addProfile(new Profile("Work"));
        int id = place(WidgetProfileTable.class);
        assertNull(configure);
        View widget = widgets.getViewFor(id);
        // The launcher shows the widget in its host view; the next update connects the list to
        // WidgetService there.
        new AppWidgetHostView(app).addView(widget);
        app.updateTableWidget();
        idle();

        ListView list = widget.findViewById(R.id.widget_profilelist);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        for (int i = 0; i < 2; i++) {
            assertEquals(((Profile) app.profiles.get(i)).name, text(list.getChildAt(i), R.id.widget_profile_name));
        }
        // A tapped row starts the profile service for its profile. Robolectric's list adapter does
        // not mark rows as collection children, which their fill-in intents need, so the row is
        // applied again from the factory as Android's adapter gives it.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        RemoteViews row = factory.getViewAt(1);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        shadowOf(app).clearStartedServices();
        row.reapply(app, list.getChildAt(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent set = shadowOf(app).getNextStartedService();
        assertEquals(ServiceProfileSet.class.getName(), set.getComponent().getClassName());
        assertEquals(((Profile) app.profiles.get(1)).index, set.getIntExtra("ProfileId", -1));

        widget.findViewById(R.id.widget_settings).performClick();
        assertEquals(ActivityActionbarTabsPager.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        boolean was = app.settings.active;
        widget.findViewById(R.id.widget_power).performClick();
        Intent power = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityChangePowerState.class.getName(), power.getComponent().getClassName());
        Robolectric.buildActivity(ActivityChangePowerState.class, power).setup();
        idle();
        assertEquals(!was, app.settings.active);
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.widget_power);
        assertEquals(was ? R.drawable.actionbar_disable : R.drawable.actionbar_enable,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAWidgetAppliesItsProfileAndWidgetsFollowProfileChanges() throws Exception {
        app.addProfile(new Profile("Work"));
        int id = placeSingle("Work");

        shadowOf(app).clearStartedServices();
        shadowOf(app).clearBroadcastIntents();
        widgets.getViewFor(id).findViewById(R.id.widget_complete).performClick();
        Intent set = shadowOf(app).getNextStartedService();
        ServiceProfileSet service = Robolectric.buildService(ServiceProfileSet.class, set).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();   // its worker thread
        idle();
        assertEquals("Work", app.getProfileById(app.settings.currentProfileId).name);
        // Applying a profile asks every widget provider to update its widgets.
        List<String> updated = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) {
                updated.add(sent.getComponent().getShortClassName());
            }
        }
        assertTrue(updated.toString(), updated.contains(".widgets.WidgetProfile") && updated.contains(".widgets.WidgetProfileTable"));

        // The user renames the profile on the main screen: its widget shows the new name.
        contextMenu("Work", 1);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        Profile edited = (Profile) edit.getSerializableExtra(Profile.profileKey);
        edited.name = "Office";
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, new Intent(edit).putExtra(Profile.profileKey, edited));
        idle();
        assertEquals("Office", text(widgets.getViewFor(id), R.id.widget_profilname));
    }

    @Test
    public void aProfileShownOnAWidgetCannotBeDeleted() throws Exception {
        placeSingle("At home");
        ShadowToast.reset();
        contextMenu("At home", 2);
        assertEquals(app.getString(R.string.frag_profile_delete_error2), ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.profiles.size());
    }

    @Test
    public void removedWidgetsDropTheirMappingOthersComeBackAfterARestartAndTheLimitHolds() throws Exception {
        int first = placeSingle("At home");
        int second = placeSingle("At home");

        // The free licence allows two widgets: the third configure screen refuses.
        ShadowToast.reset();
        int third = place(WidgetProfile.class);
        assertEquals(app.getString(R.string.freeware_limit_widgets), ShadowToast.getTextOfLatestToast());
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        assertEquals(2, app.widgetMappings.size());

        // The launcher drops the refused widget and the user removes the first one.
        remove(WidgetProfile.class, third);
        remove(WidgetProfile.class, first);
        assertNull(app.getProfileForWidget(first, 0));
        assertEquals("At home", app.getProfileForWidget(second, 0).name);

        app.saveConfiguration();
        app.onCreate();   // the app process starts again and loads the saved configuration
        assertEquals(1, app.widgetMappings.size());
        assertEquals("At home", app.getProfileForWidget(second, 0).name);
    }

    // --- helpers

    /**
     * The host deletes the widget, then the system tells its provider. Robolectric cannot unbind an
     * id; binding it to no provider takes it off the provider's list as deleting does.
     */
    private void remove(Class<? extends AppWidgetProvider> provider, int id) {
        widgets.bindAppWidgetId(id, new ComponentName(app, "deleted"));
        ReflectionHelpers.callConstructor(provider).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
    }

    /** Opens a profile card's menu on the main screen and picks an entry. */
    private void contextMenu(String name, int entry) {
        RecyclerView cards = main.findViewById(R.id.profile_list);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (name.equals(text(cards.getChildAt(i), R.id.profile_name))) {
                cards.getChildAt(i).findViewById(R.id.profile_overflow).performClick();
            }
        }
        Intent popup = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(popup, Activity.RESULT_OK, new Intent().putExtra("EXTRA_SELECTED", entry));
        idle();
    }

    /** Places a single-profile widget and taps the profile on its configure screen. */
    private int placeSingle(String profileName) throws Exception {
        int id = place(WidgetProfile.class);
        shadowOf((ListView) configure.findViewById(R.id.profile_list)).clickFirstItemContainingText(profileName);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(configure.isFinishing());
        return id;
    }

    /**
     * Places a widget as a launcher does, from the provider's appwidget-provider XML named in the
     * manifest: its initial layout, then its configure screen (left in {@link #configure}, or null).
     */
    private int place(Class<? extends AppWidgetProvider> provider) throws Exception {
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider),
                PackageManager.GET_META_DATA).loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlPullParser.START_TAG) { }
        int id = widgets.createWidget(provider, xml.getAttributeResourceValue(ANDROID, "initialLayout", 0));
        idle();
        String screen = xml.getAttributeValue(ANDROID, "configure");
        configure = null;
        if (screen != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, screen)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configure = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
            idle();
        }
        return id;
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

}
