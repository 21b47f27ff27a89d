/*
 * Runnable that, each time it is run, builds a short Toast from the profile_disabled string
 * resource on the stored Context and shows it; Android needs a thread with a Looper, normally the
 * main thread, to show a Toast.
 */
package de.dravilix.perfectprofile.global.profile;

import android.content.Context;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;

// shows the "profile disabled" Toast message
class DisabledToast implements Runnable {
    final Profile    owner;
    final Context    context;

    DisabledToast(Profile owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(context, R.string.profile_disabled, Toast.LENGTH_SHORT);
        toast.show();
    }
}
