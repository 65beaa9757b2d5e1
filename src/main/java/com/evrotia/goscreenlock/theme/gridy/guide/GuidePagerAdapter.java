/*
 * Feeds a ViewPager a caller-supplied list of ready-made views, one page per element. Each view
 * serves as its own page key, so pages are added and removed by position, and no paging state is
 * saved or restored.
 */
package com.evrotia.goscreenlock.theme.gridy.guide;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public final class GuidePagerAdapter extends PagerAdapter {

    List<View> items;

    public GuidePagerAdapter(List<View> list) {
        items = list;
    }

    @Override
    public final int getCount() {
        // A null list yields zero pages instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object instantiateItem(View viewPager, int position) {
        ((ViewPager) viewPager).addView(items.get(position), 0);
        // Returning the view itself as the key is what lets isViewFromObject match pages by
        // identity.
        return items.get(position);
    }

    @Override
    public final void destroyItem(View viewPager, int position, Object view) {
        ((ViewPager) viewPager).removeView(items.get(position));
    }

    @Override
    public final void finishUpdate(View view) {}

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // Reference equality: true only for the exact view handed back by instantiateItem.
        return view == obj;
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {}

    @Override
    public final Parcelable saveState() {
        // Null means there is nothing to restore, which matches the empty restoreState.
        return null;
    }

    @Override
    public final void startUpdate(View view) {}
}
