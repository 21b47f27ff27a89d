/*
 * Shows a list of 28 selectable profile icons and hands the chosen index back to the caller.
 * onCreate builds one IconEntry per index from ThemeUtils.getIconResource and the matching
 * Profile.colorIconIds string, then reads the current colour and icon id from the launching
 * intent's extras. Tapping a row stores its position as selectedIconId and goes straight through
 * onBackPressed, which puts the id into the launching intent with RESULT_OK and finishes. Leaving
 * by back or home without tapping returns the id the screen was opened with.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.utils.ThemeUtils;

import java.util.ArrayList;

public class ActivityIconSelection extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String logTag = ActivityIconSelection.class.getSimpleName();

    /**
     * Read from the extras, using this same value as the default.
     */
    int selectedColor = 0xFFF7F7F7;
    /**
     * Icon index returned to the caller; it equals a list position, so valid values are 0 to 27.
     */
    int selectedIconId = 0;
    
    private ListView iconList = null;
    
    private android.support.v7.app.ActionBar actionBar = null;

    private ArrayList icons = null;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_icon_selection );
        
        // Load selectable icons from theme and convert into IconEntry
        icons = new ArrayList();
        // 28 must not exceed the length of Profile.colorIconIds, otherwise the array access
        // throws.
        for ( int i = 0; i < 28; i++ ) {
            IconEntry iconentry = new IconEntry(this, i, ThemeUtils.getIconResource(i), getString(Profile.colorIconIds[i]));
            icons.add( iconentry );
        }

        // IconList
        iconList = (ListView) findViewById(R.id.iconlist_icon);
        IconSelectionAdapter iAdapter = new IconSelectionAdapter(this, this, R.layout.item_icon_list, icons);
        iconList.setAdapter(iAdapter);
        iconList.setOnItemClickListener(this);
        
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setHomeButtonEnabled(true);
        
        // Extract selected color from intent's extras
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            // When a key is absent, the colour falls back to the field's initial value and the
            // icon to index 0.
            selectedColor = extras.getInt( getString( R.string.profile_setup_color ), 0xFFF7F7F7 );
            selectedIconId = extras.getInt( getString( R.string.profile_setup_icon_id ), 0 );
        }
    }
    
    /**
     * Reuses the launching intent, so the caller's extras, including the colour, come back with
     * the icon id overwritten. It only sets the result, so its callers finish the activity.
     */
    final void returnIconResult() {
        
        // Keep return information in the intent and return it
        Intent intent = getIntent();

        // Attach selection result in intent as extra
        intent.putExtra( getString(R.string.profile_setup_icon_id), selectedIconId );
        
        // Finish and return
        setResult( RESULT_OK, intent);
    }

    @Override
    public void onActivityResult( int request_code, int result_code, Intent intent ) {
        super.onActivityResult( request_code, result_code, intent );
    }
    
    @Override
    public void onBackPressed() {
        returnIconResult();
        this.finish();
    }
    
    // Menu generation
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        return super.onCreateOptionsMenu( menu );
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home :
                onBackPressed();
                break;
 
            default :
                break;
        }
        return super.onOptionsItemSelected( item );
    }
    
    // Dialog generation
    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog;
        AlertDialog.Builder builder;
        
        switch ( id ) {
            // --- Confirmation Yes/No Dialog --------------------------------
            case 100 :
                builder = new AlertDialog.Builder( this );
                builder.setCancelable( true );
                builder.setMessage( getString(R.string.dialog_confirmation_text) );
                // Both buttons are handled by listener objects that receive this activity.
                builder.setPositiveButton( getString(R.string.dialog_confirmation_yes),
                        new IconSelectionSaveListener(this) );
                builder.setNegativeButton( getString(R.string.dialog_confirmation_no),
                        new IconSelectionFinishListener(this) );
                dialog = builder.create();
                dialog.show();
                break;
 
            default :
                break;
        }
 
        return super.onCreateDialog( id );
    }
    
    // Itemclick event handler
    @Override
    public void onItemClick( AdapterView parent, View view, int position, long id) {
        // The position works as the icon id because entries were added in index order, so row 5
        // holds the entry built for icon 5.
        selectedIconId = position;
        iconList.invalidate();
        view.invalidate();
        // Goes through the back path so the tapped id is returned and the screen closes at once.
        onBackPressed();
    }
}
