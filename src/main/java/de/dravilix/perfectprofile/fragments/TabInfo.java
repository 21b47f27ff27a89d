/*
 * Holds the data attached to each tab by TabPagerAdapter.addTab: the page fragment, a label
 * resource id and an icon resource id.
 */
package de.dravilix.perfectprofile.fragments;

import android.support.v4.app.Fragment;

class TabInfo {
	
    public Fragment	fragment = null;
    public int			textResId = 0;
    public int			iconResId = 0;

    public TabInfo(TabPagerAdapter owner, Fragment fragment, int labelId, int iconId) {
    	this.fragment = fragment;
    	this.textResId = labelId;
    	this.iconResId = iconId;
    }
}
