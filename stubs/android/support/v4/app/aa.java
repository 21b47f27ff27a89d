/*
 * Stand-in for the obfuscated support-library class android.support.v4.app.aa: it hands on to the
 * real android.support.v4.app.FragmentPagerAdapter. a(int) is getItem, b() is getCount and c() is
 * notifyDataSetChanged.
 */
package android.support.v4.app;

public abstract class aa extends FragmentPagerAdapter {

    public aa(t fragmentManager) {
        super(fragmentManager.manager);
    }

    // getItem
    public abstract l a(int position);

    // getCount
    public abstract int b();

    // notifyDataSetChanged
    public void c() {
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }
}
