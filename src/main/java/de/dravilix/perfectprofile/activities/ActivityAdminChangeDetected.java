/*
 * Started by AdminReceiver.onPasswordChanged (as a new task) after another app changed the lock
 * screen password: the receiver has already removed the device administrator rights, and this
 * screen tells the user so. Its button closes it.
 */
package de.dravilix.perfectprofile.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.dravilix.perfectprofile.R;

public class ActivityAdminChangeDetected extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{
    // ***********************************************************
    // On creating the activity, fill it with data
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_change_detected);
        setTitle(R.string.title_activity_admin_change_detected);

        Button okButton = (Button) findViewById(R.id.admin_change_ok);
        okButton.setOnClickListener(this);
    }
    // ***********************************************************
    // The button closes the notice
    @Override
    public void onClick(View v)
    {
        finish();
    }
}
