/*
 * Edits a single ProfileExtra: its name, a type number and a value. The type number is used
 * directly as the spinner position, with 0 for string, 1 for integer and 2 for double. showExtra
 * and readExtra must map these numbers the same way. onCreate loads the extra from "EXTRA_EXTRA"
 * and keeps a copy for comparison. onBackPressed reads the fields back and returns the extra under
 * the same key with RESULT_OK, but only when it changed and has a non-empty name.
 */
package de.dravilix.perfectprofile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.ProfileExtra;

public class ActivityProfileIntentsExtraSetup extends android.support.v7.app.AppCompatActivity
{
    private static final String TAG = ActivityProfileIntentsExtraSetup.class.getSimpleName();

    private android.support.v7.app.ActionBar actionBar = null;

    private EditText    nameEdit = null;
    private EditText    valueEdit = null;
    private Spinner     typeSpinner = null;

    private int selectedPosition = -1;
    private ProfileExtra extra = null;
    /**
     * Copy taken in onCreate before any edit. It is compared with extra when leaving the screen.
     */
    private ProfileExtra original = null;

    /**
     * Only the value of the current type is written to the value field. A type outside 0..2 still
     * sets the spinner, but leaves the value field as it is.
     */
    private void showExtra()
    {
        nameEdit.setText(extra.name);
        typeSpinner.setSelection(extra.type);

        switch (extra.type)
        {
            case 0:     // string
                valueEdit.setText(extra.stringValue);
                break;

            case 1:     // integer
                valueEdit.setText(Integer.toString(extra.intValue));
                break;

            case 2:     // double
                valueEdit.setText(Double.toString(extra.doubleValue));
                break;
        }
    }

    /**
     * Writes the name, the type and the value parsed for the chosen type back into extra. Values
     * of the other types are not cleared, so switching from string to integer keeps the old
     * stringValue.
     */
    private void readExtra()
    {
        String value = null;
        boolean success = true;

        extra.name = this.nameEdit.getText().toString();
        extra.type = this.typeSpinner.getSelectedItemPosition();
        value = this.valueEdit.getText().toString();

        switch (extra.type)
        {
            case 0:     // string
                extra.stringValue = value;
                break;

            case 1:     // integer
                // clear to reset last value before new value was written
                extra.intValue = 0;

                int tmpInt = 0;
                success = true;

                try
                {
                    // parseInt also fails on decimals such as "1.5" and on values beyond int range
                    // such as "3000000000"; these end as 0 too.
                    tmpInt = Integer.parseInt(value);
                }
                catch (Exception e)
                {
                    success = false;
                }

                if (success)
                {
                    extra.intValue = tmpInt;
                }
                break;

            case 2:     // double
                // clear to reset last value before new value was written
                extra.doubleValue = 0.0;

                double tmpDouble = 0.0;
                success = true;

                try
                {
                    tmpDouble = Double.parseDouble(value);
                }
                catch (Exception e)
                {
                    success = false;
                }

                if (success)
                {
                    extra.doubleValue = tmpDouble;
                }
                break;
        }
    }

    private void returnResult()
    {
        // The extra goes back under "EXTRA_EXTRA", the key both calling screens read in
        // onActivityResult.
        Intent data = getIntent();

        // write result data into intent
        data.putExtra("EXTRA_EXTRA", extra);

        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed()
    {
        readExtra();

        if (extra.differsFrom(original))
        {
            // A changed extra with an empty name shows a toast and keeps the screen open. An
            // unchanged one leaves with the canceled result.
            if (extra.name.length() == 0)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.profile_intents_extra_name_none), Toast.LENGTH_SHORT).show();
                return;
            }

            // return result
            returnResult();
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_intents_extra_setup);
        // Default result, so leaving without returnResult reports a cancel to the caller.
        setResult(RESULT_CANCELED, getIntent());

        // get references
        this.nameEdit           = (EditText) findViewById(R.id.profile_intents_extra_extra_value);
        this.valueEdit          = (EditText) findViewById(R.id.profile_intents_extra_value_value);
        this.typeSpinner        = (Spinner) findViewById(R.id.profile_intents_extra_type_value);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // retrieve intent data instance
        Intent intentExtras = getIntent();
        Bundle extras = intentExtras.getExtras();
        extra = (ProfileExtra) extras.getSerializable("EXTRA_EXTRA");
        // The comparison copy is taken before showExtra, so nothing on screen has changed extra
        // yet.
        original = new ProfileExtra(extra);

        showExtra();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // back
            case android.R.id.home:
                // The home button in the action bar uses the same exit path as back, including the
                // name check.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
