package de.dravilix.perfectprofile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.utils.PlaceSelection;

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
	CardView 		cardView = null;
	PlaceSelection 	placeView = null;
	ImageView 		overflowView = null;
	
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
		placeView = (PlaceSelection) itemView.findViewById(R.id.place_selection);
		overflowView = (ImageView) itemView.findViewById(R.id.place_overflow);
		
		return;
	}
}
