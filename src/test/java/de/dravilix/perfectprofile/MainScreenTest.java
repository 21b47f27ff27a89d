/*
 * Starts the tabbed main screen before each test and checks three areas: the action-bar tabs and
 * view pager stay in step, the More page's upgrade and about buttons work, and a page's action
 * menu leads to a settings screen whose result is stored. Fragments are read through the pager
 * adapter's getItem, and morePage selects tab 4 first so that page has a view. Child screens are
 * built from the intents the main screen recorded, and their results are passed back through the
 * shadow.
 */
package de.dravilix.perfectprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import billing.activities.ActivityAbout;
import billing.activities.ActivityActionbarTabsPager;
import billing.activities.ActivityBilling;

import de.dravilix.perfectprofile.activities.ActivitySettings;
import de.dravilix.perfectprofile.fragments.LocationsFragment;
import de.dravilix.perfectprofile.fragments.MoreFragment;
import de.dravilix.perfectprofile.global.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen: tabs and pager, the More page's buttons and a page's options menu. */
public class MainScreenTest extends AppTest {

    /**
     * Kept so a test can pause and resume the screen around a delivered result.
     */
    private ActivityController<ActivityActionbarTabsPager> controller;
    private ActivityActionbarTabsPager main;
    private ActionBar bar;
    private ViewPager pager;

    @Before
    public void startMain() {
        controller = Robolectric.buildActivity(ActivityActionbarTabsPager.class).setup();
        main = controller.get();
        bar = main.getSupportActionBar();
        pager = main.findViewById(R.id.pager);
        idle();
    }


    private Fragment page(int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /**
     * Selecting tab 4 makes the pager show the More page, which is checked to be a MoreFragment
     * before its view is returned.
     */
    private View morePage() {
        bar.getTabAt(4).select();
        idle();
        assertTrue(page(4) instanceof MoreFragment);
        return page(4).getView();
    }

    /**
     * Drawables loaded from the same resource share one constant state, so this compares which
     * resource an icon came from without drawing it.
     */
    private boolean iconIs(int tab, int drawableId) {
        return bar.getTabAt(tab).getIcon().getConstantState()
                == ContextCompat.getDrawable(main, drawableId).getConstantState();
    }

    @Test
    public void selectingTabShowsItsPageAndSwipingSelectsItsTab() {
        // At start tab 0 is selected and shows its selected icon.
        assertTrue(iconIs(0, R.drawable.tab_profiles_selected));

        // Selecting a tab moves the pager and swaps that tab to its selected icon while the old
        // tab gets its plain icon back; moving the pager in turn selects the matching tab.
        bar.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(2) instanceof LocationsFragment);
        assertNotNull(page(2).getView().findViewById(R.id.location_list));
        assertTrue(iconIs(2, R.drawable.tab_locations_selected));
        assertFalse(iconIs(2, R.drawable.tab_locations));
        assertTrue(iconIs(0, R.drawable.tab_profiles));

        pager.setCurrentItem(3);
        idle();
        assertEquals(3, bar.getSelectedNavigationIndex());
        assertTrue(iconIs(3, R.drawable.tab_protocol_selected));
        assertTrue(iconIs(2, R.drawable.tab_locations));
    }

    @Test
    public void upgradeOpensBillingAndAppStaysUnpaid() {
        View upgrade = morePage().findViewById(R.id.button_upgrade);
        upgrade.performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityBilling.class.getName(), started.intent.getComponent().getClassName());
        // The upgrade button uses request code 9999.
        assertEquals(9999, started.requestCode);

        Activity billing = Robolectric.buildActivity(ActivityBilling.class, started.intent).setup().get();
        // In this test environment the billing screen finishes at once with RESULT_CANCELED, so
        // the result below is a cancel.
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());

        // The screen is paused while the result is delivered and then resumed, as happens when a
        // child screen closes.
        controller.pause();
        shadowOf(main).receiveResult(started.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        controller.resume();
        idle();
        // After the cancel the licence stays unactivated, and the same upgrade button is still
        // shown on the More page.
        assertFalse(app.licence.isActivated());
        assertTrue(upgrade.isShown());
        assertSame(upgrade, page(4).getView().findViewById(R.id.button_upgrade));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        morePage().findViewById(R.id.frag_more_about_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAbout.class.getName(), intent.getComponent().getClassName());

        Activity about = Robolectric.buildActivity(ActivityAbout.class, intent).setup().get();
        assertEquals(app.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        String version = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        // The version line must read "Version " and dot-separated numbers, for example "Version 3"
        // or "Version 2.10.1".
        assertTrue(version, version.matches("Version \\d+(\\.\\d+)*"));
    }

    /**
     * Collects action menu item views depth-first in child order, so the list order follows their
     * places in the view tree.
     */
    private static void actionItems(View view, List<ActionMenuItemView> items) {
        if (view instanceof ActionMenuItemView) items.add((ActionMenuItemView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) actionItems(((ViewGroup) view).getChildAt(i), items);
        }
    }

    @Test
    public void pageMenuHasPowerAndSettingsWhoseResultIsSaved() {
        morePage();
        List<ActionMenuItemView> items = new ArrayList<>();
        actionItems(main.getWindow().getDecorView(), items);
        // Exactly two action items show: settings first and then power, whose title reports it as
        // on.
        assertEquals(2, items.size());
        assertEquals(R.id.action_settings, items.get(0).getItemData().getItemId());
        assertEquals(R.id.action_power, items.get(1).getItemData().getItemId());
        assertEquals(app.getString(R.string.menu_power_is_on), items.get(1).getItemData().getTitle().toString());

        items.get(0).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivitySettings.class.getName(), started.intent.getComponent().getClassName());
        // The settings item uses request code 999.
        assertEquals(999, started.requestCode);

        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, started.intent).setup().get();
        CheckBox confirm = settings.findViewById(R.id.settings_delete_confirm);
        // Delete confirmation starts checked; clicking unchecks it, and back then asks to save,
        // which the positive button confirms with RESULT_OK.
        assertTrue(confirm.isChecked());
        confirm.performClick();
        settings.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Handing the result to the main screen applies the setting. A fresh AppSettings filled by
        // loadConfiguration shows that it was also stored.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        idle();
        assertFalse(app.settings.deleteConfirmation);
        app.settings = new AppSettings(app);
        app.loadConfiguration();
        assertFalse(app.settings.deleteConfirmation);
    }
}
