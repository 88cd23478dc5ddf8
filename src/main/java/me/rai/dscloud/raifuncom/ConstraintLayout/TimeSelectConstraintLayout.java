/*
 * Five tappable slots (c1–c5, labelled t1–t5) keep at most one choice in select and highlight it
 * yellow. A tap clears all highlights, selects the tapped slot only if its label's alpha is
 * exactly 1, re-highlights the selection and then forwards the tap to clickevt. getSelectTitle
 * turns the choice into the date plus the slot's label text. Slots c1 and c2 use today's date, and
 * c3 to c5 use tomorrow's.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.rai.dscloud.raifuncom.R;

public class TimeSelectConstraintLayout extends ConstraintLayout {
    Context mContext;
    public ConstraintLayout c1, c2, c3, c4, c5;
    View mView;
    /**
     * Remains null until an enabled slot is tapped. While it is null, getSelectTitle returns an
     * empty string.
     */
    public ConstraintLayout select;
    public OnClickListener clickevt;

    public TextView t1, t2, t3, t4, t5;
    /**
     * Order matters: all highlights are cleared, the tapped slot is selected if enabled, the
     * selected slot is highlighted, then clickevt receives mView. Because inflate was given this
     * as parent, mView is this layout.
     */
    OnClickListener cEvt = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelec();
            onSelect((ConstraintLayout) v);
            // A disabled slot leaves the earlier choice selected, so it is highlighted again.
            if (select != null)
                select.setBackgroundColor(Color.parseColor("#f8e71c"));
            if (clickevt != null)
                clickevt.onClick(mView);
        }
    };

    public String getSelectTitle() {
        // The pattern ends in two spaces, so the result is the date, two spaces, then the label.
        // For example, if c4 is selected, the result is tomorrow's yyyy-MM-dd, two spaces, then
        // t4's text. Calendar.add rolls over month and year ends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  ");
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        String date1 = sdf.format(date);
        String date2 = sdf.format(c.getTime());

        // View.equals compares identity, so a null select simply fails every test.
        if (c1.equals(select)) return date1 + t1.getText().toString();
        if (c2.equals(select)) return date1 + t2.getText().toString();

        if (c3.equals(select)) return date2 + t3.getText().toString();

        if (c4.equals(select)) return date2 + t4.getText().toString();

        if (c5.equals(select)) return date2 + t5.getText().toString();

        return "";
    }


    public TimeSelectConstraintLayout(Context context) {
        super(context);
        init(context);
    }

    public TimeSelectConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeSelectConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    void init(Context context) {
        mContext = context;

        // Because this layout is the parent, inflate returns this layout itself. The lookups below
        // therefore search its own children.
        mView = View.inflate(context, R.layout.time_select, this);

        c1 = mView.findViewById(R.id.c1);
        c2 = mView.findViewById(R.id.c2);
        c3 = mView.findViewById(R.id.c3);
        c4 = mView.findViewById(R.id.c4);
        c5 = mView.findViewById(R.id.c5);

        t1 = mView.findViewById(R.id.t1);
        t2 = mView.findViewById(R.id.t2);
        t3 = mView.findViewById(R.id.t3);
        t4 = mView.findViewById(R.id.t4);
        t5 = mView.findViewById(R.id.t5);

        c1.setOnClickListener(cEvt);
        c2.setOnClickListener(cEvt);
        c3.setOnClickListener(cEvt);
        c4.setOnClickListener(cEvt);
        c5.setOnClickListener(cEvt);

    }


    /**
     * Only alpha changes, and clicks still reach cEvt. onSelect treats a slot as disabled when its
     * label's alpha differs from 1, which setting 0.5 on that label achieves.
     */
    void setEnable(View view, boolean enable) {
        if (enable) {
            view.setAlpha(1);
        } else {
            view.setAlpha(0.5f);
        }
    }

    /**
     * Only the backgrounds are cleared, and select keeps its value. This lets cEvt re-highlight
     * the previous choice when a disabled slot is tapped.
     */
    void clearSelec() {
        c1.setBackgroundColor(Color.parseColor("#00000000"));
        c2.setBackgroundColor(Color.parseColor("#00000000"));
        c3.setBackgroundColor(Color.parseColor("#00000000"));
        c4.setBackgroundColor(Color.parseColor("#00000000"));
        c5.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * The match uses reference equality on the slot and an exact float test on its label's alpha.
     * For example, an alpha of 0.99 counts as disabled, and the earlier selection stays unchanged.
     */
    void onSelect(ConstraintLayout c) {
        if (c == c1 && t1.getAlpha() == 1) {
            select = c;
            c.setBackgroundColor(Color.parseColor("#f8e71c"));
        } else if (c == c2 && t2.getAlpha() == 1) {
            select = c;
            c.setBackgroundColor(Color.parseColor("#f8e71c"));
        } else if (c == c3 && t3.getAlpha() == 1) {
            select = c;
            c.setBackgroundColor(Color.parseColor("#f8e71c"));
        } else if (c == c4 && t4.getAlpha() == 1) {
            select = c;
            c.setBackgroundColor(Color.parseColor("#f8e71c"));
        } else if (c == c5 && t5.getAlpha() == 1) {
            select = c;
            c.setBackgroundColor(Color.parseColor("#f8e71c"));
        }
    }


}
