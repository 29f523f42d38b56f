package com.leaf.library.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the given views; position p shows page p % size, so a subclass may report more pages.
 */
public class ViewPagerAdapter<T extends View> extends PagerAdapter
{
    private List<T> mPages;

    public ViewPagerAdapter(List<T> mPages) {
        this.mPages = mPages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T page = mPages.get(position % mPages.size());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
