/*
 * Feeds a RecyclerView with one card per ProtocolEntry. onCreateViewHolder inflates the card
 * layout into a ProtocolViewHolder, and onBindViewHolder hands each holder and position to
 * bindProtocol. bindProtocol writes the entry's text and time and builds the icon from the entry's
 * numeric type. The corner radius is read once in the constructor and reused for every gradient
 * background. setItems swaps the whole list and asks the RecyclerView to rebind every row.
 */
package de.dravilix.perfectprofile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.fragments.ProtocolFragment;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.protocol.ProtocolEntry;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * RecyclerView data adapter for the list of protocol entries 
 * 
 * @see   ProtocolFragment
 * @see   GlobalData
 * @see   ProtocolEntry
 */
public class ProtocolAdapter extends RecyclerView.Adapter {

	private static final String tag = ProtocolAdapter.class.getSimpleName();
	
	private ProtocolFragment 	listener = null;
	private ArrayList<ProtocolEntry> 	items = null;
	private Context				context = null;
	private GlobalData 			globalData = null;
	private int 				selectedPosition = -1;
	private ProtocolEntry 		selectedProtocol = null;
	/**
	 * Corner radius in pixels for every icon background; it stays 0 until the constructor loads it
	 * from the dimension resource.
	 */
	private float 				cornerRadius = 0;
	
	/**
	 * Constructor
	 *
	 * @param context
	 * @param frag
	 * Reference to the ProtocolFragment
	 *
	 * @param items
	 * ArrayList containing the list of the protocol entries
	 * 
	 * @see ProtocolFragment
	 * @see ProtocolEntry
	 */
	public ProtocolAdapter(Context context, ProtocolFragment frag, ArrayList<ProtocolEntry> items) {
		// The caller's list is kept by reference, not copied, so the adapter always reads that
		// same list.
		this.items = items;
		this.context = context;
		this.listener = frag;
		// The application context must be the GlobalData subclass; any other Application type
		// makes this cast throw ClassCastException.
		globalData = (GlobalData) context.getApplicationContext();
		// getDimension converts the dimension resource to pixels, the unit that
		// GradientDrawable.setCornerRadius expects.
		cornerRadius = globalData.getResources().getDimension(R.dimen.corner_size_cardview_universal);
	}

	/**
	 * Returns the number of protocol entries
	 *
	 * @return
	 * Number of protocol entries <br>
	 */
	@Override
	public int getItemCount() {
		// items must be non-null here; an empty list simply gives zero rows.
		return items.size();
	}

	/**
	 * Inflates the RecyclerView ViewHolder
	 * @see ProtocolViewHolder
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
	 * @see ProtocolViewHolder
	 * 
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		bindProtocol((ProtocolViewHolder) holder, position);
	}
	
	/**
	 * Binds the protocol entry to the given ViewHolder
	 * 
	 * @param holder
	 * RecyclerView ViewHolder (contains the views)
	 * 
	 * @param position
	 * Index of the item in the internal list of items
	 * 
	 * @see ProtocolViewHolder
	 */
	public void bindProtocol(ProtocolViewHolder holder, int position) {
		// position comes from the RecyclerView and must lie within 0..items.size()-1, otherwise
		// ArrayList.get throws.
		ProtocolEntry entry = items.get(position);
		
		// set views
		holder.nameView.setText(entry.text);
		holder.infoView.setText(entry.time);
		        
        // Every branch below builds the same kind of background: a rectangle gradient from
        // bottom-left to top-right, starting at the color returned by ThemeUtils.getLighterColor
        // and ending at the base color, with the shared corner radius.
        GradientDrawable shape;
        LayerDrawable ld;
            
       	// entry.type picks both background and icon: types 0, 4 and 5 use a fixed base color and a
       	// single image, types 1, 2 and 6 take color and icon from the entry and add a marker
       	// overlay, and type 3 mixes a fixed color with an optional entry icon.
       	switch (entry.type) {
       		 case 0:
       		 	 // Fixed ARGB base color; its lighter variant becomes the gradient start.
       		 	 int infoColorLight = ThemeUtils.getLighterColor(0xffffbf00);
                 shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {infoColorLight, 0xffffbf00});
                 shape.setShape(GradientDrawable.RECTANGLE);
                 shape.setCornerRadius(cornerRadius);
                 holder.iconView.setBackgroundDrawable(shape);
       		 	 // setImageResource replaces any LayerDrawable left on this holder from a row of
       		 	 // another type, because holders are reused.
       		 	 holder.iconView.setImageResource(R.drawable.protocol_info);
       		 	 break;
       		 // profile was activated
       		 case 1:
       			 // item
         		 int colorLight = ThemeUtils.getLighterColor(entry.color);
                 // Example: for an entry whose color is C, the background runs from
                 // getLighterColor(C) at bottom-left to C at top-right, so the card follows the
                 // entry's own color.
                 shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {colorLight, entry.color});
                 shape.setShape(GradientDrawable.RECTANGLE);
                 shape.setCornerRadius(cornerRadius);
                 holder.iconView.setBackgroundDrawable(shape);
                 
