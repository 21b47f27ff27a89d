/*
 * Entry point for intents from other apps. It logs every received action, and for the
 * ACTIVATE_PROFILE action, compared case-insensitively, it looks up a profile by the PROFILE_NAME
 * extra, also ignoring case. A found profile is activated by sending its index to
 * ServiceProfileSet. A missing or empty name, or a name that matches no profile, produces a toast
 * and an info log entry, and any other action is only logged. The activity always finishes without
 * showing a layout.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.services.ServiceProfileSet;

public class ActivityExternalIntent extends Activity {

    private static final String TAG = ActivityExternalIntent.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log event
        GlobalData gdata = (GlobalData) getApplicationContext();
        String msg = gdata.getString(R.string.receiver_externalintent) + ": "
                + getIntent().getAction();
        gdata.logRuleEvent(TAG, msg, -1);

        // Activate the profile named in the intent's extras
        if ("de.dravilix.perfectprofile.action.ACTIVATE_PROFILE"
                .equalsIgnoreCase(getIntent().getAction()) == true) {

            // First extract given profile name
            boolean nameMissing = true;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                // The empty default makes a missing key take the same nameMissing path as an empty
                // value.
                String profileName = extras.getString(
                        "PROFILE_NAME",
                        "");

                // Try to find profile with that name
                if (profileName.length() > 0) {
                    nameMissing = false;

                    // Search profile in global data
                    boolean profileFound = false;
                    Profile profile = null;
                    // The search stops at the first match, so when two names differ only in case
                    // the earlier profile in the list wins.
                    for (int i = 0; i < gdata.profiles.size(); i++) {
                        profile = (Profile) gdata.profiles.get(i);

                        if (profile.name.equalsIgnoreCase(profileName)) {

                            // Profile found
                            profileFound = true;
                            break;
                        }
                    }

                    // profileFound is needed because after an unsuccessful loop profile still
                    // points at the last entry checked, which is not null when the list has
                    // entries.
                    if (profileFound) {

                        // Use background service to activate found profile
                        Intent mintent = new Intent(getApplicationContext(),
                                ServiceProfileSet.class);
                        // The service is given the profile's index under ProfileId, not its name.
                        mintent.putExtra("ProfileId", profile.index);
                        startService(mintent);

                    } else {

                        // Profile was not found, log message
                        Toast.makeText(
                                this,
                                R.string.intent_profile_not_found,
                                Toast.LENGTH_LONG).show();
                        gdata.logInfo(TAG, gdata.getString(R.string.intent_profile_not_found));
                    }
                }
            }

            // nameMissing stays true both when there are no extras and when the name is empty.
            if (nameMissing) {

                // Output failure
                Toast.makeText(
                        this,
                        R.string.intent_profile_no_name,
                        Toast.LENGTH_LONG).show();
                gdata.logInfo(TAG, gdata.getString(R.string.intent_profile_no_name));
            }
        }
        
        this.finish();
    }
}
