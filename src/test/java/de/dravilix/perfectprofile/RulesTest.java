/*
 * Robolectric checks for rule collections: the Rules tab of the main activity, the collection
 * editor, one editor per rule type, the free-licence limit, and saving and loading. RULES gives
 * each rule type values other than its defaults; EDITS gives, at the same index, the form inputs a
 * user makes in that type's editor and the fields they should produce. rule and set build rules
 * from these by reflection, and state turns a rule or collection into comparable text. Activities
 * started for a result are built from the recorded intent by follow, and returnTo delivers their
 * result back as the system would.
 */
package de.dravilix.perfectprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import billing.activities.ActivityActionbarTabsPager;
import de.dravilix.perfectprofile.activities.*;
import de.dravilix.perfectprofile.fragments.RulesFragment;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.rules.*;
import de.dravilix.perfectprofile.utils.elements.IntegerSelection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules tab, collection editor, the 18 rule editors and keeping collections. */
public class RulesTest extends AppTest {

    /** Every rule type with values other than its defaults, in GlobalData.ruleTypeNames order. */
    static final Object[][] RULES = {
        {new RuleTime(), "startHour", 7, "startMinute", 15, "stopHour", 22, "stopMinute", 45, "mode", 1,
            "weekDays", new boolean[] {false, true, false, true, false, true, false}},
        {new RuleCell(), "placeId", 0, "placeMode", 1},
        {new RuleWifi(), "mode", 1, "ssid", "Home Net"},
        {new RuleBattery(), "minLevel", 20, "maxLevel", 80},
        {new RuleBluetooth(), "mode", 1, "friendlyName", "Car Kit"},
        {new RuleDock(), "dockMode", 2},
        {new RuleUsb(), "mode", 1},
        {new RuleAcAdapter(), "mode", 1},
        {new RuleHeadset(), "headsetMode", 1},
        {new RuleAirplane(), "mode", 1},
        {new RuleScreen(), "mode", 1},
        {new RuleMobileData(), "mobileDataMode", 1},
        {new RuleBootCompleted()},
        {new RulePhoneState(), "phoneMode", 1, "phoneNumber", "+4930123"},
        {new RuleSms(), "mode", 1, "number", "+4930456"},
        {new RuleBrightness(), "level", 120, "mode", 1},
        {new RuleCalendar(), "mode", 2, "title", "Meeting"},
        {new RuleVelocity(), "mode", 1, "speed", 12f},
    };

    /** Per editor (same order): what the user does (view id, value; null = tap) and the fields it gives. */
    static final Object[][][] EDITS = {
        {{R.id.rule_time_mode_exact, null, R.id.rule_start_time, new int[] {9, 30}, R.id.rule_monday, false,
            R.id.rule_sunday, true},
            {"mode", 0, "startHour", 9, "startMinute", 30, "weekDays", new boolean[] {true, false, false, true, false, true, false}}},
        {{R.id.rule_cell_enter, null}, {"placeMode", 0}},
        {{R.id.rule_wifi_disconnect_special, null, R.id.rule_wifi_accesspoint, "Guest"}, {"mode", 3, "ssid", "Guest"}},
        {{R.id.rule_batt_min, 10, R.id.rule_batt_max, 90}, {"minLevel", 10, "maxLevel", 90}},
        {{R.id.rule_bt_friendlyname, "Headphones", R.id.rule_bt_disconnect_general, null}, {"mode", 2, "friendlyName", "Headphones"}},
        {{R.id.rule_dock_in_desk, null}, {"dockMode", 3}},
        {{R.id.rule_usb_in, null}, {"mode", 0}},
        {{R.id.rule_ac_in, null}, {"mode", 0}},
        {{R.id.rule_headset_in, null}, {"headsetMode", 0}},
        {{R.id.rule_airplane_on, null}, {"mode", 0}},
        {{R.id.rule_screen_on, null}, {"mode", 0}},
        {{R.id.rule_mobiledata_on, null}, {"mobileDataMode", 0}},
        {{}, {}},
        {{R.id.rule_call_sender, "+4940777", R.id.rule_call_any, null}, {"phoneMode", 0, "phoneNumber", "+4940777"}},
        {{R.id.rule_sms_sender, "+4940888", R.id.rule_sms_any, null}, {"mode", 0, "number", "+4940888"}},
        {{R.id.rule_brightness_preset_dark_inside, null, R.id.rule_brightness_level_below, null}, {"level", 50, "mode", 0}},
        {{R.id.rule_calendar_radio_special, null, R.id.rule_calendar_title, "Standup"}, {"mode", 1, "title", "Standup"}},
        {{R.id.rule_velocity_faster_radio, null, R.id.rule_velocity_value, 30}, {"mode", 0, "speed", 30f}},
    };