                 // layerdrawable
                 Resources res = context.getResources();
                 // LayerDrawable draws layers in array order, so the enabled marker at index 1
                 // sits on top of the entry's icon.
                 Drawable[] layers = new Drawable[2];
                 // The entry's icon index is mapped to a drawable resource by
                 // ThemeUtils.getIconResource.
                 layers[0] = res.getDrawable(ThemeUtils.getIconResource(entry.icon));
                 layers[1] = res.getDrawable(R.drawable.protocol_profile_enabled);
                 ld = new LayerDrawable(layers);
                 holder.iconView.setImageDrawable(ld);
                 break;
        	 // profile was deactivated
         	 case 2:
        		 // item
         		 int desactivateProfileColor = ThemeUtils.getLighterColor(entry.color);
                 shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {desactivateProfileColor, entry.color});
                 shape.setShape(GradientDrawable.RECTANGLE);
                 shape.setCornerRadius(cornerRadius);
                 holder.iconView.setBackgroundDrawable(shape);
                 
                 // layerdrawable
                 Resources resDesactivate = context.getResources();
                 Drawable[] layersDesactivate = new Drawable[2];
                 layersDesactivate[0] = resDesactivate.getDrawable(ThemeUtils.getIconResource(entry.icon));
                 // Same layering as type 1, with the disabled marker on top instead of the enabled
                 // one.
                 layersDesactivate[1] = resDesactivate.getDrawable(R.drawable.protocol_profile_disabled);
                 ld = new LayerDrawable(layersDesactivate);
                 holder.iconView.setImageDrawable(ld);
                 break;
             case 3:
        		 // Types 3 and 4 share this fixed base color and differ only in the image they
        		 // show.
        		 int mediumLight = ThemeUtils.getLighterColor(0xff666666);
	             shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {mediumLight, 0xff666666});
	             shape.setShape(GradientDrawable.RECTANGLE);
	             shape.setCornerRadius(cornerRadius);
	             holder.iconView.setBackgroundDrawable(shape);
	             
	             // The info drawable is the fallback: an entry.icon of -1 or lower keeps it, and
	             // any value from 0 up is mapped through ThemeUtils.getIconResource.
	             int icon = R.drawable.protocol_info;
	             if (entry.icon > -1)
	            	 icon = ThemeUtils.getIconResource(entry.icon);
	             
	             // Layer Drawable
	             Resources resRule = context.getResources();
	             Drawable layers2[] = new Drawable[2];
	             layers2[0] = resRule.getDrawable(icon);
	             // protocol_debug_small sits at index 1, so it is drawn above whichever icon was
	             // chosen.
	             layers2[1] = resRule.getDrawable(R.drawable.protocol_debug_small);
	             ld = new LayerDrawable(layers2);
	             holder.iconView.setImageDrawable(ld);
	             break;
             case 4:
            	 int mediumLigh = ThemeUtils.getLighterColor(0xff666666);
	             shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {mediumLigh, 0xff666666});
	             shape.setShape(GradientDrawable.RECTANGLE);
	             shape.setCornerRadius(cornerRadius);
	             holder.iconView.setBackgroundDrawable(shape);
	             // Type 4 shows only the info image, with no overlay.
	             holder.iconView.setImageResource(R.drawable.protocol_info);
	             break;
             case 5:
            	// item
      		 	int delayColor = ThemeUtils.getLighterColor(0xffd70005);
	            shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {delayColor, 0xffd70005});
	            shape.setShape(GradientDrawable.RECTANGLE);
	            shape.setCornerRadius(cornerRadius);
	            holder.iconView.setBackgroundDrawable(shape);
	            // Type 5 uses its own fixed base color with the error image and no overlay.
	            holder.iconView.setImageResource(R.drawable.protocol_error);
	            break;
             case 6:
            	 // item
         		 int colorDelay = ThemeUtils.getLighterColor(entry.color);
                 // Same gradient rule as types 1 and 2, based on entry.color.
                 shape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {colorDelay, entry.color});
                 shape.setShape(GradientDrawable.RECTANGLE);
                 shape.setCornerRadius(cornerRadius);
                 holder.iconView.setBackgroundDrawable(shape);
                 
                 // layerdrawable
                 Resources resSource = context.getResources();
                 Drawable[] layersSource = new Drawable[2];
                 layersSource[0] = resSource.getDrawable(ThemeUtils.getIconResource(entry.icon));
                 // The delayed marker is drawn over the entry's icon.
                 layersSource[1] = resSource.getDrawable(R.drawable.protocol_profile_delayed);
                 ld = new LayerDrawable(layersSource);
                 holder.iconView.setImageDrawable(ld);
                 break;
        }
        
        return;
    }

	/**
	 * Replaces the backing list with the given one, without copying; notifyDataSetChanged makes
	 * the RecyclerView recount the items and rebind every visible row.
	 */
	public void setItems(ArrayList<ProtocolEntry> newValues) {
		
		items = newValues;
		notifyDataSetChanged();
	}


	/**
	 * Inflates the RecyclerView ViewHolder
	 */
	public ProtocolViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever viewType is; attachToRoot is false so the
        // RecyclerView adds the card itself, while passing parent lets the layout's params resolve
        // against it.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_protocol_list, parent, false);
        
        ProtocolViewHolder viewHolder = new ProtocolViewHolder(layoutView);
        return viewHolder;
    }	
}
