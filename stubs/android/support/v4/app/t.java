/*
 * Stand-in for the obfuscated support-library class android.support.v4.app.t: it hands on to the
 * real android.support.v4.app.FragmentManager, which it holds. The code only passes it to the
 * constructor of aa.
 */
package android.support.v4.app;

public class t {

    final FragmentManager manager;

    public t(FragmentManager manager) {
        this.manager = manager;
    }
}