    /**
     * Set by openRulesTab; tests that use the main screen keep the controller to pause, resume and
     * stop it.
     */
    private ActivityController<ActivityActionbarTabsPager> mainController;
    private ActivityActionbarTabsPager main;

    @Test
    public void rulesTabListsTogglesEditsMovesAndDeletesCollections() {
        RulesFragment tab = openRulesTab();
        int home = app.profiles.get(0).index;
        // Alpha targets the first profile with after id -2, Beta has no profile (-1); the pause
        // and resume before reading the list lets the tab show collections added straight to app.
        app.addRule(collection("Alpha", home, -2));
        app.addRule(collection("Beta", -1, -1));
        mainController.pause().resume();
        RecyclerView list = tab.getView().findViewById(R.id.rule_list);

        // Only Alpha shows its second info line, the previous-profile label; Alpha's info names
        // its profile and Beta's says no profile is selected.
        assertEquals(Arrays.asList("Alpha " + app.getString(R.string.profile_previous), "Beta"), names(list));
        assertEquals("At home", infoText(list, 0));
        assertEquals(app.getString(R.string.frag_rules_no_profile_selected), infoText(list, 1));
        // The icon's base colour follows whether the collection is active; after the tap below it
        // must change to the inactive value.
        assertEquals(0xff4db84d, iconColor(list, 0));

        // a tap on the card switches the collection off
        rows(list).get(0).performClick();
        idle();
        // The card tap switches off the collection at index 0 of app.rules, which is Alpha.
        assertFalse(((RuleCollection) app.rules.get(0)).getProfileActivity());
        assertEquals(0xff666666, iconColor(list, 0));

        // card menu: Beta up
        pickCardMenu(list, 1, 2);
        // Card 1 moved up, so Beta is now first in both the list and app.rules.
        assertEquals(Arrays.asList("Beta", "Alpha " + app.getString(R.string.profile_previous)), names(list));

        // card menu: edit Alpha, rename it and save
        pickCardMenu(list, 1, 0);
        // Editing starts the collection editor for a result; backing out after a change asks
        // whether to save, and yes returns the renamed collection.
        ActivityRuleCollection editor = follow(main, ActivityRuleCollection.class);
        EditText name = editor.findViewById(R.id.rule_name);
        assertEquals("Alpha", name.getText().toString());
        name.setText("Alpha 2");
        editor.onBackPressed();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        returnTo(main, editor);
        // After the move Alpha is at index 1 of app.rules, so the new name is read there.
        assertEquals("Alpha 2", ((RuleCollection) app.rules.get(1)).name);

        // card menu: Beta down, then delete Beta after asking
        pickCardMenu(list, 0, 3);
        // Moving card 0, Beta, down puts it back at index 1; the delete that follows asks first,
        // so the count stays 2 until yes is pressed.
        assertEquals("Beta", ((RuleCollection) app.rules.get(1)).name);
        pickCardMenu(list, 1, 1);
        assertEquals(2, app.rules.size());
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(1, app.rules.size());
        assertEquals(Arrays.asList("Alpha 2 " + app.getString(R.string.profile_previous)), names(list));

        // the screen is rebuilt (rotation) while the card menu is open: its delete still works
        app.addRule(collection("Gamma", -1, -1));
        mainController.pause().resume();
        // Card 1 is Gamma; the helper answers its delete across the rebuild and returns the
        // activity that main is reassigned to for the remaining steps.
        main = answerMenuAfterRebuild(mainController, rows(list).get(1).findViewById(R.id.rule_overflow), 1);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(1, app.rules.size());

        // leaving the app saves: everything comes back
        mainController.pause().stop();
        // Only what was saved when the activity stopped is loaded, since reload clears app.rules
        // first.
        reload();
        RuleCollection kept = (RuleCollection) app.rules.get(0);
        assertEquals(1, app.rules.size());
        assertEquals("Alpha 2", kept.name);
        assertEquals(home, kept.profileId);
        assertEquals(-2, kept.afterProfileId);
        // The inactive state set by the card tap is saved and loaded too.
        assertFalse(kept.getProfileActivity());
    }

