/*
 * Adapts a fixed list of views to a ViewPager. Each page is added to the container when the pager
 * asks for it and removed when the pager drops it. The view itself is the key the pager tracks the
 * page by.
 */
package com.br.pl.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager that are ready-made views, one per page in list order.
 */
public class MyPagerAdapter extends PagerAdapter {
    private List<? extends View> mListViews;

    public MyPagerAdapter(List<? extends View> listViews) {
        this.mListViews = listViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds only because instantiateItem returns the page's view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
