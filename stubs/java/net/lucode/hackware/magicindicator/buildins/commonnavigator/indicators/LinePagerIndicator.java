// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
// (MagicIndicator, not served by Maven Central): a line along the bottom of the strip under the
// selected title. By default the line is lineWidth long and centred under the title; in
// MODE_WRAP_CONTENT it is as long as the title's text.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_WRAP_CONTENT = 1;

    private static final int MODE_LINE_WIDTH = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private final RectF mLine = new RectF();
    /**
     * Mode 0 here is a line of fixed lineWidth centred under the title. In MagicIndicator, mode 0
     * is MODE_MATCH_EDGE, which is its default too and spans the whole title. A fixed width there
     * takes MODE_EXACTLY (2), which this stub does not have.
     */
    private int mMode = MODE_LINE_WIDTH;
    private float mLineHeight;
    private float mLineWidth;
    private int[] mColors = {Color.BLACK};

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mLineHeight = 3 * density;
        mLineWidth = 10 * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    /** One colour per title in turn; the line's colour moves between them as it slides. */
    public void setColors(int... colors) {
        if (colors.length > 0) {
            mColors = colors.clone();
        }
        invalidate();
    }

    @Override
    public void onTargetChanged(int position, float offset, RectF titleBounds, RectF contentBounds) {
        if (titleBounds.isEmpty()) {
            mLine.setEmpty();
        } else {
            float left;
            float right;
            if (mMode == MODE_WRAP_CONTENT) {
                left = contentBounds.left;
                right = contentBounds.right;
            } else {
                left = titleBounds.centerX() - mLineWidth / 2f;
                right = titleBounds.centerX() + mLineWidth / 2f;
            }
            mLine.set(left, titleBounds.bottom - mLineHeight, right, titleBounds.bottom);
        }
        int count = mColors.length;
        int from = mColors[Math.abs(position) % count];
        int to = mColors[Math.abs(position + 1) % count];
        mPaint.setColor((Integer) mArgbEvaluator.evaluate(offset, from, to));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mLine.isEmpty()) {
            canvas.drawRect(mLine, mPaint);
        }
    }
}
