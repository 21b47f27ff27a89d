/*
 * Stand-in for the obfuscated support-library class android.support.v7.a.r: it hands on to the
 * real android.support.v7.app.AppCompatActivity, which it extends. g() is getSupportActionBar
 * wrapped as android.support.v7.a.a; getSupportActionBar() itself stays the real one.
 */
package android.support.v7.a;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class r extends AppCompatActivity {

    // getSupportActionBar
    public a g() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
