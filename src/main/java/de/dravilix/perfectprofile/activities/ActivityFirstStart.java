/*
 * Intro screen shown once, on the first start (ProfileFragment.onStart(), after the default profile has
 * been made). It only explains the app; its button closes it.
 */
package de.dravilix.perfectprofile.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.dravilix.perfectprofile.R;

public class ActivityFirstStart extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{
    // ***********************************************************
    // On creating the activity, fill it with data
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start);
        setTitle(R.string.title_activity_first_start);

        Button okButton = (Button) findViewById(R.id.first_start_ok);
        okButton.setOnClickListener(this);
    }
    // ***********************************************************
    // The button closes the intro
    @Override
    public void onClick(View v)
    {
        finish();
    }
}
