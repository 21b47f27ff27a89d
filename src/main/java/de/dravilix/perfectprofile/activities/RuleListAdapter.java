/*
 * Renders each Rule as a row with its short name, state text and a type icon on a rounded grey
 * gradient. Each row also has an edit icon whose click opens the context menu of the activity's
 * ruleList for that row. Rows are inflated from the given layout into a LinearLayout and reused
 * when recycled, so every view is refilled on each call.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.List;

/**
 * Array adapter that controls the listview
 *
 */
public class RuleListAdapter extends ArrayAdapter implements View.OnClickListener {
	/**
	 * Owning activity; its ruleList hosts the context menu opened from the edit icon.
	 */
	final ActivityRuleCollection activity;
	int layoutResID;
	/**
	 * Read from the card corner dimension once in the constructor and applied to every row's icon
	 * background.
	 */
	private float cornerRadius = 0;
	
	public RuleListAdapter(ActivityRuleCollection activity, Context context, int textViewResourceId, List rules) {
		super(context, textViewResourceId, rules);
		this.layoutResID = textViewResourceId;
		this.activity = activity;
		Resources res = activity.getResources();
		cornerRadius = res.getDimension(R.dimen.corner_size_cardview_universal);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		Rule rule = (Rule)getItem(position);

		if (row == null) {
			row = new LinearLayout(getContext());

			LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(layoutResID, (LinearLayout)row, true);
		}

		TextView lbl_RuleName = (TextView)row.findViewById(R.id.rule_name);
		TextView lbl_RuleInfo = (TextView)row.findViewById(R.id.rule_info);
		ImageView ruleType = (ImageView)row.findViewById(R.id.rule_list_icon);

		lbl_RuleName.setText(rule.getShortName(activity.getApplicationContext()));
		lbl_RuleName.setSelected(true);
		lbl_RuleName.requestFocus();

		lbl_RuleInfo.setText(rule.getStateText(activity.getApplicationContext()));
		lbl_RuleInfo.setSelected(true);
		lbl_RuleInfo.requestFocus();

		// The gradient colors are fixed, so all rules get the same background: a darker shade of
		// 0xFF666666 at the bottom-left fading to 0xFF666666 at the top-right.
		int mainColor = ThemeUtils.getDarkerShade(0xFF666666);
		int secondColor = 0xFF666666;
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {mainColor , secondColor});
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(cornerRadius);
		ruleType.setBackgroundDrawable(gd);
		ruleType.setImageResource(rule.getIconResId());

		//The edit icon opens the context menu
		ImageView iconEdit = (ImageView)row.findViewById(R.id.rule_list_setup);
		iconEdit.setOnClickListener(this);
		// The tag holds the row position and is parsed back to an int when the icon is clicked.
		iconEdit.setTag(position);

		return row;
	}

	@Override
	public void onClick(View v) {
		Integer.parseInt(v.getTag().toString());
		activity.ruleList.showContextMenuForChild(v);
	}
}
