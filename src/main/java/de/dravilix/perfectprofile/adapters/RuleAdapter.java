/*
 * Feeds a RecyclerView with one card per RuleCollection and routes taps on those cards back to the
 * RulesFragment. bindRule writes the rule's name and looks up the target profile and the after
 * profile in GlobalData to fill two colored labels. It also builds the rule icon from the rule's
 * activity state and exclusive flag. Each clickable view carries its row position as its tag, and
 * the adapter is their click listener, so onClick reads the tag, finds the rule and calls
 * toggleRule or showContextMenu on the fragment.
 */
package de.dravilix.perfectprofile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.fragments.RulesFragment;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.rules.RuleCollection;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * RecyclerView data adapter for the list of rule collections 
 * 
 * @see   RulesFragment
 * @see   GlobalData
 * @see   RuleCollection
 */
public class RuleAdapter extends RecyclerView.Adapter implements OnClickListener {

	private static final String tag = RuleAdapter.class.getSimpleName();
	
	private RulesFragment 	listener = null;
	private ArrayList<RuleCollection> 	items = null;
	private Context				context = null;
	private GlobalData 			globalData = null;
	/**
	 * Position and rule of the most recent tap, set in onClick before the fragment is called.
	 */
	private int 				selectedPosition = -1;
	private RuleCollection 		selectedRule = null;
	/**
	 * Corner radius in pixels, shared by every gradient label and icon background.
	 */
	private float 				cornerRadius = 0;
	
	/**
	 * Constructor
	 *
	 * @param context
	 * @param frag
	 * Reference to the RulesFragment
	 *
	 * @param items
	 * ArrayList containing the list of the rule collections
	 * 
	 * @see RulesFragment
	 * @see RuleCollection
	 */
	public RuleAdapter(Context context, RulesFragment frag, ArrayList<RuleCollection> items) {
		this.items = items;
		this.context = context;
		this.listener = frag;
		// The application context must be the GlobalData subclass, otherwise this cast throws
		// ClassCastException.
		globalData = (GlobalData) context.getApplicationContext();
		cornerRadius = globalData.getResources().getDimension(R.dimen.corner_size_cardview_universal);
	}

	/**
	 * Returns the number of rule collections
	 *
	 * @return
	 * Number of rule collections <br>
	 */
	@Override
	public int getItemCount() {
		// items must be non-null; an empty list gives zero rows.
		return items.size();
	}

	/**
	 * Inflates the RecyclerView ViewHolder
	 * @see RuleViewHolder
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
	 * @see RuleViewHolder
	 * 
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		bindRule((RuleViewHolder) holder, position);
	}

	/**
	 * Binds a rule collection to the given ViewHolder
	 * 
	 * @param holder
	 * RecyclerView ViewHolder (contains the views)
	 * 
	 * @param position
	 * Index of the item in the internal list of rules
	 * 
	 * @see RuleViewHolder
	 */
	public void bindRule(RuleViewHolder holder, int position) {
		// position must lie within 0..items.size()-1, otherwise ArrayList.get throws.
		RuleCollection rule = items.get(position);
		
		// set listener for the views and positions
		holder.overflowView.setTag(position);
		holder.overflowView.setOnClickListener(this);
		holder.iconView.setTag(position);
		holder.iconView.setOnClickListener(this);
		holder.cardView.setTag(position);
		holder.cardView.setOnClickListener(this);
		                
		// set views
		holder.nameView.setText(rule.name);
		// Selecting the TextView is what lets marquee ellipsizing scroll a long name, when the
		// layout declares it.
		holder.nameView.setSelected(true);
		holder.nameView.requestFocus();
		
		// These defaults stay in place when no profile matches rule.profileId: the platform's
		// light primary text color and the no-profile-selected string.
		int color = context.getResources().getColor(android.R.color.primary_text_light);
		String profileName = context.getString(R.string.frag_rules_no_profile_selected);
		
		// A null result keeps the defaults above; otherwise the profile's own color and name are
		// shown.
		Profile profile = globalData.getProfileById(rule.profileId);
		if (profile != null) {
			color = profile.color;
			profileName = profile.name;
		}
		
		holder.infoView.setText(profileName);
		
		// Example: for a profile color C the label gets a gradient from getLighterColor(C) at
		// bottom-left to C at top-right, with white text on top.
		int firstColor = ThemeUtils.getLighterColor(color);
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {firstColor, color});
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(cornerRadius);
        holder.infoView.setBackgroundDrawable(shape);
        holder.infoView.setTextColor(Color.WHITE);
        
