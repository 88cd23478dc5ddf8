package me.rai.dscloud.raifuncom.Activity;

import android.view.View;
import android.text.style.ClickableSpan;

/**
 * A text span whose tap is passed on to the given listener. The span keeps the default link look
 * of ClickableSpan. The TextView needs LinkMovementMethod for taps to arrive.
 */
public class Clickable extends ClickableSpan {
    private final View.OnClickListener mListener;

    public Clickable(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        mListener.onClick(widget);
    }
}
