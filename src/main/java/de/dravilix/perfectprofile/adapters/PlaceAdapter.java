package de.dravilix.perfectprofile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.fragments.LocationsFragment;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.locations.Place;

import java.util.ArrayList;

/**
 * RecyclerView data adapter for the list of places 
 * 
 * @see   LocationsFragment
 * @see   GlobalData
 * @see   Place
 */
public class PlaceAdapter extends RecyclerView.Adapter implements OnClickListener {

	private LocationsFragment 	listener = null;
	private ArrayList<Place> 	items = null;
	private Context				context = null;
	private int 				selectedPosition = -1;
	private Place 				selectedPlace = null;
	
	/**
	 * Constructor
	 *
	 * @param context
	 * @param frag
	 * Reference to the LocationsFragment
	 *
	 * @param items
	 * ArrayList containing the list of the places
	 * 
	 * @see LocationsFragment
	 * @see Place
	 */
	public PlaceAdapter(Context context, LocationsFragment frag, ArrayList<Place> items) {
		this.items = items;
		this.context = context;
		this.listener = frag;
	}

	/**
	 * Returns the number of places
	 *
	 * @return
	 * Number of places <br>
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Inflates the RecyclerView ViewHolder
	 * @see PlaceViewHolder
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Binds the given data entry to the given ViewHolder
	 * @see PlaceViewHolder
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		bindPlace((PlaceViewHolder) holder, position);
	}

	/**
	 * Binds a place to the given ViewHolder
	 * 
	 * @param holder
	 * RecyclerView ViewHolder (contains the views)
	 * 
	 * @param position
	 * Index of the item in the internal list of places
	 * 
	 * @see PlaceViewHolder
	 */
	public void bindPlace(PlaceViewHolder holder, int position) {
		Place place = items.get(position);
		
		// set listener for the views and positions
		holder.overflowView.setTag(position);
		holder.overflowView.setOnClickListener(this);
		holder.cardView.setTag(position);
		holder.cardView.setOnClickListener(this);
		
		// name, number of recorded elements and marker as the place selection shows them
		holder.placeView.showPlace(place.id, context);
		
		return;
	}

	public void setPlaces(ArrayList<Place> newValues) {
		
		items = newValues;
		notifyDataSetChanged();
	}

	/**
	 * Inflates the RecyclerView ViewHolder
	 */
	public PlaceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_place_list, parent, false);
		
		PlaceViewHolder viewHolder = new PlaceViewHolder(layoutView);
		return viewHolder;
	}

	/**
	 * Returns null instead of throwing when the position is out of range.
	 */
	public Place getPlace(int position) {
		
		if (position >= 0 && position < items.size()) 
			return items.get(position);
		
		return null;
	}	
	
	@Override
	public void onClick(View view) {
		// use the tag to retrieve the place and index from the view 
		selectedPosition = (Integer) view.getTag();
		selectedPlace = items.get(selectedPosition);
		
		// every part of the card opens the place menu
		switch (view.getId()) {
		case R.id.place_cardview:
		case R.id.place_overflow:
			listener.showPlaceMenu(selectedPlace, selectedPosition);
			break;
		default:
		}
		return;
	}
}
