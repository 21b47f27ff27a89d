/*
 * Binds action bar tabs to ViewPager pages. addTab creates a tab, attaches a TabInfo holding the
 * fragment and two resource ids, and registers this adapter as the tab's listener. The page for a
 * position is the fragment stored in that tab's TabInfo, so tab order and page order always match.
 */
package de.dravilix.perfectprofile.fragments;

import android.support.v4.app.aa;
import android.support.v4.app.ac;
import android.support.v4.app.l;
import android.support.v4.app.t;
import android.support.v4.view.ViewPager;

public class TabPagerAdapter extends aa implements android.support.v7.a.e {

	private static final String TAG = TabPagerAdapter.class.getSimpleName();


	android.support.v7.a.a	actionBar = null;
	ViewPager				viewPager = null;


	public TabPagerAdapter(t fragmentManager, android.support.v7.a.a actionBar, ViewPager viewPager) {

		super(fragmentManager);

		this.actionBar = actionBar;
		this.viewPager = viewPager;

	}

	/**
	 * Provide the correct fragment on behalf of the correct index (tab position).
	 */
	@Override
	public l a(int position) {

		android.support.v7.a.d	tab;
		TabInfo					info;

		// The fragment is fetched from the TabInfo attached to the tab at the same position, so no
		// separate list of fragments is needed.
		tab = actionBar.d(position);
		info = (TabInfo) tab.e();

		return info.fragment;

	}

	@Override
	public void a(android.support.v7.a.d tab, ac ft) {

		viewPager.setCurrentItem(tab.a());
		// Sets the tab's int resource to the stored icon id; the callback below sets it back to
		// the label id.
		tab.a(((TabInfo) tab.e()).iconResId);

	}

	/**
	 * Add a new tab to the end of the actionbar.
	 */
	public void addTab(String tag, int labelId, int iconId, l fragment) {

		android.support.v7.a.d tab = actionBar.c();
		tab.a(tag);
		tab.a(labelId);
		tab.a(new TabInfo(this, fragment, labelId, iconId));
		tab.a(this);
		actionBar.a(tab);
		// Switch the action bar to tab navigation.
		actionBar.c(2);
		// Called after every added tab, so the page count from b() includes the new tab.
		c();

	}

	/**
	 * The page count is taken straight from the action bar's tab count.
	 */
	@Override
	public int b() { return actionBar.d(); }

	@Override
	public void b(android.support.v7.a.d tab, ac ft) {
		tab.a(((TabInfo) tab.e()).textResId);
		
	}

	@Override
	public void c(android.support.v7.a.d tab, ac ft) {		
		viewPager.setCurrentItem(tab.a());
		
	}

}
