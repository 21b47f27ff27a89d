/*
 * Lists the elements of the place being edited, each with a description, a type icon and a delete
 * button. Each delete button carries its row position as its tag. Clicking the button removes that
 * index from the activity's place.elements and then calls the activity's refreshView.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.locations.PlaceElement;
import de.dravilix.perfectprofile.global.rules.state.CellState;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.List;

public class LocationElementAdapter extends ArrayAdapter implements View.OnClickListener {

	final ActivityLocationSetup activity;

	int layoutResId;

	/**
	 * Constructor for a new adapter object
	 *
	 * @param context Application's context.
	 * @param layoutResourceId Layout to inflate for each item.
	 * @param objects List of location elements.
	 */
	public LocationElementAdapter(ActivityLocationSetup activity, Context context, int layoutResourceId, List objects) {
		super(context, layoutResourceId, objects);

		this.activity = activity;
		layoutResId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		final PlaceElement element;

		element = (PlaceElement) getItem(position);

		// A new row wraps the inflated layout in a LinearLayout, which is why a recycled
		// convertView is cast to LinearLayout.
		if(convertView == null) {
			row = new LinearLayout(getContext());

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(layoutResId, (LinearLayout) row, true);
		}
		else
			row = (LinearLayout) convertView;

		TextView list_name = (TextView) row.findViewById(R.id.placeelements_list_name);
		ImageView list_icon = (ImageView) row.findViewById(R.id.placeelements_list_icon);

		// Element type: 0 = cell, 1 = GPS position
		switch(element.type) {
		// For a cell element, the icon is cell_on only when ThemeUtils.matchesCell accepts a
		// CellState built from the element's cell id, network and area; otherwise it is cell_off.
		case 0:
			list_name.setText(element.describe(activity.getApplicationContext()));
			CellState cell = new CellState(element.cellId, element.cellNetwork, element.cellArea);
			if(ThemeUtils.matchesCell(activity.getApplicationContext(), cell)) list_icon.setImageResource(R.drawable.cell_on);
			else list_icon.setImageResource(R.drawable.cell_off);
			break;

		case 1:
			list_name.setText(element.describe(activity.getApplicationContext()));
			list_icon.setImageResource(R.drawable.place_gps);
			break;
		}

		LinearLayout frame = (LinearLayout) row.findViewById(R.id.placeelements_list_frame);

		list_name.setTextColor(activity.getResources().getColor(android.R.color.primary_text_light));

		ImageView list_delete = (ImageView) row.findViewById(R.id.placeelements_list_delete);
		list_delete.setOnClickListener(this);
		// The position is rewritten on every call, so a recycled row's button points at its
		// current element.
		list_delete.setTag(position);

		return row;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the row index that getView set, and it is used as an index into
		// place.elements.
		int location = Integer.parseInt(v.getTag().toString());

		activity.place.elements.remove(location);
		activity.refreshView();
	}

}
