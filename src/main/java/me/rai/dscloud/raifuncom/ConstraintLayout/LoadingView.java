package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Full-screen loading overlay: a dimmed background with a spinner in the middle. It is made
 * clickable, so taps do not reach the views below while it is visible. Owners only show and hide
 * it with setVisibility.
 */
public class LoadingView extends ConstraintLayout {

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        setClickable(true);

        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topToTop = LayoutParams.PARENT_ID;
        lp.bottomToBottom = LayoutParams.PARENT_ID;
        lp.startToStart = LayoutParams.PARENT_ID;
        lp.endToEnd = LayoutParams.PARENT_ID;
        addView(progressBar, lp);
    }
}
