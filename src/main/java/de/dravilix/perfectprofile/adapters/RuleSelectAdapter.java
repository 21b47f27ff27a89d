package de.dravilix.perfectprofile.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.activities.ActivityRuleSelection;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * RecyclerView data adapter for the list of selectable rules 
 * 
 * @see   ActivityRuleSelection
 * @see   GlobalData
 * @see   Rule
 */
public class RuleSelectAdapter extends RecyclerView.Adapter implements OnClickListener {

	/**
	 * Tag for log output; the shown code never reads it.
	 */
	private static final String tag = RuleSelectAdapter.class.getSimpleName();
	
	private ActivityRuleSelection listener = null;
	private ArrayList<Rule> items = null;
	private Context				context = null;
	private GlobalData 			globalData = null;
	private int 				selectedPosition = -1;
	private Rule 				selectedRule = null;
	private float 				cornerRadius = 0;
	
	/**
	 * Constructor
	 *
	 * @param context
	 * @param actSel
	 * Reference to the ActivityRuleSelection
	 *
	 * @param items
	 * ArrayList containing the list of the rules
	 * 
	 * @see ActivityRuleSelection
	 * @see Rule
	 */
	public RuleSelectAdapter(Context context, ActivityRuleSelection actSel, ArrayList<Rule> items) {
		this.items = items;
		this.context = context;
		this.listener = actSel;
		// The application context must be a GlobalData instance, or this cast throws.
		globalData = (GlobalData) context.getApplicationContext();
		cornerRadius = globalData.getResources().getDimension(R.dimen.corner_size_cardview_universal);
	}

	/**
	 * Returns the number of rules
	 *
	 * @return
	 * Number of rules <br>
	 */
	@Override
	public int getItemCount() {
		// A null list throws here, so the constructor must get a list, which may be empty.
		return items.size();
	}

	/**
	 * Inflates the RecyclerView ViewHolder
	 * @see RuleSelectViewHolder
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Handler, if this adapter is attached to the RecyclerView
	 * Currently the default method is used
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Binds the given data entry to the given ViewHolder
	 * @see RuleSelectViewHolder
	 * 
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only returns RuleSelectViewHolder instances.
		bindRuleSelect((RuleSelectViewHolder) holder, position);
	}

	/**
	 * Binds a Rule to the given ViewHolder
	 * 
	 * @param holder
	 * RecyclerView ViewHolder (contains the views)
	 * 
	 * @param position
	 * Index of the item in the internal list of rules
	 * 
	 * @see RuleSelectViewHolder
	 */
	public void bindRuleSelect(RuleSelectViewHolder holder, int position) {
		Rule rule = items.get(position);
		
		// set listener for the views and positions
		holder.cardView.setTag(position);
		holder.cardView.setOnClickListener(this);
		                
		// set views
		holder.nameView.setText(rule.getShortName(context));
		holder.infoView.setText(rule.getDescription(context));
       
        // icon
         int color = ThemeUtils.getLighterColor(0xff666666);
         // Every selectable rule has the same grey tile; the rule supplies only the icon.
         GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {color, 0xff666666});
         shape.setShape(GradientDrawable.RECTANGLE);
         shape.setCornerRadius(cornerRadius);
         holder.iconView.setBackgroundDrawable(shape);
         
         holder.iconView.setImageResource(rule.getIconResId());
        
        return;
    }

	/**
	 * Inflates the RecyclerView ViewHolder
	 */
	public RuleSelectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_rule_select_list, parent, false);
 
        RuleSelectViewHolder viewHolder = new RuleSelectViewHolder(layoutView);
        return viewHolder;
    }	
	
	@Override
	public void onClick(View view) {
		// use the tag to retrieve the rule and index from the view 
		selectedPosition = (Integer) view.getTag();
		selectedRule = items.get(selectedPosition);
		
		// call a distinct action based on the clicked view
		switch (view.getId()) {
		
	  	case R.id.rule_select_cardview:
			// The selection is passed back with its position, which the activity can use to
			// identify the row.
			listener.selectRule(selectedRule, selectedPosition);
			break;
			
		default:
		}
		return;
	}
}
