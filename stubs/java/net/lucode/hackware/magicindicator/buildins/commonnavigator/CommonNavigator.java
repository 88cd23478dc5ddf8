// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
// (MagicIndicator, not served by Maven Central): a horizontally scrolling tab strip. It builds one
// title per adapter item, marks the selected title (IPagerTitleView.onSelected / onDeselected),
// draws the adapter's indicator under it and scrolls it into view. Taps reach the titles' own
// click listeners, which report them to the app.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView mScrollView;
    private final FrameLayout mContent;
    private final LinearLayout mTitleContainer;
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private int mSelectedIndex = 0;
    private int mPosition = 0;
    private float mPositionOffset = 0f;
    private boolean mScrollPending = false;

    public CommonNavigator(Context context) {
        super(context);
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setFillViewport(true);
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContent = new FrameLayout(context);
        mScrollView.addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContent.addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setLeftPadding(int leftPadding) {
        mTitleContainer.setPadding(leftPadding, 0, mTitleContainer.getPaddingRight(), 0);
    }

    public void setRightPadding(int rightPadding) {
        mTitleContainer.setPadding(mTitleContainer.getPaddingLeft(), 0, rightPadding, 0);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    /** Builds the titles and the indicator again from the adapter; the selected index is kept. */
    public void notifyDataSetChanged() {
        mTitleContainer.removeAllViews();
        if (mIndicator instanceof View) {
            mContent.removeView((View) mIndicator);
        }
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            mTitleContainer.addView((View) title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            // Beneath the titles, so a filled mark stays behind their text.
            mContent.addView((View) mIndicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        markSelected();
        updateIndicator();
        mScrollPending = true;
    }

    public void onPageSelected(int position) {
        mSelectedIndex = position;
        mPosition = position;
        mPositionOffset = 0f;
        markSelected();
        updateIndicator();
        scrollToSelected(true);
    }

    /**
     * Only the indicator moves during a drag here. MagicIndicator's CommonNavigator also scrolls
     * the strip along with the drag by default, and it gives titles enter and leave fractions so
     * they can blend.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mPositionOffset = positionOffset;
        updateIndicator();
    }

    /** The strip follows positions only, so a change of scroll state asks nothing of it. */
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateIndicator();
        if (mScrollPending) {
            scrollToSelected(false);
        }
    }

    private void markSelected() {
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == mSelectedIndex) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
    }

    private void updateIndicator() {
        if (mIndicator == null) {
            return;
        }
        RectF title = new RectF();
        RectF content = new RectF();
        if (bounds(mPosition, title, content) && mPositionOffset > 0f) {
            RectF nextTitle = new RectF();
            RectF nextContent = new RectF();
            if (bounds(mPosition + 1, nextTitle, nextContent)) {
                blend(title, nextTitle, mPositionOffset);
                blend(content, nextContent, mPositionOffset);
            }
        }
        mIndicator.onTargetChanged(mPosition, mPositionOffset, title, content);
    }

    /** Fills the bounds of the title at index, in the content frame's coordinates. */
    private boolean bounds(int index, RectF title, RectF content) {
        if (index < 0 || index >= mTitleContainer.getChildCount()) {
            return false;
        }
        View view = mTitleContainer.getChildAt(index);
        float left = mTitleContainer.getLeft() + view.getLeft();
        float top = mTitleContainer.getTop() + view.getTop();
        title.set(left, top, left + view.getWidth(), top + view.getHeight());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            Paint.FontMetrics metrics = text.getPaint().getFontMetrics();
            float textWidth = text.getPaint().measureText(text.getText().toString());
            float textHeight = metrics.descent - metrics.ascent;
            float innerLeft = left + view.getPaddingLeft();
            float innerWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            float centerY = top + view.getPaddingTop()
                    + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 2f;
            float contentLeft = innerLeft + Math.max(0f, (innerWidth - textWidth) / 2f);
            content.set(contentLeft, centerY - textHeight / 2f,
                    contentLeft + Math.min(textWidth, innerWidth), centerY + textHeight / 2f);
        } else {
            content.set(title);
        }
        return true;
    }

    private static void blend(RectF from, RectF to, float fraction) {
        from.set(from.left + (to.left - from.left) * fraction,
                from.top + (to.top - from.top) * fraction,
                from.right + (to.right - from.right) * fraction,
                from.bottom + (to.bottom - from.bottom) * fraction);
    }

    private void scrollToSelected(boolean smooth) {
        if (mSelectedIndex < 0 || mSelectedIndex >= mTitleContainer.getChildCount()) {
            return;
        }
        View view = mTitleContainer.getChildAt(mSelectedIndex);
        if (view.getWidth() == 0) {
            // Not laid out yet: done after the next layout.
            mScrollPending = true;
            return;
        }
        mScrollPending = false;
        int x = mTitleContainer.getLeft() + view.getLeft() + view.getWidth() / 2 - mScrollView.getWidth() / 2;
        if (smooth) {
            mScrollView.smoothScrollTo(Math.max(0, x), 0);
        } else {
            mScrollView.scrollTo(Math.max(0, x), 0);
        }
    }
}
