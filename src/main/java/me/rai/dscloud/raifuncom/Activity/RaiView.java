/*
 * A ConstraintLayout subclass with the three standard view constructors, so it can be built in
 * code or inflated from XML with or without a default style, and an empty showView method.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RaiView extends ConstraintLayout {
    public RaiView(Context context) {
        super(context);
    }

    public RaiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void showView(){

    }
    public RaiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
