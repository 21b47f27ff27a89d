/*
 * Robolectric checks of the main tabbed activity's Protocol page, its power switch and its More
 * page. A fresh main activity is set up before each test; page selects a tab through the action
 * bar and returns the attached fragment of the wanted class. menu builds and prepares the options
 * menu the way the action bar does, and tap sends an item through the activity's menu dispatch.
 * Protocol rows are read only after the RecyclerView is forced through a fixed-size layout. Saved
 * state is checked by pausing and stopping the controller, which makes the app save, then calling
 * app.onCreate to load again.
 */
package de.dravilix.perfectprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import billing.activities.ActivityActionbarTabsPager;
import de.dravilix.perfectprofile.activities.ActivityChangePowerState;
import de.dravilix.perfectprofile.fragments.MoreFragment;
import de.dravilix.perfectprofile.fragments.ProtocolFragment;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.protocol.ProtocolEntry;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleCollection;
import de.dravilix.perfectprofile.services.ServiceProfileSet;
import de.dravilix.perfectprofile.utils.ThemeUtils;
import de.dravilix.perfectprofile.widgets.WidgetProfileTable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

/** The Protocol and More tabs and the power switch. */
public class ProtocolAndMoreTest extends AppTest {

    /**
     * Kept as a field so tests can pause and stop the same activity later, which triggers saving
     * before app.onCreate reloads.
     */
    ActivityController<ActivityActionbarTabsPager> controller;
    ActivityActionbarTabsPager main;

    @Before
    public void startMain() {
        // setup() takes the activity through create, start and resume, so menus and pages exist
        // before any test reads them.
        controller = Robolectric.buildActivity(ActivityActionbarTabsPager.class).setup();
        main = controller.get();
        idle();
    }


