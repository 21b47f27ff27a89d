/*
 * The main screen: five action-bar tabs (profiles, rules, locations, protocol, more), each paging a
 * fragment in a ViewPager through TabPagerAdapter. Selecting a tab moves the pager (the adapter is
 * the tabs' listener); swiping the pager selects the matching tab. The settings screen, opened by
 * the fragments through GlobalData.openSettings for request 999, returns its result here.
 */
package billing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.fragments.LocationsFragment;
import de.dravilix.perfectprofile.fragments.MoreFragment;
import de.dravilix.perfectprofile.fragments.ProfileFragment;
import de.dravilix.perfectprofile.fragments.ProtocolFragment;
import de.dravilix.perfectprofile.fragments.RulesFragment;
import de.dravilix.perfectprofile.fragments.TabPagerAdapter;
import de.dravilix.perfectprofile.global.AppSettings;
import de.dravilix.perfectprofile.global.GlobalData;

public class ActivityActionbarTabsPager extends android.support.v7.app.AppCompatActivity {

    private ViewPager viewPager = null;
    private TabPagerAdapter tabPagerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionbar_tabs_pager);

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getSupportActionBar(), viewPager);
        viewPager.setAdapter(tabPagerAdapter);

        // Each tab shows its title and the first icon; the second icon is shown while selected.
        tabPagerAdapter.addTab(getString(R.string.tab_profiles), R.drawable.tab_profiles,
                R.drawable.tab_profiles_selected, new ProfileFragment());
        tabPagerAdapter.addTab(getString(R.string.tab_rules), R.drawable.tab_rules,
                R.drawable.tab_rules_selected, new RulesFragment());
        tabPagerAdapter.addTab(getString(R.string.tab_locations), R.drawable.tab_locations,
                R.drawable.tab_locations_selected, new LocationsFragment());
        tabPagerAdapter.addTab(getString(R.string.tab_protocol), R.drawable.tab_protocol,
                R.drawable.tab_protocol_selected, new ProtocolFragment());
        tabPagerAdapter.addTab(getString(R.string.tab_more), R.drawable.tab_more,
                R.drawable.tab_more_selected, new MoreFragment());

        // A swipe to another page selects its tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of requests started by the fragments go on to them.
        super.onActivityResult(requestCode, resultCode, data);

        // Settings edited in ActivitySettings (GlobalData.openSettings)
        if ((requestCode == 999) && (resultCode == RESULT_OK) && (data != null)) {
            GlobalData globalData = (GlobalData) getApplicationContext();
            globalData.settings = (AppSettings) data.getSerializableExtra("settings");
            globalData.saveConfiguration();
        }
    }
}
