/*
 * Stand-in for the obfuscated support-library interface android.support.v7.a.e, the real
 * android.support.v7.app.ActionBar.TabListener; d.a(e) bridges the real callbacks to it.
 */
package android.support.v7.a;

import android.support.v4.app.ac;

public interface e {

    // onTabSelected
    void a(d tab, ac ft);

    // onTabUnselected
    void b(d tab, ac ft);

    // onTabReselected
    void c(d tab, ac ft);
}