        // The second label is decided in order: a profile found by afterProfileId wins, and only
        // when the lookup returns null are the special ids -2 and -3 checked, each with its own
        // string on a fixed-color gradient.
        Profile profileAfter = globalData.getProfileById(rule.afterProfileId);
        if (profileAfter != null) {
			holder.info2View.setVisibility(View.VISIBLE);
			holder.info2View.setText(profileAfter.name);
			
			int firstColor2 = ThemeUtils.getLighterColor(profileAfter.color);
			GradientDrawable shape2 = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {firstColor2, profileAfter.color});
	        shape2.setShape(GradientDrawable.RECTANGLE);
	        shape2.setCornerRadius(cornerRadius);
	        holder.info2View.setBackgroundDrawable(shape2);
	        holder.info2View.setTextColor(Color.WHITE);
		} else if (rule.afterProfileId == -2) {
			// Each shown branch sets VISIBLE explicitly because a reused holder may still be
			// INVISIBLE from an earlier row.
			holder.info2View.setVisibility(View.VISIBLE);
			holder.info2View.setText(context.getString(R.string.profile_previous));
			
			int lightGrey = 0xffaaaaaa;
			int firstColor2 = ThemeUtils.getLighterColor(lightGrey);
			shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {firstColor2, lightGrey});
	        shape.setShape(GradientDrawable.RECTANGLE);
	        shape.setCornerRadius(cornerRadius);
	        holder.info2View.setBackgroundDrawable(shape);
	        holder.info2View.setTextColor(Color.WHITE);
		} else if (rule.afterProfileId == -3) {
			holder.info2View.setVisibility(View.VISIBLE);
			holder.info2View.setText(context.getString(R.string.profile_previous_prof));
			
			int lightGrey = 0xffaaaaaa;
			int firstColor2 = ThemeUtils.getLighterColor(lightGrey);
			shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {firstColor2, lightGrey});
	        shape.setShape(GradientDrawable.RECTANGLE);
	        shape.setCornerRadius(cornerRadius);
	        holder.info2View.setBackgroundDrawable(shape);
	        holder.info2View.setTextColor(Color.WHITE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so the card keeps its size when
			// there is no after label.
			holder.info2View.setVisibility(View.INVISIBLE);
		}
        
        // icon
        int itemColor = 0xff666666;
        
        // Without profile activity the icon keeps 0xff666666; with it, isActive wins over
        // getFired, and the third color is used only when both are false. Example: activity true,
        // isActive false and getFired true give 0xffffbf00.
        if (rule.getProfileActivity()) {
        	if (rule.isActive())	itemColor = 0xff22f622;
        	else if(rule.getFired())itemColor = 0xffffbf00;
        	else 					itemColor = 0xff4db84d;
        }
        
		 // color is reused here as the lighter gradient start for the icon background.
		 color = ThemeUtils.getLighterColor(itemColor);
         shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {color, itemColor});
         shape.setShape(GradientDrawable.RECTANGLE);
         shape.setCornerRadius(cornerRadius);
         holder.iconView.setBackgroundDrawable(shape);
         
         // Layer Drawable
         Resources res = context.getResources();
         // The array holds a second slot only for exclusive rules, so a non-exclusive rule shows
         // just the item_rule drawable.
         Drawable layers[] = new Drawable[rule.exclusive ? 2 : 1];
         layers[0] = res.getDrawable(R.drawable.item_rule);
         if (rule.exclusive)
        	 layers[1] = res.getDrawable(R.drawable.rule_prio);
        
         // When present, the priority layer at index 1 is drawn on top of the base icon.
         LayerDrawable ld = new LayerDrawable(layers);
         holder.iconView.setImageDrawable(ld);
        
        return;
    }

	/**
	 * Swaps in the given list without copying and rebinds every visible row through
	 * notifyDataSetChanged.
	 */
	public void setItems(ArrayList<RuleCollection> newValues) {
		
		items = newValues;
		notifyDataSetChanged();
	}


	/**
	 * Inflates the RecyclerView ViewHolder
	 */
	public RuleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The same layout serves every viewType; attachToRoot is false because the RecyclerView
        // attaches the card itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_rule_list, parent, false);
 
        RuleViewHolder viewHolder = new RuleViewHolder(layoutView);
        return viewHolder;
    }

	/**
	 * Returns null instead of throwing for a position outside 0..size-1, including negative
	 * positions.
	 */
	public RuleCollection getRule(int position) {
		
		if (position >= 0 && position < items.size()) 
			return items.get(position);
		
		return null;
	}	
	
	@Override
	public void onClick(View view) {
		// use the tag to retrieve the rule and index from the view 
		selectedPosition = (Integer) view.getTag();
		// The tag holds the row position as of the last bind, and it indexes items directly.
		selectedRule = items.get(selectedPosition);
		
		// call a distinct action based on the clicked view
		switch (view.getId()) {
		
		// A tap on the card or on its icon toggles the rule; both ids share one branch.
		case R.id.rule_cardview:
		case R.id.rule_icon:
			listener.toggleRule(selectedRule);
			break;
		// The overflow icon opens the fragment's context menu and also passes the row position.
		case R.id.rule_overflow:
			listener.showContextMenu(selectedRule, selectedPosition);
			break;
		// Ids not listed above fall through with no action.
		default:
		}
		return;
	}
}