    @Test
    public void newCollectionWithRulesIsEditedListedAndSaved() {
        RulesFragment tab = openRulesTab();
        // The add action is sent to the tab fragment directly and starts the collection editor for
        // a result.
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ActivityRuleCollection editor = follow(main, ActivityRuleCollection.class);

        ((EditText) editor.findViewById(R.id.rule_name)).setText("Office");
        // Profile choices are made through context menus by entry title; the previous-profile
        // choice is the one that later loads as afterProfileId -2.
        pickContextMenu(editor.findViewById(R.id.rule_profile), "At home");
        pickContextMenu(editor.findViewById(R.id.rule_profile_after), app.getString(R.string.rule_profile_previous));
        // Delays 5 and 10 go into the number fields, toast is unchecked and exclusive checked;
        // enter clicks a check box only when its state differs.
        enter(editor, R.id.rule_delay_start, 5, R.id.rule_delay_end, 10, R.id.rule_toast, false, R.id.rule_exclusive, true);

        // add a screen rule (off) and an AC rule, through the type list and their editors
        addRule(editor, 10, ActivityRuleScreen.class, R.id.rule_screen_off, null);
        addRule(editor, 7, ActivityRuleAcAdapter.class);
        ListView ruleList = editor.findViewById(R.id.rule_list);
        assertEquals(2, ruleList.getAdapter().getCount());
        // The second text of row 0 is the screen rule's description, which reads as the off
        // choice.
        assertEquals(app.getString(R.string.rule_screen_off_radio), rowTexts(ruleList, 0).get(1));

        // edit the AC rule by tapping it
        ruleList.performItemClick(null, 1, 1);
        ActivityRuleAcAdapter ac = follow(editor, ActivityRuleAcAdapter.class);
        enter(ac, R.id.rule_ac_out, null);
        ac.onBackPressed();
        returnTo(editor, ac);
        assertEquals(1, ((RuleAcAdapter) ruleList.getAdapter().getItem(1)).mode);

        // delete the screen rule through its menu
        layout(editor);
        // The whole window must be laid out before row 0 exists as a child; its setup button opens
        // a menu dialog whose delete entry removes the screen rule.
        ruleList.getChildAt(0).findViewById(R.id.rule_list_setup).performClick();
        pickFromMenuDialog(app.getString(R.string.rule_collection_contextmenu_delete));
        assertEquals(1, ruleList.getAdapter().getCount());

        // back asks to save
        editor.onBackPressed();
        // Yes in the save dialog finishes the editor with the collection as its result.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        returnTo(main, editor);
        RecyclerView list = tab.getView().findViewById(R.id.rule_list);
        // The saved collection shows the previous-profile label and the chosen profile's name on
        // its card.
        assertEquals(Arrays.asList("Office " + app.getString(R.string.profile_previous)), names(list));
        assertEquals("At home", infoText(list, 0));

        mainController.pause().stop();
        reload();
        RuleCollection kept = (RuleCollection) app.rules.get(0);
        assertEquals("Office", kept.name);
        assertEquals(app.profiles.get(0).index, kept.profileId);
        assertEquals(-2, kept.afterProfileId);
        assertEquals(5, kept.delayMinutes);
        assertEquals(10, kept.delayEndMinutes);
        assertFalse(kept.toast);
        assertTrue(kept.exclusive);
        // Only the AC rule remains, keeping the out mode, 1, chosen earlier.
        assertEquals(1, kept.rules.size());
        assertEquals(1, ((RuleAcAdapter) kept.rules.get(0)).mode);
    }

