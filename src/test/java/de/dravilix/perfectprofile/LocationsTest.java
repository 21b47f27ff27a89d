/*
 * Drives the Locations tab of the main screen under Robolectric, from its place cards and the
 * place setup screen to recording and the cell rule. Tests seed places made of cell states
 * straight into the app, set the current cell through the shadow telephony service, then open the
 * tab and act on cards, menus and child screens. Each screen the main screen starts for a result
 * is built from the recorded intent by follow, and its result goes back through handBack. So
 * follow must come right after the click that started the screen, and handBack only after the
 * child has finished. Saving is proven by clearing the place list and loading the stored
 * configuration again.
 */
package de.dravilix.perfectprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import billing.activities.ActivityActionbarTabsPager;
import de.dravilix.perfectprofile.activities.ActivityLocationSetup;
import de.dravilix.perfectprofile.activities.ActivityNotification;
import de.dravilix.perfectprofile.activities.ActivityPopup;
import de.dravilix.perfectprofile.activities.ActivityRuleCell;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.locations.PlaceElement;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleCell;
import de.dravilix.perfectprofile.global.rules.RuleCollection;
import de.dravilix.perfectprofile.global.rules.state.CellState;
import de.dravilix.perfectprofile.services.ServicePerfectProfil;
import de.dravilix.perfectprofile.services.ServiceProfileSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The Locations tab: places made of mobile cells, their recording, and the cell rule.
 */
public class LocationsTest extends AppTest {

    /**
     * Kept beside the activity so a test can hand the controller to answerMenuAfterRebuild, which
     * rebuilds the screen.
     */
    private ActivityController<ActivityActionbarTabsPager> mainController;
    private ActivityActionbarTabsPager main;
    /**
     * Set by follow and read by handBack; only the latest request is kept, so a second follow
     * before handBack replaces the first.
     */
    private ShadowActivity.IntentForResult request;
    /**
     * Starts as the application; runMonitor replaces it with the running monitor service, so later
     * cell() calls go through that context.
     */
    private Context phone; // context whose telephony service the cell listener is registered with

    @Before
    public void phone() {
        // Reading the current cell on Android needs location permission and phone state access, so
        // all three are granted before each test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        phone = app;
    }


