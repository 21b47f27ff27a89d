/*
 * Builds a screen of extra actions: an upgrade button that goes away for premium users, a +1
 * button, buttons for the Google Play listing, a Google+ community and the about screen, and
 * action-bar items for settings and power. The view-creation method looks up each button and
 * routes clicks to onClick, which dispatches by view id. onResume() initializes the +1 button and checks
 * the upgrade button again. onStop() marks the shared GlobalData as changed and saves its settings.
 */
package de.dravilix.perfectprofile.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.LinearLayout;

import billing.activities.ActivityAbout;

import com.google.android.gms.plus.PlusOneButton;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;

public class MoreFragment extends android.support.v4.app.Fragment
        implements View.OnClickListener {

    private final static String TAG = MoreFragment.class.getSimpleName();

    /**
     * Assigned from the application context during view creation; every other method depends on it
     * being set first.
     */
    private GlobalData    app           = null;
    private LinearLayout  rootView      = null;
    private Button        upgradeButton = null;
    private MenuItem      powerItem     = null;
    private PlusOneButton plusOneButton = null;
    private Button        playButton    = null;
    private Button        googleButton  = null;
    private Button        aboutButton   = null;


    /**
     * Shows app.settings.active in the given item's title and icon; called on menu preparation
     * and right after a toggle.
     */
    private void updatePowerItem(MenuItem item) {

        if (app.settings.active) {
            item.setTitle(de.dravilix.perfectprofile.R.string.menu_power_is_on);
            item.setIcon(de.dravilix.perfectprofile.R.drawable.actionbar_enable);
        } else {
            item.setTitle(de.dravilix.perfectprofile.R.string.menu_power_is_off);
            item.setIcon(de.dravilix.perfectprofile.R.drawable.actionbar_disable);
        }
    }

    /**
     * Called at view creation and again in onResume(); the premium check comes first, so non-premium
     * users always keep the button, and setting the field to null makes repeat calls no-ops.
     */
    public void removeUpgradeButton() {

        if ( !app.licence.isActivated() ) return; // only premium users lose the upgrade button

        if ( upgradeButton == null ) return;

        // remove upgrade button for premium users
        ViewManager vg = (ViewManager) upgradeButton.getParent();
        vg.removeView(upgradeButton);
        upgradeButton = null;
    }



    // creates the view of this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_more, container, false);

        app = (GlobalData) getActivity().getApplicationContext();

        upgradeButton = (Button) rootView.findViewById(R.id.button_upgrade);
        upgradeButton.setOnClickListener(this);


        // Gets no click listener here; it is set up later in onResume().
        plusOneButton = (PlusOneButton) rootView.findViewById(R.id.frag_more_plus_one_button);

        playButton    = (Button) rootView.findViewById(R.id.frag_more_play_button);
        playButton.setOnClickListener(this);

        googleButton = (Button) rootView.findViewById(R.id.frag_more_google_button);
        googleButton.setOnClickListener(this);

        aboutButton = (Button) rootView.findViewById(R.id.frag_more_about_button);
        aboutButton.setOnClickListener(this);

        // the fragment has its own options menu
        setHasOptionsMenu(true);

        // Needs upgradeButton assigned above, or it returns at the null check.
        removeUpgradeButton();

        return rootView;
    }




    // this is called before the options menu is initially shown
    // and whenever invalidateOptionsMenu() was called
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Stored so the power handler can update the same item later.
        powerItem = menu.findItem(de.dravilix.perfectprofile.R.id.action_power);
        updatePowerItem(powerItem);
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu
        inflater.inflate(R.menu.actionbar_fragment_more, menu);

        // always show the items in the action bar
        for (int i = 0, n = menu.size(); i < n; i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_settings:
                // Open Settings Activity
                app.openSettings(getActivity());
                break;
            case R.id.action_power: {

                app.togglePower();
                // Relies on powerItem having been stored by the menu-preparation method.
                updatePowerItem(powerItem);
                break;
            }
            default:
                break;
        }

        // Every item, handled or not, also goes to super.
        return super.onOptionsItemSelected(item);
    }




    /*
    / Fragment lifecycle
    */
    @Override
    public void onResume( ) {
        super.onResume( );

        // Initialized on each call; plusOneButton is non-null here only because view creation
        // found it first.
        plusOneButton.initialize("https://market.android.com/details?id=com.example.perfectprofile", 0);

        removeUpgradeButton();
    }

    @Override
    public void onStop( ) {
        super.onStop( );

        // The shared data is marked as changed and the settings are saved on every call.
        app.settings.pendingFlag = true;
        app.saveConfiguration();
    }


    /*
    / Button clicks
    */
    @Override
    public void onClick( View v ) {

        switch ( v.getId() ) {

            case R.id.button_upgrade:

                app.openBilling( getActivity() );
                break;

            // Google Play button
            case R.id.frag_more_play_button: {

                // Built from this app's own package name, so the store opens the app's own
                // listing.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Gives the store screen its own task rather than stacking it on this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);

                    // Set only if startActivity(intent) returned without throwing; any exception skips the
                    // flag and is ignored, so the click then does nothing.
                    app.settings.ratingDone = true;
                    app.saveConfiguration();
                }
                catch (Exception e) {
                    // Google Play could not be opened
                }
                break;
            }

            // G+ button
            case R.id.frag_more_google_button: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/COMMUNITY_ID"));
                // Limits the intent to the Google+ app; resolveActivity returns null when no
                // activity there matches, and then nothing is started.
                intent.setPackage("com.google.android.apps.plus");

                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            }

            // about button
            case R.id.frag_more_about_button: {
                startActivity(new Intent(getActivity(), ActivityAbout.class));
                break;
            }

            default:
                break;
        }

    }


}