    @Test
    public void collectionEditorRefusesEleventhRuleAndEmptyName() {
        RuleCollection full = new RuleCollection();
        // The collection is filled to MAX_ITEMS and passed through the intent, so the editor opens
        // already full.
        for (int i = 0; i < RuleCollection.MAX_ITEMS; i++) full.addRule(new RuleBootCompleted());
        Intent intent = new Intent(app, ActivityRuleCollection.class).putExtra(RuleCollection.KEYWORD, full);
        ActivityRuleCollection editor = Robolectric.buildActivity(ActivityRuleCollection.class, intent).setup().get();

        // Both ways of adding are refused: the button shows the too-many toast and the menu action
        // starts no activity.
        editor.findViewById(R.id.rule_add).performClick();
        assertEquals(app.getString(R.string.error_too_much_rules), ShadowToast.getTextOfLatestToast());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        // A change is made so back asks to save; saving with an empty name is refused with a toast
        // and the editor stays open.
        enter(editor, R.id.rule_exclusive, true);
        editor.onBackPressed();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.error_rulename), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void fourthCollectionIsRefusedByTheFreeLicence() {
        RulesFragment tab = openRulesTab();
        // Three collections already exist; a fourth, D, saved through the editor must be refused
        // with the free-licence toast, leaving A, B, C listed.
        for (String n : new String[] {"A", "B", "C"}) app.addRule(collection(n, -1, -1));
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ActivityRuleCollection editor = follow(main, ActivityRuleCollection.class);
        ((EditText) editor.findViewById(R.id.rule_name)).setText("D");
        editor.onBackPressed();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        returnTo(main, editor);

        assertEquals(app.getString(R.string.freeware_limit_rules), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("A", "B", "C"), names(tab.getView().<RecyclerView>findViewById(R.id.rule_list)));
    }

