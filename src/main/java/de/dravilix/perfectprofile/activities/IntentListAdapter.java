/*
 * Renders each ProfileIntent as a row showing its name and a count of its extras. Each row also
 * has an edit icon that opens the context menu of the activity's intentListView for that row. Rows
 * are inflated from the given layout into a LinearLayout and reused when the list recycles them.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.ProfileIntent;

import java.util.List;

/**
 * Array adapter that displays profile related intents in list
 *
 */

public class IntentListAdapter extends ArrayAdapter implements View.OnClickListener {
	final ActivityProfileIntentsSetup activity;
	int layoutResID;

	private float cornerRadius = 0;

	public IntentListAdapter(ActivityProfileIntentsSetup activity, Context context, int textViewResourceId, List intents) {
		super(context, textViewResourceId, intents);
		this.layoutResID = textViewResourceId;
		this.activity = activity;
		Resources res = activity.getResources();
		cornerRadius = res.getDimension(R.dimen.corner_size_cardview_universal);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ProfileIntent intent = (ProfileIntent) getItem(position);

		// Only a fresh row is inflated; a recycled one already holds the three child views looked
		// up below.
		if (row == null) {
			row = new LinearLayout(getContext());

			LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(layoutResID, (LinearLayout)row, true);
		}

		TextView lbl_IntentName = (TextView)row.findViewById(R.id.intent_list_name);
		TextView lbl_IntentInfo = (TextView)row.findViewById(R.id.intent_list_info);
		ImageView iconEdit = (ImageView)row.findViewById(R.id.intent_list_setup);

		lbl_IntentName.setText(intent.intentName);
		// Selecting the label is what lets a TextView set to marquee ellipsizing scroll long text.
		lbl_IntentName.setSelected(true);
		lbl_IntentName.requestFocus();

		// The format string receives the number of extras, so an intent with three extras fills
		// its placeholder with 3.
		lbl_IntentInfo.setText(String.format(activity.getString(R.string.profile_intent_list_info), intent.extras.size()));
		lbl_IntentInfo.setSelected(true);
		lbl_IntentInfo.requestFocus();

		iconEdit.setOnClickListener(this);
		// The row position is stored as a tag so the clicked view carries which item it belongs
		// to.
		iconEdit.setTag(position);

		return row;
	}

	public void onClick(View v) {
		activity.intentListView.showContextMenuForChild(v);
	}
}
