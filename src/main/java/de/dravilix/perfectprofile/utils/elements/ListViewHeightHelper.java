package de.dravilix.perfectprofile.utils.elements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView inside a ScrollView shows only one row; this gives it the height of all its rows.
 */
public class ListViewHeightHelper {

	public static void setHeightToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;

		// before the first layout the width is not known yet
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		if (adapter.getCount() > 1)
			height += listView.getDividerHeight() * (adapter.getCount() - 1);

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
