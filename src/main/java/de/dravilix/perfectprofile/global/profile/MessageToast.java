/*
 * Runnable that, each time it is run, shows the stored message text as a short Toast on the stored
 * Context, so the toast can be handed on as a task instead of being shown at once.
 */
package de.dravilix.perfectprofile.global.profile;

import android.content.Context;
import android.widget.Toast;

// shows a Toast message
class MessageToast implements Runnable {
    final Profile    owner;
    final Context    context;
    final String     message;

    MessageToast(Profile owner, Context context, String message) {
        this.owner = owner;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
