package de.dravilix.perfectprofile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;

/**
 * Profile View Holder for the PerfectProfile List
 * 
 * @see ProfileAdapter
 * @see ProfileFragment
 * @see Profile
 */
public class ProfileViewHolder extends RecyclerView.ViewHolder {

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
	 *            @see ProfileFragment
	 */
	ProfileViewHolder(View itemView) {
		super(itemView);
		
		// Each id must exist in cardview_profile_list.
		cardView = (CardView) itemView.findViewById(R.id.profile_cardview);
		nameView = (TextView) itemView.findViewById(R.id.profile_name);
		infoView = (TextView) itemView.findViewById(R.id.profile_info);
		iconView = (ImageView) itemView.findViewById(R.id.profile_icon);
		overflowView = (ImageView) itemView.findViewById(R.id.profile_overflow);
		
		return;
	}
}
