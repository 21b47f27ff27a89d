/*
 * Binds action bar tabs to ViewPager pages. addTab creates a tab, attaches a TabInfo holding the
 * fragment and two resource ids, and registers this adapter as the tab's listener. The page for a
 * position is the fragment stored in that tab's TabInfo, so tab order and page order always match.
 */
package de.dravilix.perfectprofile.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

public class TabPagerAdapter extends FragmentPagerAdapter implements ActionBar.TabListener {

	private static final String TAG = TabPagerAdapter.class.getSimpleName();


	ActionBar				actionBar = null;
	ViewPager				viewPager = null;


	public TabPagerAdapter(FragmentManager fragmentManager, ActionBar actionBar, ViewPager viewPager) {

		super(fragmentManager);

		this.actionBar = actionBar;
		this.viewPager = viewPager;

	}

	/**
	 * Provide the correct fragment on behalf of the correct index (tab position).
	 */
	@Override
	public Fragment getItem(int position) {

		ActionBar.Tab			tab;
		TabInfo					info;

		// The fragment is fetched from the TabInfo attached to the tab at the same position, so no
		// separate list of fragments is needed.
		tab = actionBar.getTabAt(position);
		info = (TabInfo) tab.getTag();

		return info.fragment;

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		viewPager.setCurrentItem(tab.getPosition());
		// Sets the tab's int resource to the stored icon id; the callback below sets it back to
		// the label id.
		tab.setIcon(((TabInfo) tab.getTag()).iconResId);

	}

	/**
	 * Add a new tab to the end of the actionbar.
	 */
	public void addTab(String tag, int labelId, int iconId, Fragment fragment) {

		ActionBar.Tab tab = actionBar.newTab();
		tab.setText(tag);
		tab.setIcon(labelId);
		tab.setTag(new TabInfo(this, fragment, labelId, iconId));
		tab.setTabListener(this);
		actionBar.addTab(tab);
		// Switch the action bar to tab navigation.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Called after every added tab, so the page count from getCount() includes the new tab.
		notifyDataSetChanged();

	}

	/**
	 * The page count is taken straight from the action bar's tab count.
	 */
	@Override
	public int getCount() { return actionBar.getTabCount(); }

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		tab.setIcon(((TabInfo) tab.getTag()).textResId);
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {		
		viewPager.setCurrentItem(tab.getPosition());
		
	}

}
