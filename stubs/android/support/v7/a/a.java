/*
 * Stand-in for the obfuscated support-library class android.support.v7.a.a: it hands on to the
 * real android.support.v7.app.ActionBar, which it wraps (see r.g()).
 */
package android.support.v7.a;

import android.support.v7.app.ActionBar;

public class a {

    final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    // setDisplayHomeAsUpEnabled
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    // setHomeButtonEnabled
    public void b(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    // newTab
    public d c() {
        return new d(actionBar.newTab());
    }

    // addTab
    public void a(d tab) {
        actionBar.addTab(tab.tab);
    }

    // setNavigationMode
    public void c(int mode) {
        actionBar.setNavigationMode(mode);
    }

    // getTabCount
    public int d() {
        return actionBar.getTabCount();
    }

    // getTabAt
    public d d(int index) {
        return d.of(actionBar.getTabAt(index));
    }
}
