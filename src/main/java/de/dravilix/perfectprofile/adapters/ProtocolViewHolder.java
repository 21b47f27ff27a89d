package de.dravilix.perfectprofile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;

/**
 * Protocol View Holder for the PerfectProfile Protocol List
 * 
 * @see   ProtocolAdapter
 * @see   ProtocolFragment
 * @see   ProtocolEntry
 */
public class ProtocolViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Views are looked up once per holder and reused on every bind, which saves a findViewById
	 * call each time.
	 */
	CardView cardView = null;
	TextView nameView = null;
	TextView infoView = null;
	ImageView iconView = null;
	
	/**
	 * Constructor, looks up the necessary views from the item view
	 * 
	 * @param itemView
	 *            Reference to the inflated item view
	 * 
	 *            @see ProtocolFragment
	 */
	ProtocolViewHolder(View itemView) {
		super(itemView);
		
		// The ids must exist in cardview_protocol_list; if one is missing, that field stays null
		// and binding throws later.
		cardView = (CardView) itemView.findViewById(R.id.protocol_cardview);
		nameView = (TextView) itemView.findViewById(R.id.protocol_name);
		infoView = (TextView) itemView.findViewById(R.id.protocol_info);
		iconView = (ImageView) itemView.findViewById(R.id.protocol_icon);

		return;
	}
}
