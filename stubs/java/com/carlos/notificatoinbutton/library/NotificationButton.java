// Stand-in for com.carlos.notificatoinbutton.library.NotificationButton (NotificationButton, not
// served by Maven Central): a button that shows its unread count in a red badge at its top right
// corner. The badge is hidden at 0 or below and reads "99+" above 99. The button's own picture
// is its background (android:background in a layout). It can be placed in an XML layout.
package com.carlos.notificatoinbutton.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NotificationButton extends FrameLayout {

    private final TextView mBadge;

    public NotificationButton(Context context) {
        this(context, null);
    }

    public NotificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        mBadge = new TextView(context);
        mBadge.setTextColor(Color.WHITE);
        mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mBadge.setGravity(Gravity.CENTER);
        mBadge.setSingleLine();
        int side = (int) (16 * density + 0.5f);
        mBadge.setMinWidth(side);
        mBadge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Color.RED);
        badgeBackground.setCornerRadius(side / 2f);
        mBadge.setBackground(badgeBackground);
        mBadge.setVisibility(GONE);
        addView(mBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, side, Gravity.TOP | Gravity.END));
    }

    public void setNotificationNumber(int number) {
        if (number <= 0) {
            mBadge.setText("");
            mBadge.setVisibility(GONE);
        } else {
            mBadge.setText(number > 99 ? "99+" : String.valueOf(number));
            mBadge.setVisibility(VISIBLE);
        }
    }
}