    /** Sets the current cell as the telephony service reports it (null: no cell) and tells its listeners. */
    private void cell(CellLocation location) {
        // The telephony manager is looked up on phone, so after runMonitor the new cell is set on
        // the service's telephony shadow rather than the application's.
        shadowOf((TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(location);
        idle();
    }

    /**
     * A GSM cell with a fixed area code of 7 and the given cell id; for example gsm(12) is the
     * second cell of a place seeded with 11 and 12.
     */
    private static GsmCellLocation gsm(int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(7, cid);
        return location;
    }

    /**
     * Adds a place directly to the app without the setup screen. Each cid becomes a CellState
     * whose other two values are -1, and no cids give an empty place, as the recording test needs.
     */
    private Place seed(String name, int... cids) {
        Place place = new Place(name);
        for (int cid : cids) place.addElement(new CellState(cid, -1, -1));
        app.addPlace(place);
        return place;
    }

    /** Starts the main screen and selects the Locations tab. */
    private void openTab() {
        // setup() takes the activity through create, start and resume, so its fragments and action
        // bar exist before the tab is selected.
        mainController = Robolectric.buildActivity(ActivityActionbarTabsPager.class).setup();
        main = mainController.get();
        // Navigation item 2 is the Locations page, the same index MainScreenTest finds the
        // LocationsFragment at.
        main.getSupportActionBar().setSelectedNavigationItem(2);
        // The idle comes first so activities started during tab selection are queued; the loop
        // that follows then drops every pending request, not only the intro.
        idle();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the first start's intro
    }

    /**
     * Throws a NullPointerException when the main screen started nothing for a result, and fails
     * when the next start is of another class. The built child is already resumed.
     */
    private <T extends Activity> T follow(Class<T> cls) {
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, request.intent).setup().get();
    }

    private void handBack(Activity child) {
        // Robolectric finds the original request code by this intent, so it must be the unchanged
        // intent saved by follow.
        shadowOf(main).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private ActivityLocationSetup menuAdd() {
        // Goes through the activity's menu dispatch rather than a view click; on the Locations tab
        // the add item starts the place setup screen for a result.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_add));
        return follow(ActivityLocationSetup.class);
    }

    /** Back on the place screen, answers "save?" with yes and hands the place to the tab. */
    private void save(ActivityLocationSetup setup) {
        // On a changed setup screen, back raises the save question instead of finishing, so the
        // positive button below is what finishes it.
        setup.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The setup screen only holds its final result once it is finishing, so this is checked
        // before the result is handed back.
        assertTrue(setup.isFinishing());
        handBack(setup);
    }

    private View card(int position) {
        // Robolectric does not lay the list out by itself. Measuring and laying it out at 480 by
        // 800 pixels creates the view holders, so a position must fit on that area or
        // findViewHolderForAdapterPosition returns null.
        RecyclerView list = main.findViewById(R.id.location_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Guards against reading a stale card: the adapter must count exactly the app's places
        // before one is picked.
        assertEquals(app.places.size(), list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View parent, int id) {
        // The shadow drawable remembers the resource it was loaded from, so the icon is compared
        // by R.drawable id, not by pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the card's menu, checks its entries and picks one. */
    private void pick(int position, String entries, int entry) {
        // The overflow opens the menu as an ActivityPopup started for a result, which follow then
        // builds.
        card(position).findViewById(R.id.place_overflow).performClick();
        ActivityPopup popup = follow(ActivityPopup.class);
        ListView list = popup.findViewById(R.id.popup_list);
        StringBuilder labels = new StringBuilder();
        // Each row's texts are appended in order, and the whole string is trimmed before the
        // compare. A place's menu reads "Edit Delete Start recording" or, while recording, "Edit
        // Delete Stop recording".
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.append(AppStartTest.texts(list.getAdapter().getView(i, null, list)));
        assertEquals(entries, labels.toString().trim());
        // The entry index is passed as both position and id: 0 edits, 1 deletes, 2 starts or stops
        // recording.
        list.performItemClick(null, entry, entry);
        handBack(popup);
    }

    private ListView cells(ActivityLocationSetup setup) {
        return setup.findViewById(R.id.placeelements_list);
    }

    private String row(ActivityLocationSetup setup, int position) {
        // Builds a fresh row view from the adapter, so the text can be read without laying the
        // setup list out.
        return text(cells(setup).getAdapter().getView(position, null, cells(setup)), R.id.placeelements_list_name);
    }

    /** Reads the saved configuration back into fresh lists. */
    private void reload() {
        // A new list means loadConfiguration cannot touch the objects a test still holds.
        // Assertions after reload must read app.places again.
        app.places = new ArrayList<>();
        app.loadConfiguration();
    }

    private Notification recordingNotification() {
        // Picks the notification by its recording title and returns null when none is shown, which
        // tests use to prove it was removed.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (app.getString(R.string.notification_recording_title).equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    /** Runs the monitor service as the system would after the app started it; the cell listener registers there. */
    private void runMonitor() {
        Intent started;
        // Started services are consumed in order until the monitor is found; any other service
        // started before it is dropped from the queue.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(ServicePerfectProfil.class.getName())) {
                // Start id 1 with no flags. From here phone is the service, so cell changes go
                // through the context its listener registered with.
                phone = Robolectric.buildService(ServicePerfectProfil.class, started).create().startCommand(0, 1).get();
                return;
            }
        }
        throw new AssertionError("monitor service not started");
    }

    private int switchedProfile() {
        Intent started;
        // Consumes the started-service queue, so each call only sees starts since the previous
        // one. It returns the ProfileId extra of the first ServiceProfileSet start, or -1 when the
        // queue runs dry.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(ServiceProfileSet.class.getName())) return started.getIntExtra("ProfileId", -1);
        }
        return -1;
    }

    // ---------------------------------------------------------------- list and card menu

    @Test
    public void cardShowsNameCellCountAndMarker() {
        // Two cells, 11 and 12, with cell 12 current, so the card should count two cells and show
        // the place as matching.
        seed("Office", 11, 12);
        cell(gsm(12));
        openTab();

        View card = card(0);
        assertEquals("Office", text(card, R.id.place_name));
        // The info line is the cell count, a space and the plural label.
        assertEquals("2 " + app.getString(R.string.placeselection_properties), text(card, R.id.place_info));
        assertEquals(R.drawable.item_location, image(card, R.id.place_list_icon));
        // green marker: the current cell belongs to the place
        assertEquals(0xff22f622, ((GradientDrawable) card.findViewById(R.id.place_list_icon).getBackground()).getColors()[1]);
    }

    @Test
    public void cardMenuStartsAndStopsRecording() {
        // A one-cell place; entry 2 toggles recording, and the menu label changes from Start to
        // Stop in between.
        Place place = seed("Office", 11);
        openTab();

        pick(0, "Edit Delete Start recording", 2);
        assertTrue(place.active);
        // Recording swaps the card icon for the record drawable and shows the recording
        // notification; stopping restores both.
        assertEquals(R.drawable.item_location_record, image(card(0), R.id.place_list_icon));
        assertNotNull(recordingNotification());

        pick(0, "Edit Delete Stop recording", 2);
        assertFalse(place.active);
        assertEquals(R.drawable.item_location, image(card(0), R.id.place_list_icon));
        assertNull(recordingNotification());
    }

    @Test
    public void cardMenuEditsPlace() {
        Place place = seed("Office", 11, 12);
        openTab();

        // Entry 0 opens the setup screen for this place, which the helper below follows.
        pick(0, "Edit Delete Start recording", 0);
        ActivityLocationSetup setup = follow(ActivityLocationSetup.class);
        assertEquals(app.getString(R.string.setup_edit_location), setup.getTitle().toString());
        assertEquals("Office", text(setup.getWindow().getDecorView(), R.id.location_setup_name));
        // Rows list cells in seeded order, so row 0 is cell 11, the one whose delete button is
        // pressed next.
        assertEquals("Cell 11", row(setup, 0));
        ((TextView) setup.findViewById(R.id.location_setup_name)).setText("Work");
        cells(setup).getAdapter().getView(0, null, cells(setup)).findViewById(R.id.placeelements_list_delete).performClick();
        save(setup);

        // Still one place, and the seeded object itself now carries the new name, so the edit
        // changed the existing place instead of adding one. Only cell 12 is left.
        assertEquals(1, app.places.size());
        assertEquals("Work", place.name);
        assertEquals(1, place.elements.size());
        assertEquals(12, ((PlaceElement) place.elements.get(0)).cellId);
        assertEquals("Work", text(card(0), R.id.place_name));
        // With one cell left the card uses the single form instead of a count.
        assertEquals(app.getString(R.string.placeselection_properties_single), text(card(0), R.id.place_info));
        reload();
        assertEquals("Work", app.places.get(0).name);
    }

    @Test
    public void cardMenuDeleteIsRefusedWhileRuleUsesPlaceAndAsksFirst() {
        Place place = seed("Office", 11);
        // The rule refers to the place only by id, which is what the delete check must find in the
        // rule list.
        RuleCell rule = new RuleCell();
        rule.placeId = place.id;
        RuleCollection collection = new RuleCollection();
        collection.name = "At the office";
        collection.addRule(rule);
        app.addRule(collection);
        openTab();

        pick(0, "Edit Delete Start recording", 1);
        // While a rule uses the place the delete is refused with a toast, and the list keeps it.
        assertEquals(app.getString(R.string.frag_locations_delete_error1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.places.size());

        // With the rule collection removed directly from app.rules, deleting needs the user's
        // confirmation.
        app.rules.remove(collection);
        pick(0, "Edit Delete Start recording", 1);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The question quotes the place name between the two text parts.
        assertEquals(app.getString(R.string.frag_locations_confirmation_text1) + " \"Office\" "
                + app.getString(R.string.frag_locations_confirmation_text2), text(ask.getWindow().getDecorView(), android.R.id.message));
        // The negative answer keeps the place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, app.places.size());

        pick(0, "Edit Delete Start recording", 1);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, app.places.size());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.location_list)).getAdapter().getItemCount());
        reload();
        assertEquals(0, app.places.size());
    }

