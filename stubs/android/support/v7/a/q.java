/*
 * Stand-in for the obfuscated support-library class android.support.v7.a.q: it hands on to the
 * real android.support.v7.app.AlertDialog.Builder, which it extends.
 */
package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class q extends AlertDialog.Builder {

    public q(Context context) {
        super(context);
    }

    // setMessage
    public q b(CharSequence message) {
        setMessage(message);
        return this;
    }

    // setCancelable
    public q a(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    // setPositiveButton
    public q a(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    // setNegativeButton
    public q b(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    // create
    public AlertDialog b() {
        return create();
    }
}
