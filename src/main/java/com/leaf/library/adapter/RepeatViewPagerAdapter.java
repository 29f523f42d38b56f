/*
 * Reuses the base class's pages but reports the largest int as the page count, so pager positions
 * practically never run out.
 */
package com.leaf.library.adapter;

import android.view.View;

import java.util.List;

public class RepeatViewPagerAdapter<T extends View> extends ViewPagerAdapter<T>
{


    public RepeatViewPagerAdapter(List<T> mPages) {
        super(mPages);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

}
