package de.dravilix.perfectprofile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;

/**
 * Rule selection View Holder for the PerfectProfile List
 * 
 * @see RuleSelectAdapter
 * @see ActivityRuleSelection
 * @see Rule
 */
public class RuleSelectViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Views are looked up once per holder and reused for each bind.
	 */
	CardView 	cardView = null;
	TextView 	nameView = null;
	TextView 	infoView = null;
	ImageView 	iconView = null;
	
	/**
	 * Constructor, looks up the necessary views from the item view
	 * 
	 * @param itemView
	 *            Reference to the inflated item view
	 * 
	 *            @see ActivityRuleSelection
	 */
	RuleSelectViewHolder(View itemView) {
		super(itemView);
		
		// Each id must exist in cardview_rule_select_list; if one is missing, its field stays null
		// and binding throws.
		cardView = (CardView) itemView.findViewById(R.id.rule_select_cardview);
		nameView = (TextView) itemView.findViewById(R.id.rule_select_name);
		infoView = (TextView) itemView.findViewById(R.id.rule_select_info);
		iconView = (ImageView) itemView.findViewById(R.id.rule_select_icon);
		
		return;
	}
}
