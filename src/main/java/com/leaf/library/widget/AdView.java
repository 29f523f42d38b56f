/*
 * Shows a set of ad images in a ViewPager that advances on its own every speed milliseconds, with
 * an optional close button that hides the whole view. AdAdapter turns each AdItem with a non-empty
 * URL into a RemoteImageView page and keeps its image and item lists index-aligned, so a tapped
 * page maps back to its position. Advancing is a chain of Handler posts: setAdapter posts the
 * first, the posted runnable moves the pager, scroll motion cancels pending posts, and every
 * scroll-state change posts the next. Closing or leaving the window removes pending posts.
 */
package com.leaf.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leaf.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播控件
 */
public class AdView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager adViewPager;
    private AdAdapter adapter;

    /**
     * Delay in milliseconds between automatic advances, used when no speed attribute is given.
     */
    private int DEFAULT_SPEED = 3 * 1000;
    private int speed;  //播放速度
    private boolean closeAble = false;   //关闭按钮是否可见

    public AdView(Context context) {
        super(context);
        speed = DEFAULT_SPEED;
        init(context);
    }


    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        // Indexes 0 and 1 are the first and second attributes declared in the AdView styleable, so
        // reordering that declaration changes which value lands in speed and which in closeAble.
        speed = typed.getInt(0, DEFAULT_SPEED);
        closeAble = typed.getBoolean(1, false);
        // init reads closeAble, so it must be set before this call; the one-argument constructor
        // leaves it false and never shows the close button.
        init(context);
        typed.recycle();
    }

    private void init(Context context) {
        //初始化控件
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.leaf_item_ad_view, null);
        adViewPager = (ViewPager) rootView.findViewById(R.id.viewPaper);
        adViewPager.setOnPageChangeListener(this);

        View adCloseBtn = rootView.findViewById(R.id.adCloseBtn);
        if (closeAble) {
            adCloseBtn.setVisibility(View.VISIBLE);
            adCloseBtn.setOnClickListener(this);
        } else {
            adCloseBtn.setVisibility(View.GONE);
        }

        // The layout was inflated with no parent, so its root's own layout parameters were
        // dropped; explicit match-parent parameters make it fill this view.
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AdAdapter getAdapter() {
        return adapter;
    }

    /**
     * 设置适配器
     */
    public void setAdapter(AdAdapter adapter) {
        this.adapter = adapter;
        adViewPager.setAdapter(adapter);
        // Starts the advance chain, which then continues through onPageScrollStateChanged because
        // the runnable does not post itself again.
        startMove();
    }

    /**
     * Any scroll motion, by hand or automatic, cancels the pending advance so a drag is not
     * interrupted. The pager's still scroll after a new adapter's first layout (offset 0) is no
     * motion, so the advance that setAdapter posted stays.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels != 0) {
            stopMove();
        }
    }

    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Each state change (drag, settle, idle) posts another advance, and this is what keeps the
        // rotation going after every page change.
        startMove();
    }

    @Override
    public void onClick(View view) {
        // Hides the whole ad view, not just the button, and cancels any advance still pending.
        setVisibility(GONE);
        stopMove();
    }

    public static class AdAdapter extends PagerAdapter implements OnClickListener {
        private List<AdItem> datas;
        private List<ImageView> images;
        private Context context;

        public OnAdClickListener onAdClick;

        public void setOnAdClickListener(OnAdClickListener listener) {
            this.onAdClick = listener;
        }

        public AdAdapter(Context context) {
            this.context = context;
            this.datas = new ArrayList<AdItem>();
            this.images = new ArrayList<ImageView>();
        }

        /**
         * An item with an empty or null URL gets no page and is not stored; image and item are
         * added together, so index i in images always matches index i in datas.
         */
        public void adAdItem(AdItem item) {
            String url = item.getAdUrl();
            if (!TextUtils.isEmpty(url)) {
                RemoteImageView image = new RemoteImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.asyncLoadImage(url);
                image.setOnClickListener(this);
                this.images.add(image);
                this.datas.add(item);
            }
        }

        /**
         * Both lists are replaced with fresh ones, so pages from earlier items can no longer be
         * found by position; a null list leaves the adapter empty.
         */
        public void setAdItems(List<? extends AdItem> items) {
            datas = new ArrayList<AdItem>();
            images = new ArrayList<ImageView>();
            if (items != null) {
                for (AdItem item : items) {
                    adAdItem(item);
                }
            }
        }

        public Object getInfo(int pos) {
            // A position at or past the end gives null instead of throwing.
            return (datas != null && pos < datas.size()) ? datas.get(pos) : null;
        }

        @Override
        public final int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, since instantiateItem returns the image view it
            // added.
            return view == object;
        }

        @Override
        public final void destroyItem(View container, int position, Object object) {
            // object is the page's own view, which stays right after setAdItems replaced the lists.
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public final Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(images.get(position));
            return images.get(position);
        }

        @Override
        public void onClick(View view) {
            if (onAdClick != null) {
                // Because the lists are aligned, the tapped view's index in images is its page
                // position; a view no longer in the list is ignored.
                int pos = images.indexOf(view);
                if (pos != -1) {
                    onAdClick.OnAdClick(pos);
                }
            }
        }
    }

    private Handler handler = new Handler();
    private Runnable autoChangeRunner = new Runnable() {

        @Override
        public void run() {
            // This counts the adapter's ads. With 3 ads and current item 2, the next item is 3,
            // which wraps to 0.
            int count = adapter.getCount();
            if (count == 0) return;
            int nextItem = adViewPager.getCurrentItem();
            ++nextItem;
            if (nextItem >= count) {
                nextItem = nextItem % count;
            }
            adViewPager.setCurrentItem(nextItem);
        }
    };

    public void startMove() {
        handler.postDelayed(autoChangeRunner, speed);
    }

    public void stopMove() {
        handler.removeCallbacks(autoChangeRunner);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending advance would keep a closed screen's view, and so the screen, alive.
        stopMove();
        super.onDetachedFromWindow();
    }

    public interface OnAdClickListener {
        void OnAdClick(int pos);
    }

    public interface AdItem {
        String getAdUrl();
    }
}
