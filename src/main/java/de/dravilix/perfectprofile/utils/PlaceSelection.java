/*
 * Compound view that inflates a place row layout and fills it with one place's name, element count
 * and a colored marker icon, looking the place up in GlobalData. initViews runs from every
 * constructor and must finish before showPlace, because showPlace writes into the views it finds
 * and uses the GlobalData it caches. In edit mode that cache stays null, so showPlace does nothing
 * there.
 */
package de.dravilix.perfectprofile.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.locations.Place;

public class PlaceSelection extends LinearLayout {
	// DEBUG
	@SuppressWarnings("unused")
	private static final String tag = PlaceSelection.class.getSimpleName();


	// Datenhaltung
	public String placeName = "Default";
	/**
	 * Stays -1 until showPlace finds a place for the given id.
	 */
	public int placeId = -1;

	// Darstellung
	private View rootView = null;
    private LinearLayout mainLayout = null;
	private TextView nameView = null;
	private TextView infoView = null;
    private ImageView iconView = null;
	
	// globale Daten
	private GlobalData globalData = null;
	
	
	public PlaceSelection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}


	public PlaceSelection(Context context) {
		super(context);
		initViews(context);
	}


	public PlaceSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}


	/**
	 * Does nothing when GlobalData is missing or the id is unknown, which leaves the previous
	 * name, info and icon shown.
	 */
	public void showPlace(int id, Context context) {
		if (globalData != null) {
			Place place = globalData.getPlaceById(id);
			if (place != null) {
				placeId = id;
				// For id -1 the localized no-place label is written into the Place object itself,
				// so the shared Place keeps that name afterwards.
				if (placeId == -1) {
					place.name = context.getString(R.string.placeselection_none);
				}
				placeName = place.name;
				nameView.setText(placeName);
                
                int elementCount = place.elements.size();
                // Exactly one element uses the singular string. Zero or more use the count plus
                // the plural text, so 3 gives "3 " followed by the plural label.
                if (elementCount == 1) {
                    infoView.setText(context.getString(R.string.placeselection_properties_single));
                } else {
                    infoView.setText(Integer.toString(elementCount) + " " + context.getString(R.string.placeselection_properties));
                }

                // Farbe für iconView setzen
                // grün, wenn der aktuelle Ort (State) ein Element des Orts ist
                int markerColor = Color.GRAY;
                int imageId = R.drawable.item_location;
                // Recording takes precedence: an active place is red with the record icon even if
                // it also matches the current location. Otherwise a match is green and everything
                // else stays gray.
                if (place.active) {
                    markerColor = 0xffd70005;
                    imageId = R.drawable.item_location_record;
                } else if (place.matchesCurrent(this.getContext())) {
                    markerColor = 0xff22f622;
                }
                // The gradient runs from bottom-left to top-right, from this darker shade to the
                // marker color.
                int gradColor = ThemeUtils.getDarkerShade(markerColor);

                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{gradColor, markerColor});
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(this.globalData.getResources().getDimension(R.dimen.corner_size_cardview_universal));
                iconView.setBackgroundDrawable(drawable);
                iconView.setImageResource(imageId);

				invalidate();
			}
		}
	}


	
	/**
	 * Inflating with attachToRoot set to true returns this layout itself as rootView, so the child
	 * views are looked up inside it.
	 */
	public void initViews(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(R.layout.place_selection, this, true);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.place_selection_main);
		nameView = (TextView) rootView.findViewById(R.id.place_name);
		infoView = (TextView) rootView.findViewById(R.id.place_info);
        iconView = (ImageView) rootView.findViewById(R.id.place_list_icon);
		
		// The layout editor preview has no GlobalData application, so the cast and the text setup
		// are skipped there.
		if (!isInEditMode()) {
			// Text setzen
			nameView.setText(context.getString(R.string.placeselection_none));
			infoView.setText("");

			globalData = (GlobalData) context.getApplicationContext();
		}
	}

	
}
