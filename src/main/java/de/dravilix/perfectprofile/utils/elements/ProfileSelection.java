package de.dravilix.perfectprofile.utils.elements;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.utils.ThemeUtils;

/**
 * Compound view showing one profile with its name and its colour and icon, the profile twin of
 * PlaceSelection. The ids -1 (none), -2 (previous state) and -3 (previous profile) are kept as
 * given and shown with their names in grey.
 */
public class ProfileSelection extends LinearLayout {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = ProfileSelection.class.getSimpleName();


	// Datenhaltung
	public int profileId = -1;

	// Darstellung
	private View rootView = null;
	private TextView nameView = null;
	private ImageView iconView = null;

	// globale Daten
	private GlobalData globalData = null;


	public ProfileSelection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}


	public ProfileSelection(Context context) {
		super(context);
		initViews(context);
	}


	public ProfileSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}


	/**
	 * Does nothing until initViews has set globalData, which never happens in edit mode, or when
	 * no profile exists for an id of 0 or more.
	 */
	public void setProfile(int id, Context context) {
		if (globalData != null) {
			String name;
			int color = 0xffaaaaaa;
			int iconRes = 0;
			switch (id) {
				case -1:
					name = context.getString(R.string.rule_profile_none);
					break;
				case -2:
					name = context.getString(R.string.rule_profile_previous);
					break;
				case -3:
					name = context.getString(R.string.rule_profile_pp);
					break;
				default:
					Profile profile = globalData.getProfileById(id);
					if (profile == null)
						return;
					name = profile.name;
					color = profile.color;
					iconRes = ThemeUtils.getIconResource(profile.iconId);
					break;
			}
			profileId = id;
			nameView.setText(name);

			// Gradient from the darker shade to the colour, as on the profile tiles
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
					new int[]{ThemeUtils.getDarkerShade(color), color});
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(this.globalData.getResources().getDimension(R.dimen.corner_size_cardview_universal));
			iconView.setBackgroundDrawable(drawable);
			// 0 leaves the special ids without an icon
			iconView.setImageResource(iconRes);

			invalidate();
		}
	}



	/**
	 * Inflates the layout into this view; globalData stays null in edit mode, so setProfile is a
	 * no-op in the layout preview.
	 */
	public void initViews(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(R.layout.profile_selection, this, true);

		nameView = (TextView) rootView.findViewById(R.id.profile_selection_name);
		iconView = (ImageView) rootView.findViewById(R.id.profile_selection_icon);

		if (!isInEditMode()) {
			// Text setzen
			nameView.setText(context.getString(R.string.rule_profile_none));

			globalData = (GlobalData) context.getApplicationContext();
		}
	}


}
