/*
 * Lets the user pick a colour with a ColorPickerView and shows it in a preview swatch filled with
 * a gradient. onCreate reads the starting colour from the launching intent's extras, pushes it
 * into the picker and draws the preview. From then on the picker calls onValueChanged on every
 * change, and that method only redraws the preview. The chosen colour is read from the picker only
 * when the user leaves by back or the home button. It goes back in the same launching intent under
 * the profile_setup_color key with RESULT_OK, so the caller gets a result whether or not the
 * colour changed.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.utils.ThemeUtils;
import de.dravilix.perfectprofile.utils.elements.ColorPickerView;
import de.dravilix.perfectprofile.utils.elements.ValueChangeListener;

public class ActivityColorSelection extends android.support.v7.app.AppCompatActivity implements ValueChangeListener {

    private static final String TAG = ActivityColorSelection.class.getSimpleName();
    
    /**
     * Id of the yes/no confirmation dialog built in onCreateDialog.
     */
    private final int DIALOG_CONFIRMATION_YES_NO = 100;

    private ColorPickerView colorPicker = null;
    /**
     * Colour handed back to the caller; it is written from the extras at start and from the picker
     * on back, not on each picker change.
     */
    private int selectedColor = 0xFFF7F7F7; 
    /**
     * Copy of the colour the screen was opened with, taken once in onCreate.
     */
    private int initialColor = 0xFFF7F7F7;
    private ImageView previewView = null;
    
    private android.support.v7.app.ActionBar actionBar = null;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_color_selection );
        
        // ColorSelector
        colorPicker = (ColorPickerView) findViewById(R.id.color_selector);
        // Registering this activity makes every colour change in the picker call onValueChanged.
        colorPicker.setOnColorChangedListener(this);
        colorPicker.setAlpha(1.0f);
        
        // Preview
        previewView = (ImageView) findViewById(R.id.color_selected);
        
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setHomeButtonEnabled(true);
        
        // Extract selected color from intent's extras
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            // Bundle.getInt without a default returns 0 when the key is absent, so a missing extra
            // replaces the field's initial value with 0.
            selectedColor = extras.getInt( getString(R.string.profile_setup_color) );
        }
        initialColor = selectedColor;
        colorPicker.setColor( selectedColor );
        // The preview is drawn explicitly here so it matches the starting colour before the user
        // touches the picker.
        onValueChanged( selectedColor );
    }
    
    /**
     * Reuses the launching intent, so any extras the caller sent come back as well, with the
     * colour extra overwritten by selectedColor. It only sets the result; the caller of this
     * method must finish the activity.
     */
    final void returnColorResult() {
        
        // Keep return information in the intent and return it
        Intent intent = getIntent();

        // Attach selection result in intent as extra
        intent.putExtra( getString(R.string.profile_setup_color), selectedColor );
        
        // Finish and return
        setResult( RESULT_OK, intent);
    }

    // Value has changed
    @Override
    public void onValueChanged(int newColor) {
        
        // Generate gradient background for preview
        GradientDrawable gradient = null;
        // The gradient runs from a darkened copy of the colour at bottom-left to the colour itself
        // at top-right, drawn as a rectangle with corner radius 7.
        int colorStart = ThemeUtils.getDarkerShade(newColor);
        int colorEnd = newColor;
        gradient = new GradientDrawable( GradientDrawable.Orientation.BL_TR , 
                                         new int[] { colorStart, colorEnd } );
        gradient.setShape( GradientDrawable.RECTANGLE );
        gradient.setCornerRadius( 7.0f );
        previewView.setBackgroundDrawable( gradient );
    }

    @Override
    public void onActivityResult( int request_code, int result_code, Intent intent ) {
        super.onActivityResult( request_code, result_code, intent );
    }
    
    @Override
    public void onBackPressed() {
        // The picker's current colour is captured here because onValueChanged never updates
        // selectedColor.
        selectedColor = colorPicker.getColor();
        returnColorResult();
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
                // The action bar's home item takes the same path as back, so it also returns the
                // colour.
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
            case DIALOG_CONFIRMATION_YES_NO :
                builder = new AlertDialog.Builder( this );
                builder.setCancelable( true );
                builder.setMessage( getString(R.string.dialog_confirmation_text) );
                // Both buttons are handled by listener objects that receive this activity.
                builder.setPositiveButton( getString(R.string.dialog_confirmation_yes),
                        new ColorSelectionSaveListener(this) );
                builder.setNegativeButton( getString(R.string.dialog_confirmation_no),
                        new ColorSelectionFinishListener(this) );
                dialog = builder.create();
                dialog.show();
                break;
 
            default :
                break;
        }
 
        return super.onCreateDialog( id );
    }
}
