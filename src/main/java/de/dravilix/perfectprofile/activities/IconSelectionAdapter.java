/*
 * Fills one list row per IconEntry in the icon picker, showing the entry's name and image over a
 * rounded gradient. The gradient uses the activity's current selectedColor rather than anything
 * stored in the entry, so every row previews the chosen color. The entry whose value equals the
 * activity's selectedIconId is shown in bold. Both values are read while drawing, so a change to
 * either shows only once rows are drawn again.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.List;

public class IconSelectionAdapter extends ArrayAdapter {

	final ActivityIconSelection activity;

	int layoutResId;

	/**
	 * Constructor for a new adapter object
	 *
	 * @param context Application's context.
	 * @param layoutResourceId Layout to inflate for each item.
	 * @param objects List of icon entries.
	 */
	public IconSelectionAdapter(ActivityIconSelection activity, Context context, int layoutResourceId, List objects) {
		super(context, layoutResourceId, objects);

		this.activity = activity;
		layoutResId = layoutResourceId;
	}
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		final IconEntry entry;

		entry = (IconEntry) getItem(position);

		// A new row is a LinearLayout with the item layout inflated into it, which is why a
		// recycled convertView is cast to LinearLayout.
		if(convertView == null) {
			row = new LinearLayout(getContext());

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(layoutResId, (LinearLayout) row, true);
		}
		else
			row = (LinearLayout) convertView;

		TextView list_name = (TextView) row.findViewById(R.id.iconlist_name);
		ImageView list_icon = (ImageView) row.findViewById(R.id.iconlist_icon);

		list_name.setText(entry.name);

		// Set bold if entry is selected
		if(entry.value == activity.selectedIconId) list_name.setTypeface(null, Typeface.BOLD);
		else list_name.setTypeface(null, Typeface.NORMAL);

		// Icon setup
		int color_base = activity.selectedColor;
		int color_start = ThemeUtils.getDarkerShade(color_base);
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] { color_start, color_base });
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(activity.getResources().getDimension(R.dimen.corner_size_cardview_universal));
		list_icon.setBackgroundDrawable(gd);
		list_icon.setImageResource(entry.iconRes);

		return row;
	}
}
