/*
 * Lets the user edit a Place: its name, its list of cell elements and whether it is recording,
 * which is its active flag. The place comes serialized in the starting intent's extras, or a new
 * one named "Default" is made. A copy kept in originalPlace lets onBackPressed tell whether
 * anything changed. Cells are added from ThemeUtils.getCurrentCell, either by the add button or
 * menu item or at once when recording is switched on. Elements are removed through the list's
 * context menu. Every change ends in refreshView, and returnResult puts the edited place and the
 * selected index into the activity result.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.locations.Place;
import de.dravilix.perfectprofile.global.locations.PlaceElement;
import de.dravilix.perfectprofile.global.rules.state.CellState;
import de.dravilix.perfectprofile.utils.ThemeUtils;

public class ActivityLocationSetup extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{
	private static final String logTag = ActivityLocationSetup.class.getSimpleName();
    EditText nameEdit = null;
    private ListView listView = null;
    // The place object which is changed here
    Place place = null; 
    /**
     * Copy made with the Place copy constructor right after loading. onBackPressed compares
     * against it to decide whether to ask about saving.
     */
    private Place originalPlace = null;
    /**
     * Read from the LOCATION_SELECTED_ELEMENT extra and handed back unchanged by returnResult.
     * Bundle.getInt gives 0 when the key is missing. It stays -1 when the activity got no extras
     * at all.
     */
    private int selectedElementIndex = -1;
    /**
     * Set from the LOCATION_EDIT extra and only used to choose the window title.
     */
    private boolean editMode = false;
	@SuppressWarnings("unused")
	private int unusedCount = 0;
	@SuppressWarnings("unused")
	private ImageButton unusedButton1 = null;
	@SuppressWarnings("unused")
	private ImageButton unusedButton2 = null;
	@SuppressWarnings("unused")
	private ImageButton unusedButton3 = null;
	@SuppressWarnings("unused")
	private ImageButton unusedButton4 = null;
    private TextView recordStatusText = null;
    private android.support.v7.app.ActionBar actionBar = null;
    private ImageButton addButton = null;
    private ImageButton recordButton = null;
    /**
     * Null until onPrepareOptionsMenu has run, which is why updateRecordIcon checks it while
     * always updating the image button.
     */
    private MenuItem recordMenuItem = null;
    
    
    // ******************************************************************************
    // Helper methods
    // ******************************************************************************
    // Adapt icon and text of recording button
    private void updateRecordIcon(MenuItem recordMenuItem)
    {
    	// The icons follow place.active. While recording they show the _2 icon and the stop text;
    	// otherwise they show the plain icon and the start text.
    	if (place.active)
    	{
    		if (this.recordMenuItem != null)
    		{
    			this.recordMenuItem.setIcon(R.drawable.actionbar_record_2);
    			this.recordMenuItem.setTitle(getString(R.string.location_place_recording_stop));
    		}
    		recordButton.setImageResource(R.drawable.actionbar_record_2);
    	}
    	else
    	{
    		if (this.recordMenuItem != null)
    		{
    			this.recordMenuItem.setIcon(R.drawable.actionbar_record);
    			this.recordMenuItem.setTitle(getString(R.string.location_place_recording_start));
    		}
    		recordButton.setImageResource(R.drawable.actionbar_record);
    	}
    }
    // ******************************************************************************
    // Start or stop the recording process
    private void toggleRecording(MenuItem recordMenuItem)
    {
    	// Toggle active status
    	place.active = !place.active;
    	
	   	String msg;	
    	// If activated immediatly record first cell
    	if (place.active)
    	{
        	// Switching on records the current cell at once. When no cell information is available
        	// the error2 message is shown, but place.active stays true, so recording remains on.
        	CellState currentCell = ThemeUtils.getCurrentCell(this, false);
        	// If a cell rule exists
        	if (currentCell != null)
        	{
        		msg = getString(R.string.location_place_recording_on);
        		// If cell was recorded add it to place
           		if (currentCell.active && currentCell.cellId > 0)
        		{
        			// When Place.addElement returns false nothing is logged. No "cell exists" toast
        			// appears here, because msg already holds the recording message.
        			if (place.addElement(currentCell))
        			{
        				// Log event
        				GlobalData globalData = (GlobalData) getApplicationContext();
        				globalData.logBasic(logTag, getString(R.string.location_place_add_1) + " " +
        							Integer.toString(currentCell.cellId) + " " + getString(R.string.location_place_add_2) +
        							" '" + place.name + "' " + getString(R.string.location_place_add_3));
        			}
        		}
        	}
        	else
        	{
        		msg = getString(R.string.location_place_cell_error2);
        	}
    	}
    	else
    	{
    		msg = getString(R.string.location_place_recording_off);
    	}

    	// Show result message
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		toast.show();			
   	
    	// The icon and the list are refreshed in both directions. The menu item argument is null
    	// when the image button started the toggle, so only the button image changes until the
    	// menu is next prepared.
    	updateRecordIcon(recordMenuItem);
    	// Update display
    	refreshView();
    }
    // ******************************************************************************
    // Return new place as result
    final void returnResult()
    {
    	// Reuses the starting intent as the result, so the caller gets its own extras back, such
    	// as LOCATION_EDIT, next to the edited place under Place.keyword. It only sets the result
    	// and does not finish the activity.
    	Intent returnIntent = getIntent();
        // Send back new location object
        returnIntent.putExtra(Place.keyword, place);
        returnIntent.putExtra("LOCATION_SELECTED_ELEMENT", selectedElementIndex);
        setResult(RESULT_OK, returnIntent);    	
    }
    // ******************************************************************************
    // Add the current cell to place
    private void addCell()
    {
    	// Get current cell rule
    	CellState currentCell = ThemeUtils.getCurrentCell(this, false);
		// There are three failure toasts. error2 means no cell information. error1 means a cell
		// that is not recorded or has an id of 0 or less, e.g. cell id 0. The exists message
		// appears when Place.addElement rejects the cell. Only a successful add redraws the list.
		if (currentCell != null)
		{
			// If cell was recorded
			if (currentCell.active && currentCell.cellId > 0)
			{
				if (place.addElement(currentCell))
				{
					refreshView();
				}
				else
				{
	        		Toast.makeText(getApplicationContext(), getString(R.string.location_place_cell_exists), Toast.LENGTH_SHORT).show();					
				}
			}
			else
			{
        		Toast.makeText(getApplicationContext(), getString(R.string.location_place_cell_error1), Toast.LENGTH_SHORT).show();				
			}
		}		
		else
   		{
    		Toast.makeText(getApplicationContext(), getString(R.string.location_place_cell_error2), Toast.LENGTH_SHORT).show();
   		}
    }
	// ******************************************************************************
	// Update the ListView and the header
	final void refreshView()
	{
		int color;
		String text;
		// The status text and its colour, given as an opaque ARGB value, follow place.active.
		if (place.active)
		{
			text = getString(R.string.location_place_recording_on);
			color = 0xFF980101;
		}
		else
		{
			text = getString(R.string.location_place_recording_off);
			color = 0xFF000000;
		}
	    recordStatusText.setText(text);
		recordStatusText.setTextColor(color);
		
		// Update adapter
		LocationElementAdapter locationListAdapter = (LocationElementAdapter) listView.getAdapter();
		// The adapter is notified before setHeightToContent runs, the same order as setAdapter and
		// setHeightToContent in onCreate.
		locationListAdapter.notifyDataSetChanged();
		
		// Fix ListView height
		de.dravilix.perfectprofile.utils.elements.ListViewHeightHelper.setHeightToContent(listView);
		
		// Update view
		listView.invalidate();
	}

	
    // ******************************************************************************
    // Event handlers
    // ******************************************************************************
    //  Back button pressed
    @Override
	public void onBackPressed() 
	{
		// The name field is copied into place first, so a rename alone counts as a change. Without
		// changes the activity finishes without returnResult being called here.
		place.name = nameEdit.getText().toString();
		// If data has been changed, inform user
		if (place.differs(originalPlace))
		{
			// Handled by case 100 in onCreateDialog, which asks whether to save.
			showDialog(100);
		}
		else
		{
			finish();		    
		}
 	}
    // ******************************************************************************
    // Handle button clicks
    @Override
    public void onClick(View v)
    {
        // The image buttons pass null to toggleRecording. Only the options menu path hands in its
        // own item.
        switch(v.getId())
        {
        case R.id.location_add:
        	addCell();
            break;
        case R.id.location_record:
        	toggleRecording(null);
            break;
        }
    }
    // ******************************************************************************
    // Handle a selected context menu entry
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	// info.position is used both to look up the adapter item and directly as the index into
    	// place.elements.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	
        LocationElementAdapter locationListAdapter = (LocationElementAdapter) listView.getAdapter();
        PlaceElement selectedPE = (PlaceElement)locationListAdapter.getItem(info.position);
        
        switch (item.getItemId())
        {
        // Delete the selected element
        case 0:
        	// Item id 0 is the single Delete entry added in onCreateContextMenu.
        	place.elements.remove(info.position);
        	refreshView();
        	break;
        }
        // Returns true for every item, so the selection is always treated as consumed here.
        return true;
    }
    // ******************************************************************************
    // On creating the activity, fill it with data
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views are looked up before the place is loaded because nameEdit is filled from it.
        // refreshView comes last because it needs place, the adapter and recordStatusText.
        super.onCreate(savedInstanceState);
   		setContentView(R.layout.activity_location_setup);
   		
        nameEdit = (EditText)findViewById(R.id.location_setup_name);
        listView = (ListView)findViewById(R.id.placeelements_list);
        recordStatusText = (TextView)findViewById(R.id.location_setup_recordstatus);

        // ActionBar
        addButton = (ImageButton)findViewById(R.id.location_add);
        addButton.setOnClickListener(this);
        recordButton = (ImageButton)findViewById(R.id.location_record);
        recordButton.setOnClickListener(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
 
      	// Get callers intent
      	Bundle bundle = getIntent().getExtras();
       	// Without extras a new place is made and the name field is not filled, so on back the
       	// place takes whatever the field holds.
       	if (bundle != null) // New or edit record ?
        {
       		editMode = bundle.getBoolean("LOCATION_EDIT", false);
       		// Get place object
       		place = (Place) bundle.getSerializable(Place.keyword);
       		nameEdit.setText(place.name);
       		// A PlaceElement has been selected for editing
       		selectedElementIndex = bundle.getInt("LOCATION_SELECTED_ELEMENT");
        }
       	else
       	{
       		place = new Place("Default");
       	}

   		// Remember place 
   		originalPlace = new Place(place);

        // Initialize associated ListView
        LocationElementAdapter adapter = new LocationElementAdapter(this, this, R.layout.placeelements_list, place.elements);
        listView.setAdapter(adapter);
        de.dravilix.perfectprofile.utils.elements.ListViewHeightHelper.setHeightToContent(listView); 
        // Lets a long press on a row reach onCreateContextMenu.
        registerForContextMenu(listView);
        
   		if (editMode)
   		{
   			setTitle(getString(R.string.setup_edit_location));
   		}
   		else
   		{
   			setTitle(getString(R.string.setup_new_location));
   		}	
   		
   		refreshView();
    }
     // ******************************************************************************
    // On creating the context menu, fill it with data
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // The header shows the element's description. The single Delete entry uses group 0, item
        // id 0 and order 0, matching case 0 in onContextItemSelected.
        if (v.getId() == R.id.placeelements_list)
        {
            AdapterView.AdapterContextMenuInfo  info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            LocationElementAdapter locationListAdapter = (LocationElementAdapter) listView.getAdapter();
        	PlaceElement selectedElement = (PlaceElement)locationListAdapter.getItem(info.position);
        	// Context menu title
            menu.setHeaderTitle(selectedElement.describe(getApplicationContext()));

            // Delete 
            menu.add(0, 0, 0, getString(R.string.location_place_contextmenu_delete));
        }
    }
    // ******************************************************************************
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // For id 100 the dialog is built and shown here. Yes goes to LocationSetupSaveListener and
        // No to LocationSetupFinishListener, both given this activity.
        switch(id)
        {
        case 100:
        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        	dialogBuilder.setCancelable(true);
        	dialogBuilder.setMessage(getString(R.string.dialog_confirmation_text));
        	dialogBuilder.setPositiveButton(getString(R.string.dialog_confirmation_yes), new LocationSetupSaveListener(this));
        	dialogBuilder.setNegativeButton(getString(R.string.dialog_confirmation_no), new LocationSetupFinishListener(this));
        	AlertDialog confirmationDialog = dialogBuilder.create();
        	confirmationDialog.show();
        	break;
        default:
        	break;
        }
    	
        return super.onCreateDialog(id);
   	}
    // ******************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_location_setup, menu);
        return super.onCreateOptionsMenu(menu);
    }
    // ******************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Home reuses onBackPressed, so Up also asks about unsaved changes. The record item passes
        // itself so its icon and title flip with the state.
        switch (item.getItemId())
        {
        // Respond to the action bar's Up/Home button    
        case android.R.id.home:			
   			// Came back from this activity
   			onBackPressed();
            break;
        case R.id.action_add_cell:
        	addCell();
        	break;
        case R.id.action_record_cell:
        	toggleRecording(item);
        	break;
        }
        return super.onOptionsItemSelected(item);
    }
    // ******************************************************************************
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Caches the record item each time the menu is prepared and syncs it with place.active.
		// This keeps it correct after toggles from the image button.
		recordMenuItem = menu.findItem(R.id.action_record_cell);
		updateRecordIcon(recordMenuItem);
		return super.onPrepareOptionsMenu(menu);
	}
}
