/*
 * Stand-in for Google Play services' +1 button (com.google.android.gms.plus.PlusOneButton). It is
 * part of a sign-in/social service that is not rebuilt here, so this is a plain button showing "+1"
 * that layouts can hold and that ignores initialize.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(String url, int activityRequestCode) {
    }
}