    @Test
    public void cardMenuDeletesAtOnceWhenConfirmationIsOff() {
        seed("Office", 11);
        // Turning the question off makes entry 1 delete at once.
        app.settings.deleteConfirmation = false;
        openTab();

        // the screen is rebuilt (rotation) while the card menu is open: its answer still deletes
        main = answerMenuAfterRebuild(mainController, card(0).findViewById(R.id.place_overflow), 1);
        assertEquals(0, app.places.size());
        reload();
        assertEquals(0, app.places.size());
    }

    // ---------------------------------------------------------------- add a place

    @Test
    public void addedPlaceWithCurrentCellIsListedAndSaved() {
        // Cell 1234 is current, so the add button records it as the first row.
        cell(gsm(1234));
        openTab();

        ActivityLocationSetup setup = menuAdd();
        assertEquals(app.getString(R.string.setup_new_location), setup.getTitle().toString());
        ((TextView) setup.findViewById(R.id.location_setup_name)).setText("Home");
        setup.findViewById(R.id.location_add).performClick();
        assertEquals("Cell 1234", row(setup, 0));
        // A row for a GSM cell shows the cell_on icon.
        assertEquals(R.drawable.cell_on, image(cells(setup).getAdapter().getView(0, null, cells(setup)), R.id.placeelements_list_icon));
        save(setup);

        assertEquals(1, app.places.size());
        assertEquals("Home", text(card(0), R.id.place_name));
        // One cell, so the card shows the single form; after reload both the name and the cell id
        // 1234 come back from storage.
        assertEquals(app.getString(R.string.placeselection_properties_single), text(card(0), R.id.place_info));
        reload();
        assertEquals("Home", app.places.get(0).name);
        assertEquals(1234, ((PlaceElement) app.places.get(0).elements.get(0)).cellId);
    }

