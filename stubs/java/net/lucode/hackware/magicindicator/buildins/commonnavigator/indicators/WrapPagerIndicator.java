// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
// (MagicIndicator, not served by Maven Central): a filled rounded box behind the selected title's
// text, reaching horizontalPadding beyond the text on each side.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class WrapPagerIndicator extends View implements IPagerIndicator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBox = new RectF();
    private int mFillColor = Color.LTGRAY;
    private int mHorizontalPadding;

    public WrapPagerIndicator(Context context) {
        super(context);
        mHorizontalPadding = (int) (10 * context.getResources().getDisplayMetrics().density);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
        invalidate();
    }

    public int getHorizontalPadding() {
        return mHorizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    /**
     * offset is ignored, so the box jumps straight to the title at position; the library's
     * WrapPagerIndicator instead slides it towards the next title as the pages scroll.
     */
    @Override
    public void onTargetChanged(int position, float offset, RectF titleBounds, RectF contentBounds) {
        if (titleBounds.isEmpty()) {
            mBox.setEmpty();
        } else {
            mBox.set(contentBounds.left - mHorizontalPadding, contentBounds.top,
                    contentBounds.right + mHorizontalPadding, contentBounds.bottom);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mBox.isEmpty()) {
            mPaint.setColor(mFillColor);
            float radius = mBox.height() / 2f;
            canvas.drawRoundRect(mBox, radius, radius, mPaint);
        }
    }
}
