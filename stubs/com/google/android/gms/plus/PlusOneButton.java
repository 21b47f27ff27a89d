/*
 * Stand-in for Google Play services' +1 button (com.google.android.gms.plus.PlusOneButton). It is
 * part of a sign-in/social service that is not rebuilt here, so this is a plain, empty view that
 * layouts can hold and that ignores initialize.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
    }
}
