package de.dravilix.perfectprofile.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.fragments.ProfileFragment;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * RecyclerView data adapter for the list of profiles 
 * 
 * @see   ProfileFragment
 * @see   GlobalData
 * @see   Profile
 */
public class ProfileAdapter extends RecyclerView.Adapter implements OnClickListener {

	private ProfileFragment 	listener = null;
	private ArrayList<Profile> 	items = null;
	private Context				context = null;
	private GlobalData 			globalData = null;
	private int 				selectedPosition = -1;
	private Profile 			selectedProfile = null;
	private float 				cornerRadius = 0;
	
	/**
	 * Constructor
	 *
	 * @param context
	 * @param frag
	 * Reference to the ProfileFragment
	 *
	 * @param items
	 * ArrayList containing the list of the profiles
	 * 
	 * @see ProfileFragment
	 * @see Profile
	 */
	public ProfileAdapter(Context context, ProfileFragment frag, ArrayList<Profile> items) {
		this.items = items;
		this.context = context;
		this.listener = frag;
		globalData = (GlobalData) context.getApplicationContext();
		cornerRadius = globalData.getResources().getDimension(R.dimen.corner_size_cardview_universal);
	}

	/**
	 * Returns the number of profiles
	 *
	 * @return
	 * Number of profiles <br>
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Inflates the RecyclerView ViewHolder
	 * @see ProfileViewHolder
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Binds the given data entry to the given ViewHolder
	 * @see ProfileViewHolder
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		bindProfile((ProfileViewHolder) holder, position);
	}

	/**
	 * Binds a profile to the given ViewHolder
	 * 
	 * @param holder
	 * RecyclerView ViewHolder (contains the views)
	 * 
	 * @param position
	 * Index of the item in the internal list of profiles
	 * 
	 * @see ProfileViewHolder
	 */
	public void bindProfile(ProfileViewHolder holder, int position) {
		Profile profile = items.get(position);
		
		// set listener for the views and positions
		holder.overflowView.setTag(position);
		holder.overflowView.setOnClickListener(this);
		holder.iconView.setTag(position);
		holder.iconView.setOnClickListener(this);
		holder.cardView.setTag(position);
		holder.cardView.setOnClickListener(this);
		
		// set views
		holder.nameView.setText(profile.name);
		holder.nameView.setSelected(true);
		holder.nameView.requestFocus();
		
		// number of settings the profile switches, as in the widget profile lists
		int numEnabled = profile.countEnabled();
		if (numEnabled == 0) {
			holder.infoView.setText(context.getString(R.string.profile_actions_none));
		} else if (numEnabled == 1) {
			holder.infoView.setText(context.getString(R.string.profile_actions_one));
		} else {
			holder.infoView.setText(Integer.toString(numEnabled) + " " + context.getString(R.string.profile_actions));
		}
		
		// icon on a gradient of the profile colour
		int firstColor = ThemeUtils.getDarkerShade(profile.color);
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {firstColor, profile.color});
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setCornerRadius(cornerRadius);
		holder.iconView.setBackgroundDrawable(shape);
		holder.iconView.setImageResource(ThemeUtils.getIconResource(profile.iconId));
		
		return;
	}

	public void setItems(ArrayList<Profile> newValues) {
		
		items = newValues;
		notifyDataSetChanged();
	}

	/**
	 * Inflates the RecyclerView ViewHolder
	 */
	public ProfileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_profile_list, parent, false);
		
		ProfileViewHolder viewHolder = new ProfileViewHolder(layoutView);
		return viewHolder;
	}

	/**
	 * Returns null instead of throwing when the position is out of range.
	 */
	public Profile getProfile(int position) {
		
		if (position >= 0 && position < items.size()) 
			return items.get(position);
		
		return null;
	}	
	
	@Override
	public void onClick(View view) {
		// use the tag to retrieve the profile and index from the view 
		selectedPosition = (Integer) view.getTag();
		selectedProfile = items.get(selectedPosition);
		
		// call a distinct action based on the clicked view
		switch (view.getId()) {
		
		// A click on the card or the icon activates the profile; the overflow view opens the menu.
		case R.id.profile_cardview:
		case R.id.profile_icon:
			listener.startProfileService(selectedProfile, selectedPosition);
			break;
		case R.id.profile_overflow:
			listener.showProfileContextMenu(selectedProfile, selectedPosition);
			break;
		default:
		}
		return;
	}
}