    @Test
    public void addCellIsRefusedWithoutCellOrWhenAlreadyThere() {
        openTab();
        ActivityLocationSetup setup = menuAdd();

        // Three refusals in turn: no cell at all gives one error, a cell id of 0 gives another,
        // and adding cell 5 twice gives the duplicate message.
        cell(null);
        setup.findViewById(R.id.location_add).performClick();
        assertEquals(app.getString(R.string.location_place_cell_error2), ShadowToast.getTextOfLatestToast());
        cell(gsm(0));
        setup.findViewById(R.id.location_add).performClick();
        assertEquals(app.getString(R.string.location_place_cell_error1), ShadowToast.getTextOfLatestToast());
        cell(gsm(5));
        // The menu's add-cell action does the same as the add button, so the second call finds
        // cell 5 already listed and the count stays 1.
        setup.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_cell));
        setup.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_cell));
        assertEquals(app.getString(R.string.location_place_cell_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cells(setup).getAdapter().getCount());
    }

    @Test
    public void recordSwitchRecordsCurrentCellAtOnce() {
        cell(gsm(77));
        openTab();
        ActivityLocationSetup setup = menuAdd();
        ((TextView) setup.findViewById(R.id.location_setup_name)).setText("Trip");

        // Switching recording on reports it in the status text and adds the current cell, 77,
        // right away.
        setup.findViewById(R.id.location_record).performClick();
        assertEquals(app.getString(R.string.location_place_recording_on), text(setup.getWindow().getDecorView(), R.id.location_setup_recordstatus));
        assertEquals("Cell 77", row(setup, 0));
        save(setup);

        Place place = app.places.get(0);
        // Saving keeps the recording state, so the stored place is active with that single cell
        // and the recording notification is up.
        assertTrue(place.active);
        assertEquals(1, place.elements.size());
        assertNotNull(recordingNotification());
    }

    @Test
    public void backWithoutChangesSavesNothing() {
        openTab();
        ActivityLocationSetup setup = menuAdd();
        // Without changes back asks nothing and finishes at once, and the tab adds no place.
        setup.onBackPressed();
        assertTrue(setup.isFinishing());
        handBack(setup);
        assertEquals(0, app.places.size());
    }

    @Test
    public void secondPlaceIsRefusedByFreeLicence() {
        // A place already exists, so saving a second one is refused by the free licence, and
        // neither the app list nor the card list grows.
        seed("Office", 11);
        openTab();
        ActivityLocationSetup setup = menuAdd();
        ((TextView) setup.findViewById(R.id.location_setup_name)).setText("Home");
        save(setup);

        assertEquals(app.getString(R.string.freeware_limit_locations), ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.places.size());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.location_list)).getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- recording

    @Test
    public void recordingAddsEachNewCellUntilNotificationStopsIt() {
        // An empty place, so every cell counted afterwards comes from recording.
        Place place = seed("Trip");
        openTab();
        pick(0, "Edit Delete Start recording", 2);
        // The monitor service must run for cell changes to reach a listener; from here cell() goes
        // through the service.
        runMonitor();

        // Cells 21, 22 and 22 give two elements: a repeat of the current cell adds nothing.
        cell(gsm(21));
        cell(gsm(22));
        cell(gsm(22));
        assertEquals(2, place.elements.size());
        assertEquals("2 " + app.getString(R.string.placeselection_properties), text(card(0), R.id.place_info));

        // The notification's first action is the stop button; its saved intent targets
        // ActivityNotification.
        Intent stop = shadowOf(recordingNotification().actions[0].actionIntent).getSavedIntent();
        assertEquals(ActivityNotification.class.getName(), stop.getComponent().getClassName());
        // Running that activity ends the recording, removes the notification and restores the
        // plain card icon.
        Robolectric.buildActivity(ActivityNotification.class, stop).setup();
        idle();
        assertFalse(place.active);
        assertNull(recordingNotification());
        assertEquals(R.drawable.item_location, image(card(0), R.id.place_list_icon));

        // After stopping, a new cell 23 is no longer added, so the place keeps two elements.
        cell(gsm(23));
        assertEquals(2, place.elements.size());
    }

    // ---------------------------------------------------------------- cell rule

    /** Makes a cell rule in its editor (place picked from the menu, mode by radio) and a collection for the profile. */
    private RuleCollection cellRule(int mode) {
        // The editor must be started for a result from the main screen, because follow reads the
        // main screen's queue.
        new RuleCell().openEditor(main, 1978, -1);
        ActivityRuleCell editor = follow(ActivityRuleCell.class);
        editor.findViewById(R.id.rule_place_name).performClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the place dialog is "Home", the only seeded place in both rule tests.
        shadowOf(menu).clickOnItem(0);
        idle();
        assertEquals("Home", text(editor.findViewById(R.id.rule_place_name), R.id.place_name));
        ((RadioGroup) editor.findViewById(R.id.rule_cell_mode)).check(mode);
        // Back ends the editor, and its result intent carries the built rule as a serializable
        // extra under Rule.keyword.
        editor.onBackPressed();

        RuleCollection collection = new RuleCollection();
        collection.name = "Home rule";
        // The collection switches to the first profile, identified by its index.
        collection.profileId = ((Profile) app.profiles.get(0)).index;
        collection.addRule((Rule) shadowOf(editor).getResultIntent().getSerializableExtra(Rule.keyword));
        app.addRule(collection);
        // The collection is added and the flags updated before the monitor is started and run, so
        // the cell changes that follow reach a running listener.
        app.updateRuleFlags();
        app.startMonitorService();
        runMonitor();
        return collection;
    }

    @Test
    public void cellRuleSwitchesProfileWhenEnteringAndLeavingPlace() {
        Place place = seed("Home", 31, 32);
        openTab();
        RuleCollection collection = cellRule(R.id.rule_cell_enter);
        RuleCell rule = (RuleCell) collection.rules.get(0);
        assertEquals(place.id, rule.placeId);
        // The enter radio is stored as placeMode 0.
        assertEquals(0, rule.placeMode);

        // Cell 99 is outside the place, so no switch starts; cell 32 is inside, which starts the
        // switch to the collection's profile and marks it active; back on 99 it turns inactive.
        cell(gsm(99));
        assertEquals(-1, switchedProfile());
        cell(gsm(32));
        assertEquals(collection.profileId, switchedProfile());
        assertTrue(collection.isActive());
        cell(gsm(99));
        assertFalse(collection.isActive());
    }

    @Test
    public void leaveRuleSwitchesProfileOutsidePlace() {
        seed("Home", 31);
        openTab();
        RuleCollection collection = cellRule(R.id.rule_cell_leave);
        // The leave radio is stored as placeMode 1.
        assertEquals(1, ((RuleCell) collection.rules.get(0)).placeMode);

        // For a leave rule the cases flip: cell 31 inside starts nothing, and cell 40 outside
        // switches the profile.
        cell(gsm(31));
        assertEquals(-1, switchedProfile());
        cell(gsm(40));
        assertEquals(collection.profileId, switchedProfile());
        assertTrue(collection.isActive());
    }

    // ---------------------------------------------------------------- keep

    @Test
    public void placesAndCellsComeBackTheSameAfterSaveAndLoad() {
        // A CDMA cell exercises the other cell type. Base station 4711 comes back as cellId,
        // system 42 as cellArea and network 815 as cellNetwork.
        CdmaCellLocation cdma = new CdmaCellLocation();
        cdma.setCellLocationData(4711, 0, 0, 42, 815); // base station, lat, lon, system, network
        cell(cdma);
        openTab();
        ActivityLocationSetup setup = menuAdd();
        ((TextView) setup.findViewById(R.id.location_setup_name)).setText("Home sweet home");
        setup.findViewById(R.id.location_add).performClick();
        save(setup);

        reload();
        Place place = app.places.get(0);
        assertEquals("Home sweet home", place.name);
        PlaceElement element = (PlaceElement) place.elements.get(0);
        assertEquals(4711, element.cellId);
        assertEquals(815, element.cellNetwork);
        assertEquals(42, element.cellArea);
        // That CDMA cell is still current, so the reloaded place matches it.
        assertTrue(place.matchesCurrent(app));
    }
}
