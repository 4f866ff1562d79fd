/* Stand-in for the Android support library's FragmentPagerAdapter (not served here): supplies one fragment per ViewPager page. */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Adds the page's fragment to the pager (reusing the one already there) and returns it. */
    public Fragment instantiateItem(ViewGroup container, int position) {
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = manager.findFragmentByTag(name);
        if (fragment == null) {
            fragment = getItem(position);
            FragmentTransaction t = manager.beginTransaction();
            t.add(container.getId(), fragment, name);
            // Commits each page at once; the library commits in finishUpdate.
            t.commitNow();
        }
        return fragment;
    }
}
