/*
 * Serves a growing list of Fragment pages to a pager: addPage appends one, and positions follow
 * the order in which pages were added.
 */
package com.leaf.library.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListFragmentAdapter extends FragmentPagerAdapter
{
    private List<Fragment> datas = new ArrayList<Fragment>();

    public ListFragmentAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public Fragment getItem(int pos)
    {
        // The list is created with the adapter and never replaced, so a position outside 0 to
        // count-1 throws from List.get.
        return datas!= null ? datas.get(pos) : null;
    }

    public int getCount()
    {
        return datas != null ? datas.size() : 0;
    }

    public void addPage(Fragment fragment)
    {
        datas.add(fragment);
    }

}
