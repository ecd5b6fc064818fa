/*
 * Stand-in for the Android support library's PagerAdapter (android.support.v4.view), which can't be
 * had here: gives the ViewPager stand-in its pages.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    /** Puts the page at the position into the container and returns what stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
