package de.dravilix.perfectprofile.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.adapters.LabeledValue;

import java.util.List;

/**
 * Lists labeled entries in a popup, each as an icon with a label.
 */
public class PopupListAdapter extends BaseAdapter {

	final ActivityPopup activity;

	private List items = null;
	private LayoutInflater inflater = null;

	/**
	 * Constructor for a new adapter object
	 *
	 * @param context Context of the popup.
	 * @param items Items that will be displayed in the list.
	 */
	public PopupListAdapter(ActivityPopup activity, Context context, List items) {
		super();

		this.activity = activity;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	/**
	 * Get a list entry.
	 *
	 * @param position Position of the entry in the list.
	 * @return Selected entry.
	 */
	public LabeledValue getPopupItem(int position) {
		return (LabeledValue) items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getPopupItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Only new rows are inflated; recycled rows are reused.
		if(convertView == null) v = this.inflater.inflate(R.layout.item_popup_list, null);

		LabeledValue item = (LabeledValue) items.get(position);

		TextView name = (TextView) v.findViewById(R.id.popup_list_name);
		ImageView icon = (ImageView) v.findViewById(R.id.popup_list_icon);
		name.setText(item.label);
		// The item's value is used directly as the drawable resource for the icon.
		icon.setImageResource(item.value);

		return v;
	}

}
