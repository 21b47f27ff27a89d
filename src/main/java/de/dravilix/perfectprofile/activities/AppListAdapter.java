/*
 * Builds one row per AppInfo for the app picker, inflating the given layout into a plain
 * LinearLayout and filling icon, label and package name. The label turns bold while the entry's
 * selected flag is true, so flipping that flag and refreshing the list changes how the row looks.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.utils.elements.AppInfo;

import java.util.List;

/**
 * List adapter that supports bold text if an item is "selected".
 *
 */
public class AppListAdapter extends ArrayAdapter {
	final ActivitySelectApps activity;
	int layoutResID;

	public AppListAdapter(ActivitySelectApps activity, Context context, int textViewResourceId, List apps) {
		super(context, textViewResourceId, apps);
		// The resource id passed to the superclass is also kept here, because getView inflates it
		// itself.
		this.layoutResID = textViewResourceId;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		AppInfo app = (AppInfo)getItem(position);

		// Recycled rows keep their inflated children, so only a fresh row is built and inflated.
		if (row == null) {
			row = new LinearLayout(getContext());

			LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(layoutResID, (LinearLayout)row, true);
		}

		ImageView lbl_AppIcon = (ImageView)row.findViewById(R.id.app_list_icon);
		TextView lbl_AppName = (TextView)row.findViewById(R.id.app_list_name);
		TextView lbl_PackageName = (TextView)row.findViewById(R.id.app_list_info);

		lbl_AppName.setTextColor(activity.getResources().getColor(android.R.color.primary_text_light));
		lbl_AppName.setText(app.getLabel());
		lbl_PackageName.setTextColor(activity.getResources().getColor(android.R.color.primary_text_light));
		lbl_PackageName.setText(app.getPackageName());

		// Both branches set the typeface, since a recycled row may still be bold from an earlier
		// selected item.
		if (app.selected == true) {
			lbl_AppName.setTypeface(null, Typeface.BOLD);
		} else {
			lbl_AppName.setTypeface(null);
		}

		lbl_AppIcon.setImageDrawable(app.getIcon());

		return row;
	}
}
