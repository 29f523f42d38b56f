/*
 * Checks three library widgets under Robolectric: AdView fed with images from a local server,
 * HKDialogLoading closed by the back key, and LinearLayoutListView built from an adapter. Each
 * test drives its widget through clicks, key events and manual looper and scroll steps in place of
 * real frames.
 */
package com.leaf.library;

import static com.leaf.library.TestSupport.await;
import static com.leaf.library.TestSupport.base;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leaf.library.widget.AdView;
import com.leaf.library.widget.HKDialogLoading;
import com.leaf.library.widget.LinearLayoutListView;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void adViewShowsRemoteImagesTurnsPagesReportsClicksAndCloses() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8 by 8 PNG, served for every path, so each ad URL yields a decodable image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = TestSupport.serve(exchange -> TestSupport.reply(exchange, 200, png.toByteArray()));
        try {
            AdView adView = new AdView(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.speed, "500").addAttribute(R.attr.closeAble, "true").build());
            activity.setContentView(adView);
            AdView.AdAdapter adapter = new AdView.AdAdapter(activity);
            AdView.AdItem first = () -> base(server) + "/a.png";
            AdView.AdItem empty = () -> "";
            AdView.AdItem second = () -> base(server) + "/b.png";
            AdView.AdItem third = () -> base(server) + "/c.png";
            adapter.setAdItems(Arrays.asList(first, empty, second, third));
            // The item with an empty URL is not counted: four items give a count of three.
            assertEquals(3, adapter.getCount());
            int[] clicked = {-1};
            adapter.setOnAdClickListener(pos -> clicked[0] = pos);
            adView.setAdapter(adapter);

            ViewPager pager = (ViewPager) adView.findViewById(R.id.viewPaper);
            // At page 0 the pager holds the current page and its neighbour, so two children exist,
            // and both images must have arrived from the server.
            await(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                    && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
            pager.getChildAt(1).performClick();
            // The clicked child is page 1, and the listener receives that position.
            assertEquals(1, clicked[0]);

            // as a device draws: the looper in 100 ms steps, each followed by the pager's scroll pass
            List<Integer> shown = new ArrayList<>(Arrays.asList(pager.getCurrentItem()));
            // At most 60 steps, six seconds of looper time, stopping once five pages have been
            // recorded.
            for (int step = 0; step < 60 && shown.size() < 5; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Without drawing, the pager's scroll only advances when computeScroll is called
                // by hand after each looper step.
                pager.computeScroll();
                if (pager.getCurrentItem() != shown.get(shown.size() - 1)) {
                    shown.add(pager.getCurrentItem());
                }
            }
            // The sequence shows paging moving on by itself and wrapping from the last of the
            // three pages back to the first.
            assertEquals(Arrays.asList(0, 1, 2, 0, 1), shown);
            adView.findViewById(R.id.adCloseBtn).performClick();
            assertEquals(View.GONE, adView.getVisibility());

            // new items: leaving page 0 behind takes its old view out of the pager
            View oldFirst = null;
            // Child order in the pager need not match page order, so each child is clicked until
            // one reports position 0.
            for (int i = 0; oldFirst == null; i++) {
                pager.getChildAt(i).performClick();
                oldFirst = clicked[0] == 0 ? pager.getChildAt(i) : null;
            }
            adapter.setAdItems(Arrays.asList(third, second, first));
            adapter.notifyDataSetChanged();
            // Jumping to page 2 without animation puts page 0 outside the kept range, and the
            // assertion checks its old view was detached.
            pager.setCurrentItem(2, false);
            assertNull(oldFirst.getParent());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void theLoadingDialogShowsUntilBack() {
        HKDialogLoading loading = new HKDialogLoading(activity);
        loading.show();
        assertTrue(loading.isShowing());
        // A back key down event alone is enough to dismiss the dialog.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(loading.isShowing());
    }

    @Test
    public void linearLayoutListViewBindsEachItemAndReportsTheClickedIndex() {
        LinearLayoutListView list = new LinearLayoutListView(activity);
        int[] clicked = {-1};
        list.setOnItemClickListener((view, parent, position) -> clicked[0] = position);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        // One child view per adapter item, each bound by the adapter's getView.
        assertEquals(3, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(2).performClick();
        assertEquals(2, clicked[0]);
    }
}
