/*
 * The about screen, opened from MoreFragment: it shows the application's name and version. The
 * Up button closes it.
 */
package billing.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;

public class ActivityAbout extends android.support.v7.app.AppCompatActivity {

    private android.support.v7.app.ActionBar actionBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The theme must give this screen an action bar, since the result of getSupportActionBar
        // is used with no null check.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // If the package lookup fails, the version stays empty, and the about text is still filled
        // with an empty version.
        String version = "";
        try {
            // Flag 0 asks only for the basic package info, which already includes versionName.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // own package, always found
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes, so the user returns to whatever screen opened this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
