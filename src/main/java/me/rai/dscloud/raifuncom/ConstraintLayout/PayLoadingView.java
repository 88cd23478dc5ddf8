/*
 * Inflates a pay prompt that holds a message view and two buttons. Each button's click is
 * forwarded to the listener the host assigns to PayBtnEvt or BackBtnEvt. Those public listeners
 * are read only at click time, so the host may set them after construction, as long as it does so
 * before the first tap.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import me.rai.dscloud.raifuncom.R;

public class PayLoadingView extends ConstraintLayout {
    Context mContext;

    public PayLoadingView(Context context) {
        super(context);
        init(context);
    }

    public PayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Button btn1;
    Button btn2;
    TextView mTitle;

    public View.OnClickListener PayBtnEvt;
    /**
     * Created as a field initialiser, so it already exists when init attaches it to the pay
     * button.
     */
    View.OnClickListener payBtnEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            PayBtnEvt.onClick(view);
        }
    };

    public View.OnClickListener BackBtnEvt;
    /**
     * Same forwarding pattern as the pay button, but for the back button and BackBtnEvt.
     */
    View.OnClickListener backBtnEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            BackBtnEvt.onClick(view);
        }
    };

    void init(Context context){
        mContext = context;
        View v = View.inflate(context, R.layout.pay_loading_view, this);
        mTitle = v.findViewById(R.id.load_pay_message);
        btn1 = this.findViewById(R.id.loading_now_pay_btn);
        btn1.setOnClickListener(payBtnEvt);
        btn2 = this.findViewById(R.id.loading_now_back_btn);
        btn2.setOnClickListener(backBtnEvt);

    }
}
