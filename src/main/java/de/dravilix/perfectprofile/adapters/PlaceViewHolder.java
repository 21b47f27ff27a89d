package de.dravilix.perfectprofile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;

/**
 * Place View Holder for the PerfectProfile List
 * 
 * @see PlaceAdapter
 * @see LocationsFragment
 * @see Place
 */
public class PlaceViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Views are looked up once and kept, so each bind does not have to find them again.
	 */
	CardView 	cardView = null;
	TextView 	nameView = null;
	TextView 	infoView = null;
	ImageView 	iconView = null;
	ImageView 	overflowView = null;
	
	/**
	 * Constructor, looks up the necessary views from the item view
	 * 
	 * @param itemView
	 *            Reference to the inflated item view
	 * 
	 *            @see LocationsFragment
	 */
	PlaceViewHolder(View itemView) {
		super(itemView);
		
		// Each id must exist in cardview_place_list.
		cardView = (CardView) itemView.findViewById(R.id.place_cardview);
		nameView = (TextView) itemView.findViewById(R.id.place_name);
		infoView = (TextView) itemView.findViewById(R.id.place_info);
		iconView = (ImageView) itemView.findViewById(R.id.place_icon);
		overflowView = (ImageView) itemView.findViewById(R.id.place_overflow);
		
		return;
	}
}
