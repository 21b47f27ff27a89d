/*
 * Stand-in for the obfuscated support-library class android.support.v7.a.d: it hands on to the
 * real android.support.v7.app.ActionBar.Tab, which it wraps. The real tab's tag holds its one
 * wrapper, so the tag set through a(Object) is kept here.
 */
package android.support.v7.a;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

public class d {

    final ActionBar.Tab tab;
    private Object tag = null;

    d(ActionBar.Tab tab) {
        this.tab = tab;
        tab.setTag(this);
    }

    // The wrapper of a real tab made by a.c().
    static d of(ActionBar.Tab tab) {
        return tab == null ? null : (d) tab.getTag();
    }

    // getPosition
    public int a() {
        return tab.getPosition();
    }

    // getTag
    public Object e() {
        return tag;
    }

    // setText
    public d a(CharSequence text) {
        tab.setText(text);
        return this;
    }

    // setIcon
    public d a(int resId) {
        tab.setIcon(resId);
        return this;
    }

    // setTag
    public d a(Object tag) {
        this.tag = tag;
        return this;
    }

    // setTabListener: the real callbacks go to the listener with this wrapper; the real
    // FragmentTransaction is not handed on (the code never reads it).
    public d a(final e listener) {
        tab.setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.a(of(t), null);
            }

            @Override
            public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.b(of(t), null);
            }

            @Override
            public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.c(of(t), null);
            }
        });
        return this;
    }
}
