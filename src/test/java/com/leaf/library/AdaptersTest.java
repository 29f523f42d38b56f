/*
 * Checks three adapters under Robolectric: the list adapter's item access, its shared backing list
 * and clearing; the fragment adapter's page order; and the repeating pager adapter's wrap-around
 * positions, with views attached to and detached from a real container.
 */
package com.leaf.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.leaf.library.adapter.ListDatasAdapter;
import com.leaf.library.adapter.ListFragmentAdapter;
import com.leaf.library.adapter.RepeatViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void listDatasAdapterServesItsItemsAndSharesTheCallersList() {
        ListDatasAdapter<String> adapter = new ListDatasAdapter<String>(activity, "a", "b") {
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        assertEquals(2, adapter.getCount());
        assertEquals("b", adapter.getItem(1));
        // An index past the end gives null rather than an exception.
        assertNull(adapter.getItem(2));
        List<String> callers = new ArrayList<String>(Arrays.asList("x"));
        // setDatas keeps the caller's own list, so the add below shows up in callers.
        adapter.setDatas(callers);
        adapter.add("y");
        assertEquals(Arrays.asList("x", "y"), callers);
        adapter.clearAll();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void listFragmentAdapterServesItsPagesInOrder() {
        ListFragmentAdapter adapter = new ListFragmentAdapter(activity.getSupportFragmentManager());
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        adapter.addPage(first);
        adapter.addPage(second);
        assertEquals(2, adapter.getCount());
        assertSame(second, adapter.getItem(1));
    }

    @Test
    public void repeatViewPagerAdapterWrapsPastTheLastPage() {
        List<View> pages = Arrays.asList(new View(activity), new View(activity), new View(activity));
        RepeatViewPagerAdapter<View> adapter = new RepeatViewPagerAdapter<View>(pages);
        FrameLayout container = new FrameLayout(activity);
        // The repeating adapter reports Integer.MAX_VALUE pages and maps each position onto the
        // three views.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        // Position 4 over three pages is 4 % 3 = 1, so the second view is both added to the
        // container and returned.
        assertSame(pages.get(1), adapter.instantiateItem(container, 4));
        assertSame(pages.get(1), container.getChildAt(0));
        // destroyItem removes the given view, which leaves the container empty.
        adapter.destroyItem(container, 4, pages.get(1));
        assertEquals(0, container.getChildCount());
    }
}
