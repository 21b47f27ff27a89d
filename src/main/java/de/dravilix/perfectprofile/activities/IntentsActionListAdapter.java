/*
 * Shows the ProfileExtra entries of an ActivityProfileIntentsActionSetup as rows with a name, a
 * display string and a setup icon. Each row is inflated into a new LinearLayout or reused from
 * convertView. Tapping the icon opens the context menu of the setup's extraListView for that icon,
 * and the icon's tag carries the row position.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.ProfileExtra;

import java.util.List;

public class IntentsActionListAdapter extends ArrayAdapter implements View.OnClickListener {

    final ActivityProfileIntentsActionSetup setup;

    int layoutResId;
    private float cornerSize = 0;

    public IntentsActionListAdapter(ActivityProfileIntentsActionSetup setup, final Context context, final int layoutResId, final List objects) {
            super(context, layoutResId, objects);
        this.setup = setup;
            this.layoutResId = layoutResId;
        this.cornerSize = setup.getResources().getDimension(R.dimen.corner_size_cardview_universal);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ProfileExtra entry = (ProfileExtra) getItem(position);
        final LinearLayout layout;
        // A reused convertView is cast to LinearLayout, which holds because this adapter only
        // creates rows of that type.
        if (convertView == null) {
            layout = new LinearLayout(getContext());
            final LayoutInflater vi =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated into the new LinearLayout and attached to it, so the row is
            // that wrapper.
            vi.inflate(layoutResId, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        final TextView nameView = (TextView) layout.findViewById(R.id.intent_list_name);
        final TextView infoView = (TextView) layout.findViewById(R.id.intent_list_info);
        final ImageView menuIcon = (ImageView) layout.findViewById(R.id.intent_list_setup);

        nameView.setText(entry.name);
        // The selected state lets marquee ellipsizing scroll long names, if the row layout uses
        // it.
        nameView.setSelected(true);
        nameView.requestFocus();

        infoView.setText(entry.toDisplayString());
        infoView.setSelected(true);
        infoView.requestFocus();

        // Position merken, um das Kontextmenue dem Eintrag zuzuordnen
        menuIcon.setOnClickListener(this);
        // The position is set again on every bind because recycled rows move to other positions.
        menuIcon.setTag(position);

        return layout;

    }

    @Override
    public void onClick(View v) {
        // The tapped icon is passed as the child, so the menu code can read the row position from
        // its tag.
        setup.extraListView.showContextMenuForChild(v);
    }

}