    @Test
    public void eachRuleEditorShowsItsRuleAndReturnsTheEditedOne() throws Exception {
        // The cell rule in RULES points at placeId 0, so a place is added before its editor opens.
        app.addPlace(new Place("Office"));
        // A plain host activity starts each editor for a result, so follow can read what it
        // started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < RULES.length; i++) {
            Rule given = rule(i);
            // Editor classes are found by name: Activity plus the rule's simple name in the
            // package of ActivityRuleAcAdapter, so RuleWifi maps to ActivityRuleWifi.
            Class<?> editorClass = Class.forName(ActivityRuleAcAdapter.class.getPackage().getName()
                    + ".Activity" + given.getClass().getSimpleName());

            // unchanged: what it was given comes back
            Activity editor = openEditor(host, given, editorClass);
            editor.onBackPressed();
            // Backing out untouched must return an equal rule and pass back the index 4 given to
            // openEditor as RULE_INDEX.
            assertEquals(state(given), state(result(editor)));
            assertEquals(4, shadowOf(editor).getResultIntent().getIntExtra("RULE_INDEX", -1));

            // edited as the user does
            editor = openEditor(host, given, editorClass);
            // The same editor is opened again and EDITS[i][0] is entered the way a user would.
            enter(editor, EDITS[i][0]);
            editor.onBackPressed();
            // The expected rule is a fresh RULES copy with EDITS[i][1] laid over it. For the time
            // rule, unchecking Monday and checking Sunday turn weekDays {false, true, …} into
            // {true, false, …}, so index 0 is Sunday and index 1 Monday.
            assertEquals(state(set(rule(i), EDITS[i][1])), state(result(editor)));
        }
    }

    @Test
    public void batteryEditorRefusesMaximumBelowMinimum() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Activity editor = openEditor(host, new RuleBattery(), ActivityRuleBattery.class);
        // A minimum of 60 above a maximum of 40 must keep the editor open with the range toast,
        // and the result code must stay RESULT_CANCELED.
        enter(editor, R.id.rule_batt_min, 60, R.id.rule_batt_max, 40);
        editor.onBackPressed();
        assertEquals(app.getString(R.string.rule_battery_range_error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void collectionsWithEveryRuleTypeComeBackAfterSaveAndLoad() throws Exception {
        // Morning targets profile 0 with after id -2 and non-default values in its other setting
        // fields. activate and disable leave the two collections in different active states, which
        // state compares for collections.
        RuleCollection first = collection("Morning", 0, -2);
        first.notifySound = "content://media/internal/audio/media/7";
        first.delayMinutes = 5;
        first.delayEndMinutes = 10;
        first.toast = false;
        first.exclusive = true;
        first.previousProfileId = 3;
        first.activate(app, true, false, false, false);
        RuleCollection second = collection("Night", 1, -3);
        second.disable(app);
        // Rules 0 to 8 go into Morning and 9 to 17 into Night, so each collection carries nine
        // rule types and all eighteen are saved.
        for (int i = 0; i < RULES.length; i++) (i < 9 ? first : second).addRule(rule(i));
        app.addRule(first);
        app.addRule(second);
        // Text states taken before saving are compared with those after loading, so a setting
        // field that is not saved or not loaded shows up as a difference.
        List<String> before = states(app.rules);

        app.saveConfiguration();
        reload();

        assertEquals(before, states(app.rules));
    }

    // ---------------------------------------------------------------------------------------------

    private RulesFragment openRulesTab() {
        // The Rules page is tab 1; the first attached RulesFragment is returned, otherwise an
        // AssertionError is thrown.
        mainController = Robolectric.buildActivity(ActivityActionbarTabsPager.class).setup();
        main = mainController.get();
        main.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RulesFragment) return (RulesFragment) f;
        }
        throw new AssertionError("no Rules page");
    }

    private static RuleCollection collection(String name, int profile, int after) {
        RuleCollection c = new RuleCollection();
        c.name = name;
        c.profileId = profile;
        c.afterProfileId = after;
        return c;
    }

    private void reload() {
        // Clearing first means afterwards app.rules holds only what loadConfiguration reads, not
        // what the test left there.
        app.rules.clear();
        app.loadConfiguration();
    }

    /** Answers yes in the dialog shown. */
    private static void confirm(android.app.Dialog dialog) {
        // The dialog may be a framework or a support-library AlertDialog; each class has its own
        // getButton, so the right cast is chosen before the positive button is clicked.
        View yes = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        idle();
    }


    /** Builds the activity the caller started for a result, as the system does. */
    private static <T extends Activity> T follow(Activity caller, Class<T> cls) {
        // Takes the next recorded start-for-result, checks it targets cls and builds that activity
        // from the same intent so its extras arrive as sent.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    private static void returnTo(Activity caller, Activity child) {
        // The child must have finished; its own intent is passed as the request so the shadow can
        // match it to the pending request and deliver code and data.
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Opens a card's menu (overflow) and picks entry: 0 edit, 1 delete, 2 up, 3 down. */
    private void pickCardMenu(RecyclerView list, int card, int entry) {
        // The overflow opens ActivityPopup for a result; the entry clicked there is handed back to
        // main.
        rows(list).get(card).findViewById(R.id.rule_overflow).performClick();
        ActivityPopup popup = follow(main, ActivityPopup.class);
        ListView entries = popup.findViewById(R.id.popup_list);
        entries.performItemClick(null, entry, entry);
        returnTo(main, popup);
    }

    private void addRule(ActivityRuleCollection editor, int type, Class<? extends Activity> editorClass, Object... edits) {
        // Goes through the type list, which must offer 18 types, returns the chosen row, then
        // follows the rule editor the collection editor opens next, enters edits and backs out to
        // return the rule.
        editor.findViewById(R.id.rule_add).performClick();
        ActivityRuleSelection selection = follow(editor, ActivityRuleSelection.class);
        RecyclerView types = selection.findViewById(R.id.rule_list);
        assertEquals(18, types.getAdapter().getItemCount());
        rows(types).get(type).performClick();
        returnTo(editor, selection);
        Activity ruleEditor = follow(editor, editorClass);
        enter(ruleEditor, edits);
        ruleEditor.onBackPressed();
        returnTo(editor, ruleEditor);
    }

    private static Activity openEditor(Activity host, Rule rule, Class<?> editorClass) {
        // The last argument comes back as RULE_INDEX, which the editor test checks as 4.
        rule.openEditor(host, 1981, 4);
        return follow(host, editorClass.asSubclass(Activity.class));
    }

    private static Rule result(Activity editor) {
        // A result needs the editor finished with RESULT_OK and the rule stored under
        // Rule.keyword.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return (Rule) shadowOf(editor).getResultIntent().getSerializableExtra(Rule.keyword);
    }

    /** Does what a user does on a form: id + value pairs (text, number, time, check state; null = tap). */
    private static void enter(Activity activity, Object... edits) {
        // Values come in (view id, value) pairs, and the view's class picks the input:
        // IntegerSelection gets text in its first child, TimePicker an hour and minute pair,
        // EditText a string, CheckBox a click only on mismatch, and anything else, with value
        // null, a plain click.
        for (int i = 0; i < edits.length; i += 2) {
            View v = activity.findViewById((Integer) edits[i]);
            Object value = edits[i + 1];
            if (v instanceof IntegerSelection) {
                ((EditText) ((ViewGroup) v).getChildAt(0)).setText(String.valueOf(value));
            } else if (v instanceof TimePicker) {
                ((TimePicker) v).setHour(((int[]) value)[0]);
                ((TimePicker) v).setMinute(((int[]) value)[1]);
            } else if (v instanceof EditText) {
                ((EditText) v).setText((String) value);
            } else if (v instanceof CheckBox) {
                // Clicking only on a mismatch means asking for true on a box that is already
                // checked leaves it checked.
                if (((CheckBox) v).isChecked() != (Boolean) value) v.performClick();
            } else {
                v.performClick();
            }
        }
        idle();
    }

    /** Taps a view that opens a context menu and picks the entry with this title. */
    private static void pickContextMenu(View anchor, String title) {
        anchor.performClick();
        pickFromMenuDialog(title);
    }

    private static void pickFromMenuDialog(String title) {
        // Finds the first item in the latest AlertDialog's list whose MenuItem title equals title,
        // clicks it, and fails if none matches.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Lays out the whole window at 480 by 4000 pixels so lists inside the activity create
        // their row views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    private static List<View> rows(RecyclerView list) {
        // Uses 8000 pixels of height, twice the protocol helper's, so every card and type row fits
        // and becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Card names, each followed by its after-profile label while shown. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            TextView after = row.findViewById(R.id.rule_info_2);
            // The second info line is appended only while visible, which is how the
            // previous-profile label appears in the expected strings.
            names.add(((TextView) row.findViewById(R.id.rule_name)).getText()
                    + (after.getVisibility() == View.VISIBLE ? " " + after.getText() : ""));
        }
        return names;
    }

    private static String infoText(RecyclerView list, int card) {
        return ((TextView) rows(list).get(card).findViewById(R.id.rule_info)).getText().toString();
    }

    private static int iconColor(RecyclerView list, int card) {
        int[] colors = ((GradientDrawable) rows(list).get(card).findViewById(R.id.rule_icon).getBackground()).getColors();
        // Index 1 of the gradient colours is the base colour that tracks the collection's state.
        return colors[1];
    }

    private static List<String> rowTexts(ListView list, int row) {
        // The row view is built straight from the adapter, so no layout is needed.
        View v = list.getAdapter().getView(row, null, list);
        return Arrays.asList(((TextView) v.findViewById(R.id.rule_name)).getText().toString(),
                ((TextView) v.findViewById(R.id.rule_info)).getText().toString());
    }

    private static Rule rule(int i) throws Exception {
        Object[] row = RULES[i];
        // A new instance of the RULES template's class gets the listed values, so tests never
        // share one rule object.
        return set((Rule) row[0].getClass().newInstance(), Arrays.copyOfRange(row, 1, row.length));
    }

    private static Rule set(Rule rule, Object... fields) throws Exception {
        for (int i = 0; i < fields.length; i += 2) {
            Field f = rule.getClass().getField((String) fields[i]);
            // Boolean arrays are cloned so a rule's weekDays never points into the shared RULES or
            // EDITS arrays.
            f.set(rule, fields[i + 1] instanceof boolean[] ? ((boolean[]) fields[i + 1]).clone() : fields[i + 1]);
        }
        return rule;
    }

    /** Fields that are run-time state, not settings. */
    private static final List<String> RUNTIME = Arrays.asList("wasMatched", "secondsUntilStart", "secondsUntilStop",
            "stopIsNext", "placeInverted", "rules", "previousProfile", "fired", "delayed", "delayedEnd");

    /** A rule's or collection's settings as text; for collections followed by their rules. */
    private static String state(Object o) {
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName());
        try {
            // Walks from the object's class up to Object and appends name=value for each
            // non-static field not in RUNTIME; a rule's active field is skipped but a collection's
            // is kept.
            for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || RUNTIME.contains(f.getName())
                            || (f.getName().equals("active") && o instanceof Rule)) continue;
                    // setAccessible lets private fields take part in the comparison.
                    f.setAccessible(true);
                    Object v = f.get(o);
                    sb.append(' ').append(f.getName()).append('=')
                            .append(v instanceof boolean[] ? Arrays.toString((boolean[]) v) : v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        if (o instanceof RuleCollection) {
            // The rules field is left out through RUNTIME, but each contained rule is appended on
            // its own indented line, so the rules still compare in order.
            for (Object r : ((RuleCollection) o).rules) sb.append("\n  ").append(state(r));
        }
        return sb.toString();
    }

    private static List<String> states(List<?> list) {
        List<String> states = new ArrayList<>();
        for (Object o : list) states.add(state(o));
        return states;
    }
}
