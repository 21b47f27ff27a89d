/*
 * Renders each Profile for widget configuration as a row with its name, a count of enabled actions
 * and its icon on a rounded gradient built from the profile's color. Rows are inflated from the
 * given layout into a LinearLayout, reused when recycled and refilled on every call.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Context;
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

/**
 * Array adapter that displays a list of profiles to select via a widget
 *
 */

public class WidgetProfileAdapter extends ArrayAdapter implements View.OnClickListener {
	final ActivityConfigureWidget activity;
	int layoutResID;

	public WidgetProfileAdapter(ActivityConfigureWidget activity, Context context, int textViewResourceId, List profiles) {
		super(context, textViewResourceId, profiles);
		this.layoutResID = textViewResourceId;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		Profile profile = (Profile)getItem(position);

		// Only a fresh row is inflated; a recycled one already holds the child views found below.
		if (row == null) {
			row = new LinearLayout(getContext());

			LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(layoutResID, (LinearLayout)row, true);
		}

		TextView lbl_ProfileName = (TextView)row.findViewById(R.id.profile_name);
		TextView lbl_ProfileInfo = (TextView)row.findViewById(R.id.profile_info);
		ImageView prof_IconBG = (ImageView)row.findViewById(R.id.profile_list_icon);

		lbl_ProfileName.setText(profile.name);

		int numEnabled = profile.countEnabled();
		// Zero and one use their own strings. Any other count is written as a number before the
		// plural text, so 4 enabled actions gives 4 followed by a space and that text.
		if(numEnabled == 0) {
			lbl_ProfileInfo.setText(activity.getString(R.string.profile_actions_none));
		} else if(numEnabled == 1) {
			lbl_ProfileInfo.setText(activity.getString(R.string.profile_actions_one));
		} else {
			lbl_ProfileInfo.setText(Integer.toString(numEnabled) + " " + activity.getString(R.string.profile_actions));
		}

		//Gradient from a color derived from the profile color to the profile color itself
		int mainColor = profile.color;
		int secondColor = ThemeUtils.getDarkerShade(mainColor);
		// The darker shade sits at the bottom-left and the profile color at the top-right.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {secondColor , mainColor});
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(activity.getResources().getDimension(R.dimen.corner_size_cardview_universal));
		prof_IconBG.setBackgroundDrawable(gd);
		// The stored iconId goes through ThemeUtils to get the drawable resource shown over the
		// gradient.
		prof_IconBG.setImageResource(ThemeUtils.getIconResource(profile.iconId));

		return row;
	}

	@Override
	public void onClick(View v) {
	}
}