    /** Taps the tab and returns its page. */
    static <T> T page(ActivityActionbarTabsPager main, int tab, Class<T> cls) {
        // Selecting the navigation item is how a tab tap reaches the pager; the fragment search
        // runs after idle() so a page attached by the change can be found.
        main.getSupportActionBar().setSelectedNavigationItem(tab);
        idle();
        // The first attached fragment that is an instance of cls is returned; if none is attached,
        // the AssertionError names the missing class.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The options menu of the current page, as the action bar builds and prepares it. */
    static Menu menu(ActivityActionbarTabsPager main) {
        // Both panel callbacks run in the framework's order, create then prepare, so items carry
        // state set in either one, such as the power item's title and icon.
        RoboMenu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    static void tap(ActivityActionbarTabsPager main, MenuItem item) {
        // Going through onMenuItemSelected lets the options-item handlers of the activity and its
        // attached fragments see the tap, as with a real tap, so a page's own actions such as
        // delete are reached.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** Lays out the protocol list and returns its rows. */
    List<View> rows() {
        // A RecyclerView creates child views only during layout, so the list is measured and laid
        // out at 480 by 4000 pixels; only rows that fit that height become children and are
        // returned.
        RecyclerView list = main.findViewById(R.id.protocol_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.protocol_name)).getText().toString();
    }

    static int[] colors(View row) {
        // The row icon's background is a gradient; index 0 is later compared with the lighter
        // shade and index 1 with the base colour.
        return ((GradientDrawable) row.findViewById(R.id.protocol_icon).getBackground()).getColors();
    }

    static int imageRes(View row) {
        // Compares icons by the resource id Robolectric recorded when the image drawable was
        // loaded, not by pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.protocol_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void protocolTabListsNewestFirstWithIconAndColourOfEachType() {
        Profile home = app.profiles.get(0);
        // The list starts empty and extendedProtocol is on before logging, as the test expects the
        // logExtended entry to be among exactly seven rows.
        app.protocolEntries.clear();
        app.settings.extendedProtocol = true;
        app.logBasic("T", "info");
        app.logProfileSwitch("T", "switched", home, true);
        app.logProfileSwitch("T", "switched back", home, false);
        app.logRuleEvent("T", "rule", -1);
        app.logExtended("T", "debug");
        app.logInfo("T", "error");
        app.logProfileEvent("T", "menu", home);
        page(main, 3, ProtocolFragment.class);

        List<View> rows = rows();
        assertEquals(7, rows.size());
        // Rows come newest first, so the texts run against the logging order: "menu", logged last,
        // is row 0 and "info", logged first, is row 6.
        String[] texts = {"menu", "error", "debug", "rule", "switched back", "switched", "info"};
        // Base colour expected per row, in the same order as texts; profile entries use the
        // profile's own colour, the others fixed values.
        int[] base = {home.color, 0xffd70005, 0xff666666, 0xff666666, home.color, home.color, 0xffffbf00};
        for (int i = 0; i < 7; i++) {
            assertEquals(texts[i], text(rows.get(i)));
            // Each row's gradient must run from ThemeUtils.getLighterColor of its base to the base
            // itself.
            assertEquals(ThemeUtils.getLighterColor(base[i]), colors(rows.get(i))[0]);
            assertEquals(base[i], colors(rows.get(i))[1]);
        }
        // Rows 1, 2 and 6 (error, debug, info) show single images; row 3, the rule entry with code
        // -1, is not checked for an icon.
        assertEquals(R.drawable.protocol_error, imageRes(rows.get(1)));
        assertEquals(R.drawable.protocol_info, imageRes(rows.get(2)));
        assertEquals(R.drawable.protocol_info, imageRes(rows.get(6)));
        // profile entries show the profile icon with a badge for on, off and menu
        int[] badges = {R.drawable.protocol_profile_delayed, R.drawable.protocol_profile_disabled,
                R.drawable.protocol_profile_enabled};
        // Rows 0, 4 and 5 are the profile's menu, off and on entries and pair in order with the
        // badges: menu takes delayed, "switched back" (false) takes disabled, "switched" (true)
        // takes enabled. Layer 0 is the profile icon, layer 1 the badge.
        int[] at = {0, 4, 5};
        for (int i = 0; i < 3; i++) {
            LayerDrawable layers = (LayerDrawable) ((ImageView) rows.get(at[i]).findViewById(R.id.protocol_icon)).getDrawable();
            assertEquals(ThemeUtils.getIconResource(home.iconId), shadowOf(layers.getDrawable(0)).getCreatedFromResId());
            assertEquals(badges[i], shadowOf(layers.getDrawable(1)).getCreatedFromResId());
        }
    }

    @Test
    public void ruleEventRowsShowTheIconOfTheirRuleType() throws Exception {
        app.protocolEntries.clear();
        app.settings.extendedProtocol = true;
        // The power-connected broadcast makes the app log the AC adapter entry itself, which is
        // why index 7 is skipped below and the row count equals ruleTypeNames.length.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // the other codes the app logs: 100001 + the index of the rule type, 7 being the AC adapter
        for (int i = 0; i < GlobalData.ruleTypeNames.length; i++) {
            if (i != 7) app.logRuleEvent("T", GlobalData.ruleTypeNames[i], 100001 + i);
        }
        page(main, 3, ProtocolFragment.class);

        List<View> rows = rows();
        assertEquals(GlobalData.ruleTypeNames.length, rows.size());
        for (View row : rows) {
            // The AC row shows the localised receiver text instead of a class name, so it is
            // mapped to RuleAcAdapter; every other row text is a rule class's simple name and is
            // instantiated by reflection.
            String type = text(row).equals(app.getString(R.string.receiver_ac)) ? "RuleAcAdapter" : text(row);
            Rule rule = (Rule) Class.forName("de.dravilix.perfectprofile.global.rules." + type).newInstance();
            LayerDrawable layers = (LayerDrawable) ((ImageView) row.findViewById(R.id.protocol_icon)).getDrawable();
            // Layer 0 must be the rule's own icon; the type name is the failure message, so a
            // mismatch says which type differs.
            assertEquals(type, rule.getIconResId(), shadowOf(layers.getDrawable(0)).getCreatedFromResId());
        }
    }

    @Test
    public void newEntryShowsAtOnceAndDeleteClearsTheProtocol() {
        page(main, 3, ProtocolFragment.class);
        // Counted first because the protocol may already hold entries; the new entry must appear
        // at row 0 without the page being reopened.
        int before = rows().size();
        app.logBasic("T", "just now");
        idle();
        List<View> rows = rows();
        assertEquals(before + 1, rows.size());
        assertEquals("just now", text(rows.get(0)));

        // The delete action comes from the prepared menu; it must empty both the shown list and
        // app.protocolEntries.
        tap(main, menu(main).findItem(R.id.action_delete));
        assertEquals(0, rows().size());
        assertTrue(app.protocolEntries.isEmpty());
    }

    @Test
    public void shortProtocolSettingCapsTheLength() {
        for (int i = 0; i < 10; i++) app.logBasic("T", "old " + i);
        app.settings.shortProtocol = true;
        app.settings.shortProtocolMax = 3;
        // With the cap at 3 this log trims the list to the newest three: "newest", "old 9", "old
        // 8", dropping "old 0" to "old 7".
        app.logBasic("T", "newest");
        assertEquals(3, app.protocolEntries.size());
        assertEquals("newest", ((ProtocolEntry) app.protocolEntries.get(0)).text);
        assertEquals("old 8", ((ProtocolEntry) app.protocolEntries.get(2)).text);

        // without the limit the log grows
        app.settings.shortProtocol = false;
        app.logBasic("T", "more");
        // The three kept entries plus "more" make 4, so nothing is trimmed once shortProtocol is
        // off.
        assertEquals(4, app.protocolEntries.size());
    }

    @Test
    public void protocolComesBackAfterRestart() {
        app.protocolEntries.clear();
        app.logBasic("T", "before restart");
        app.logProfileSwitch("T", "profile on", app.profiles.get(0), true);
        int color = app.profiles.get(0).color;
        controller.pause().stop(); // leaving the app saves

        // Calling app.onCreate again loads saved state into the same application; other entries
        // may load too, so only the relative order of the two logged ones is checked.
        app.onCreate();
        List<String> texts = new ArrayList<>();
        for (Object o : app.protocolEntries) texts.add(((ProtocolEntry) o).text);
        int i = texts.indexOf("profile on");
        // "profile on" was logged later, so it must sit directly before "before restart"; the
        // list's text is the failure message.
        assertTrue(texts.toString(), i >= 0 && texts.indexOf("before restart") == i + 1);
        ProtocolEntry entry = (ProtocolEntry) app.protocolEntries.get(i);
        // The profile-switch entry must keep type 1 and the profile's colour through save and
        // load.
        assertEquals(1, entry.type);
        assertEquals(color, entry.color);
    }

    @Test
    public void powerItemOfEveryTabSwitchesRuleHandlingAndIsSaved() {
        // Fragment classes in tab order 0 to 4, so every tab's own options menu is checked for the
        // power item.
        Class<?>[] pages = {de.dravilix.perfectprofile.fragments.ProfileFragment.class,
                de.dravilix.perfectprofile.fragments.RulesFragment.class,
                de.dravilix.perfectprofile.fragments.LocationsFragment.class,
                ProtocolFragment.class, MoreFragment.class};
        for (int tab = 0; tab < 5; tab++) {
            page(main, tab, pages[tab]);
            // Power state carries over between tabs, so the expected title is read from
            // app.settings.active before each tap.
            boolean on = app.settings.active;
            MenuItem power = menu(main).findItem(R.id.action_power);
            assertEquals(main.getString(on ? R.string.menu_power_is_on : R.string.menu_power_is_off), power.getTitle());
            // Broadcasts are cleared first so tableWidgetUpdated sees only what this tap sent.
            shadowOf(app).clearBroadcastIntents();
            tap(main, power);
            assertEquals(!on, app.settings.active);
            assertEquals(main.getString(on ? R.string.menu_power_is_off : R.string.menu_power_is_on), power.getTitle());
            assertEquals(on ? R.drawable.actionbar_disable : R.drawable.actionbar_enable,
                    shadowOf(power.getIcon()).getCreatedFromResId());
            assertTrue(tableWidgetUpdated());
        }
        // Starting from on, five toggles go off, on, off, on, off; the stop and reload below show
        // the off state was saved.
        assertFalse(app.settings.active); // five taps: off
        controller.pause().stop();
        app.onCreate();
        assertFalse(app.settings.active);
    }

    boolean tableWidgetUpdated() {
        // Looks for a recorded broadcast addressed by component to the table widget class;
        // broadcasts without a component are skipped.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WidgetProfileTable.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void powerWidgetButtonTogglesSavesAndUpdatesTheTable() {
        shadowOf(app).clearBroadcastIntents();
        // Creating ActivityChangePowerState toggles power at once and finishes; here power goes
        // from on to off and the table widget is told.
        ActivityChangePowerState power = Robolectric.buildActivity(ActivityChangePowerState.class).create().get();
        assertTrue(power.isFinishing());
        assertFalse(app.settings.active);
        assertTrue(tableWidgetUpdated());
        // The reload shows the off state was saved; a second launch of the same activity turns
        // power on again.
        app.onCreate();
        assertFalse(app.settings.active);
        Robolectric.buildActivity(ActivityChangePowerState.class).create();
        assertTrue(app.settings.active);
    }

    @Test
    public void withPowerOffNoCollectionAppliesAProfile() {
        RuleCollection collection = new RuleCollection();
        collection.profileId = app.profiles.get(0).index;
        // The collection targets the first profile; the loop after this line empties the
        // started-service queue so later checks see only what applyProfile starts.
        app.addRule(collection);
        while (shadowOf(app).getNextStartedService() != null) ;

        // With power off, applyProfile returns false and starts no service; after the second
        // toggle it returns true and starts ServiceProfileSet with the profile index in
        // "ProfileId".
        app.togglePower();
        assertFalse(collection.applyProfile(app, true, false));
        assertNull(shadowOf(app).getNextStartedService());

        app.togglePower();
        assertTrue(collection.applyProfile(app, true, false));
        Intent set = shadowOf(app).getNextStartedService();
        assertEquals(ServiceProfileSet.class.getName(), set.getComponent().getClassName());
        assertEquals(collection.profileId, set.getIntExtra("ProfileId", -1));
    }

    @Test
    public void moreTabOpensStoreListingAndCommunityOnlyWhenItsAppIsInstalled() {
        // Activities already started are drained by the loop after this line so the next read is
        // the click's own intent.
        page(main, 4, MoreFragment.class);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The rate button must open this package's store page by a market URI and set ratingDone.
        main.findViewById(R.id.frag_more_play_button).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(app.settings.ratingDone);

        View community = main.findViewById(R.id.frag_more_google_button);
        // No installed app handles the community link yet, so the click starts nothing.
        community.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // An activity with a VIEW filter for https in the default category is registered under the
        // package the link targets; the next click must start an intent bound to that package with
        // an https community address.
        ComponentName plus = new ComponentName("com.google.android.apps.plus", "com.google.android.apps.plus.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(plus);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(plus, filter);
        community.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.plus", open.getPackage());
        assertTrue(open.getDataString().startsWith("https://plus.google.com/communities/"));
    }
}
