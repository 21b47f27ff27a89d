/*
 * Fills one list row per profile for the multiple-profile widget configuration screen. Each row
 * gets the profile's name, a count of its enabled actions, a typeface that marks reserved
 * profiles, and an icon drawn over a rounded gradient in the profile's color. Rows are recycled
 * through convertView, and every field is rewritten on each call, so a reused row never keeps
 * another profile's text, typeface or background. Strings and the corner radius come from the
 * owning activity.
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
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.List;

public class ConfigureMultipleProfileAdapter extends ArrayAdapter implements View.OnClickListener {

	/**
	 * Activity that supplies the strings and the gdata resources for each row.
	 */
	final ActivityConfigureWidgetMultiple activity;

	int layoutResId;

	/**
	 * Constructor for a new adapter object
	 *
	 * @param context Application's context.
	 * @param layoutResourceId Layout to inflate for each item.
	 * @param objects List of profiles.
	 */
	public ConfigureMultipleProfileAdapter(ActivityConfigureWidgetMultiple activity, Context context, int layoutResourceId, List objects) {
		super(context, layoutResourceId, objects);

		this.activity = activity;
		layoutResId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		final Profile profile;

		profile = (Profile) getItem(position);

		// A new row is a LinearLayout with the item layout inflated into it (attachToRoot true),
		// which is why a recycled convertView can be cast back to LinearLayout.
		if(convertView == null) {
			row = new LinearLayout(getContext());

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(layoutResId, (LinearLayout) row, true);
		}
		else
			row = (LinearLayout) convertView;

		TextView list_name = (TextView) row.findViewById(R.id.profile_name);
		TextView list_info = (TextView) row.findViewById(R.id.profile_info);
		ImageView list_icon = (ImageView) row.findViewById(R.id.profile_list_icon);

		// Set profile's name
		list_name.setText(profile.name);

		// Set profile's information
		int actions = profile.countEnabled();
		// Example: 0 enabled actions shows the "none" string, 1 shows the singular string, and 3
		// shows "3 " followed by the plural string.
		if(actions == 0) list_info.setText(activity.getString(R.string.profile_actions_none));
		else if(actions == 1) list_info.setText(activity.getString(R.string.profile_actions_one));
		else list_info.setText(Integer.toString(actions) + " " + activity.getString(R.string.profile_actions));

		// Bold italic marks reserved profiles; all others are plain bold.
		if(profile.reserved) list_name.setTypeface(null, Typeface.BOLD_ITALIC);
		else list_name.setTypeface(null, Typeface.BOLD);

		// Set profile's icon
		int color_base = profile.color;
		int color_start = ThemeUtils.getDarkerShade(color_base);
		// Bottom-left to top-right gradient that runs from a darker shade of the profile color to
		// the color itself.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] { color_start, color_base });
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(activity.gdata.getResources().getDimension(R.dimen.corner_size_cardview_universal));
		list_icon.setBackgroundDrawable(gd);

		list_icon.setImageResource(ThemeUtils.getIconResource(profile.iconId));

		return row;
	}

	@Override
	public void onClick(View v) {}

}
