package de.dravilix.perfectprofile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;

/**
 * Rule Collection View Holder for the PerfectProfile List
 * 
 * @see RuleAdapter
 * @see RulesFragment
 * @see RuleCollection
 */
public class RuleViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Views are looked up once and kept, so each bind does not have to find them again.
	 */
	CardView 	cardView = null;
	TextView 	nameView = null;
	TextView 	infoView = null;
	TextView 	info2View = null;
	ImageView 	iconView = null;
	ImageView 	overflowView = null;
	
	/**
	 * Constructor, looks up the necessary views from the item view
	 * 
	 * @param itemView
	 *            Reference to the inflated item view
	 * 
	 *            @see RulesFragment
	 */
	RuleViewHolder(View itemView) {
		super(itemView);
		
		// Each id must exist in cardview_rule_list; if one is missing, its field stays null and
		// bindRule throws a NullPointerException.
		cardView = (CardView) itemView.findViewById(R.id.rule_cardview);
		nameView = (TextView) itemView.findViewById(R.id.rule_name);
		infoView = (TextView) itemView.findViewById(R.id.rule_info);
		info2View = (TextView) itemView.findViewById(R.id.rule_info_2);
		iconView = (ImageView) itemView.findViewById(R.id.rule_icon);
		overflowView = (ImageView) itemView.findViewById(R.id.rule_overflow);
		
		return;
	}
}
