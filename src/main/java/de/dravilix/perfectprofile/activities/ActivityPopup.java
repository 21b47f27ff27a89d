/*
 * Shows a titled list picker with a two-colour gradient strip and returns the tapped position. The
 * caller supplies the entries, title and colours as extras; missing values fall back to the
 * default title and the two built-in colours. The result is RESULT_CANCELED with the starting
 * intent until an item is tapped. Then EXTRA_SELECTED holds the zero-based position and the result
 * becomes RESULT_OK.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;

import java.util.ArrayList;

public class ActivityPopup extends Activity implements AdapterView.OnItemClickListener 
{
	private GlobalData globalData = null;

	ArrayList entries = null;
	PopupListAdapter adapter = null;  
    ListView listView = null;
    TextView titleView = null;
    ImageView gradientView = null;
    String title = "";
	
  	// ***********************************************************
    // On creating the activity, fill it with data
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These defaults repeat the fallbacks used in the getInt calls below, so the colours match
        // whether extras are absent entirely or just lack the keys.
        int color2 = 0xFF17A0DB;
        int color1 = 0xFF0E1096;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        
        // Return code
        setResult(RESULT_CANCELED, this.getIntent());
        
    	globalData = (GlobalData)getApplicationContext();

	    title = getString(R.string.title_activity_popup);

        // Get parameters from caller
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	// With no extras entries stays null and is handed to the adapter unchanged.
        	entries = (ArrayList)extras.getSerializable("EXTRA_ENTRY_LIST");
        	title = extras.getString("EXTRA_TITLE", getString(R.string.title_activity_popup));
        	color1 = extras.getInt("EXTRA_COLOR_1", 0xFF0E1096);
        	color2 = extras.getInt("EXTRA_COLOR_2", 0xFF17A0DB);

         }
        // View elements
        titleView = (TextView) findViewById(R.id.popup_title);
        titleView.setText(title);
        listView = (ListView) findViewById(R.id.popup_list);
        listView.setOnItemClickListener(this);
        gradientView = (ImageView) findViewById(R.id.popup_gradient);
        
        adapter = new PopupListAdapter(this, getApplicationContext(), entries);
        listView.setAdapter(adapter);
        
        // The gradient runs left to right from color1 to color2.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {color1, color2});
        gradientView.setImageDrawable(gd);
        
        setTitle(title);
    }
	// *************************************************************	
	// Handle item clicks
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		// Find which ListView this event occurred at
		switch(parent.getId())
		{
		// ListView for all items
		case R.id.popup_list:
			// The starting intent is reused, so the caller also gets its own extras back, such as
			// EXTRA_ENTRY_LIST. For example, tapping the third row puts 2 into EXTRA_SELECTED.
			Intent data = this.getIntent();
			data.putExtra("EXTRA_SELECTED", position);
			setResult(RESULT_OK, data);
			// if item pressed select it and close popup menu
			finish();
			break;
		}
	}   
}
