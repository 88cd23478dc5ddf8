/*
 * Banner widget that wraps a ViewPager with a BannerAdapter, a row of indicator dots and a
 * background thread that advances the page. init(Context) must run first: it finds the pager and
 * dot row, loads three bundled images as default data, attaches the page listener and starts the
 * auto-scroll loop. setData(ArrayList<bannerItem>) then replaces the adapter with items built from
 * the given entries and rebuilds the dots. The loop sleeps mAutoRunTimer milliseconds and skips
 * one turn when the adapter's pause flag is set. Otherwise it posts a page increment to the UI
 * thread and reports the shown id, and close ends the loop after its current sleep.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.zhy.magicviewpager.transformer.AlphaPageTransformer;

import java.util.ArrayList;
import java.util.List;

import me.rai.dscloud.raifuncom.R;

public class RaiAdBanner extends FrameLayout {

    private Activity   context;
    LinearLayout ll_dotGroup;

    private int pointIndex = 0;
    /**
     * Volatile so that the auto-scroll thread sees the value set by close() on the UI thread.
     */
    private volatile boolean isStop = false;

    /**
     * Milliseconds between automatic page advances.
     */
    private int mAutoRunTimer = 5000;

    private ViewPager mViewPager;
    private OnUpdateListener mOnUpdateListener;
    private BannerListener bannerListener;
    private List<RaiAdBannerData> mlist;
    public BannerAdapter mAdapter;

    /**
     * The adapter copies the listener when it is built, so clicks only reach a listener set before
     * setData. The scroll loop's onUpdate call reads this field every time.
     */
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        mOnUpdateListener = onUpdateListener;
    }


    public interface OnUpdateListener {
        void onUpdate(String id);

        void onClick(RaiAdBannerData data);
    }


    class BannerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: with 3 items, position 1073741824 maps to dot 1, which gets the dot
            // drawable while the previously marked dot goes back to dot1. The null checks cover
            // lists of one item, which have no dots.
            if (mlist.size() == 0)
                return;
            int newPointerIndex = position % mlist.size();
            ImageView imgpointer = (ImageView) ll_dotGroup.getChildAt(newPointerIndex);
            ImageView oldPointerIndex = (ImageView) ll_dotGroup.getChildAt(pointIndex);
            if (imgpointer != null)
                imgpointer.setImageResource(R.drawable.dot);
            if (oldPointerIndex != null)
                oldPointerIndex.setImageResource(R.drawable.dot1);
            pointIndex = newPointerIndex;
        }

    }


    public RaiAdBanner(Context context) {
        super(context);
        init();
    }

    //如果要用在XML上,需要填充layout
    public RaiAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RaiAdBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.rai_ad_banner, this);
    }


    public void setData(List<RaiAdBannerData> list) {
        mlist = list;
    }

    public void setAutoRunTimer(int timer) {



        // The input is in seconds, and values below 1 (including 0 and negatives) fall back to one
        // second. Example: 3 gives 3000 ms.
        if (timer < 1 )
            mAutoRunTimer = 1000;
        else
            mAutoRunTimer = timer * 1000;

    }

    /**
     * The context must be an Activity, because the scroll thread posts its work through
     * runOnUiThread. Each call starts another scroll thread.
     */
    public void init(Context context) {

        this.context = (Activity) context;
        initView();
        initData();
        initAction();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The stop flag is checked only before each sleep, so close() takes effect up to
                // one interval later.
                while (true) {
                    if (isStop)
                        break;

                    SystemClock.sleep(mAutoRunTimer);
                    // While the flag is set (a finger is down or moving, or a gesture was
                    // cancelled), this turn is skipped and the flag is cleared. A finger that is
                    // still held sets it again on its next move event.
                    if( mAdapter.pause )
                    {
                        mAdapter.pause = false;
                        continue;
                    }
                    // With one item or none there is nothing to scroll, so the turn passes.
                    if (mAdapter.getListSize() > 1) {
                        // The ViewPager must be changed on the UI thread, so the change is posted
                        // through the Activity.
                        RaiAdBanner.this.context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int index = mViewPager.getCurrentItem();
                                index++;
                                mViewPager.setCurrentItem(index);

                                if( mOnUpdateListener != null )
                                    mOnUpdateListener.onUpdate(mAdapter.mShowId);

                            }
                        });
                    }

                }
            }
        }).start();

    }

    /**
     * Needs init(Context) to have run, since it uses mViewPager and context. Every item starts
     * with the bundled loading bitmap until Glide loads its image URL, and the new adapter
     * receives whatever listener is set at this moment.
     */
    public void setData(ArrayList<bannerItem> items) {
        mlist = new ArrayList<RaiAdBannerData>();
        for (int i = 0; i < items.size(); i++) {
            bannerItem item =items.get(i);
            Bitmap bpm = BitmapFactory.decodeResource(getResources(), R.drawable.loading);

            RaiAdBannerData data = new RaiAdBannerData();
            data.setQa(item.mQuestion);
            data.setId(item.mID);
            data.setBitmap(bpm);

            data.setImageUrl(item.getImage());
            data.setType(item.mType);

            mlist.add(data);
        }

        mAdapter = new BannerAdapter(context, mlist, mOnUpdateListener);
        mViewPager.setAdapter(mAdapter);
        pointIndex = 0;
        // Starts near the middle of the huge page range, on a multiple of the list size, so the
        // first item shows and the user can swipe both ways. Example: 4 items gives 1073741823 -
        // (1073741823 % 4 = 3) = 1073741820.
        if (mlist.size() > 1)
            mViewPager.setCurrentItem((Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2 % mlist.size()));

        initPoints(items.size());
    }

    private void initView() {
        mViewPager = findViewById(R.id.viewpager);
        ll_dotGroup = findViewById(R.id.ll_dot1);
    }

    /**
     * 定義小圓點
     */
    private void initPoints(int size) {
        // Old dots are removed first so that repeated setData calls don't stack rows. A list of
        // one item or none shows no dots.
        ll_dotGroup.removeAllViews();
        if (size <= 1)
            return;

        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(context);
            // Sizes are raw pixels: each dot is 20 by 20 with 20 px to its right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    20, 20);
            params.setMargins(0, 0, 20, 0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.dot1);
            ll_dotGroup.addView(imageView);
        }
        // setData has set pointIndex back to 0, so the first dot is highlighted; with no dots,
        // getChildAt returns null and nothing is highlighted.
        View view = ll_dotGroup.getChildAt(pointIndex);
        if (view != null)
            ((ImageView) view).setImageResource(R.drawable.dot);


    }

    private void initAction() {
        bannerListener = new BannerListener();
        mViewPager.setOnPageChangeListener(bannerListener);
        // Uses the same middle-of-range start as setData, which is 1073741823 for the three
        // default images.
        int pageIndex = (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2 % mlist.size());
        if (mlist.size() == 1) {
            mViewPager.setCurrentItem(1);
            mViewPager.setPageTransformer(true, new AlphaPageTransformer());
            // A single page keeps one neighbour alive.
            mViewPager.setOffscreenPageLimit(1);
        } else {
            mViewPager.setCurrentItem(pageIndex);
            mViewPager.setPageTransformer(true, new AlphaPageTransformer());
            // Several items keep three pages on each side alive while the alpha transformer
            // animates.
            mViewPager.setOffscreenPageLimit(3);
        }
    }

    /**
     * Default images shown between init(Context) and the first setData call.
     */
    private int[] bannerImages = {R.drawable.image1, R.drawable.image2,
            R.drawable.image3};

    private void initData() {
        mlist = new ArrayList<>();
        for (int i = 0; i < bannerImages.length; i++) {
            Bitmap bpm = BitmapFactory.decodeResource(getResources(), bannerImages[i]);

            RaiAdBannerData data = new RaiAdBannerData();
            data.setBitmap(bpm);
            mlist.add(data);
        }
        mAdapter = new BannerAdapter(context, mlist, mOnUpdateListener);

        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Takes ready-made items, rebuilds the adapter and jumps to the middle start page. Unlike
     * setData, it neither rebuilds the dots nor resets pointIndex.
     */
    private void initData(ArrayList<RaiAdBannerData> dataimage) {
        mlist = dataimage;

        mAdapter = new BannerAdapter(context, mlist, mOnUpdateListener);
        mViewPager.setAdapter(mAdapter);

        int pageIndex = (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2 % mlist.size());
        mViewPager.setCurrentItem(pageIndex);
    }

    public void close()
    {
        // Only the scroll loop stops; the pager and adapter stay as they are.
        isStop = true;
    }
}
