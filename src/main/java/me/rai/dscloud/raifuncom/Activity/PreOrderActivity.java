/*
 * Shows two PreOrderView lists, one marked as coupons, as two tabs, with mCouponType recording the
 * chosen tab. onResume reloads both lists, then showPreOrderView shows the chosen list, or the go
 * button in its place when that list's adapter is empty. The left and right buttons switch tabs
 * the same way and recolor themselves. The go button returns RESULT_OK with "show" set to 0 and
 * closes. The menu's save item opens TransferActivity.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import me.rai.dscloud.raifuncom.ConstraintLayout.PreOrderView;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;

public class PreOrderActivity extends AppCompatActivity {
    Button gobtn;
    PreOrderView mPreOrderView;
    PreOrderView mCouponView;
    Button leftBtn;
    Button rightBtn;
    ConstraintLayout noItemView;
    /**
     * The preorder tab is the default; onResume keeps whichever tab was last chosen instead of
     * resetting it.
     */
    CouponType mCouponType = CouponType.preorder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_order);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("我的票卷");

        gobtn= findViewById(R.id.go_btn);
        gobtn.setOnClickListener(goBtnEvt);

        mPreOrderView = findViewById(R.id.menu);
        // The two PreOrderView instances differ only by this flag as set here.
        mPreOrderView.isCoupon =false;

        mCouponView = findViewById(R.id.couponView);
        mCouponView.isCoupon = true;

        noItemView = findViewById(R.id.noItmeView);
        // Starts hidden; empty lists are signalled through gobtn instead.
        noItemView.setVisibility(View.INVISIBLE);

        leftBtn = findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(showLeftBtnEvt);

        rightBtn = findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(showRightBtnEvt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreOrderView.reLoadData();
        mCouponView.reLoadData();
        // Visibility is chosen from the adapter lists as they stand right after both reload calls.
        showPreOrderView();
    }

    public void showPreOrderView(){
        // Runs on the UI thread, so it may be called from any thread. Only the chosen tab's list
        // is ever made visible, and either that list or gobtn shows, never both.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UI 程式細節

                if(mCouponType == CouponType.preorder){
                    mCouponView.setVisibility(View.GONE);
                    if(mPreOrderView.adapter.mDataList.size()>0) {
                        mPreOrderView.setVisibility(View.VISIBLE);
                        gobtn.setVisibility(View.GONE);
                    }else {
                        mPreOrderView.setVisibility(View.GONE);
                        gobtn.setVisibility(View.VISIBLE);
                    }

                }else {
                    mPreOrderView.setVisibility(View.GONE);
                    if(mCouponView.adapter.mDataList.size()>0) {
                        mCouponView.setVisibility(View.VISIBLE);
                        gobtn.setVisibility(View.GONE);
                    } else {
                        mCouponView.setVisibility(View.GONE);
                        gobtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    View.OnClickListener goBtnEvt= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored, so the result is not set and finish is not called
            // twice.
            if(RaiUtils.isFastDoubleClick()){
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The caller receives "show" = 0 through onActivityResult; what it does with it is
            // decided there.
            bundle.putInt("show", 0);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    View.OnClickListener showLeftBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(RaiUtils.isFastDoubleClick()){
                return;
            }
            mCouponType = CouponType.preorder;
            // The chosen tab's label takes the classItem color and the other turns black.
            leftBtn.setTextColor(getResources().getColor(R.color.classItem));
            rightBtn.setTextColor(Color.BLACK);
            gobtn.setVisibility(View.GONE);
            mPreOrderView.setVisibility(View.VISIBLE);
            mCouponView.setVisibility(View.GONE);
            // An empty preorder list shows gobtn in place of the list.
            if(mPreOrderView.adapter.mDataList.size()<=0) {
                mPreOrderView.setVisibility(View.GONE);
                gobtn.setVisibility(View.VISIBLE);
            }
        }
    };
    View.OnClickListener showRightBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(RaiUtils.isFastDoubleClick()){
                return;
            }
            mCouponType = CouponType.discount;
            leftBtn.setTextColor(Color.BLACK);
            rightBtn.setTextColor(getResources().getColor(R.color.classItem));
            gobtn.setVisibility(View.GONE);
            mPreOrderView.setVisibility(View.GONE);
            mCouponView.setVisibility(View.VISIBLE);
            // An empty coupon list shows gobtn in place of the list.
            if(mCouponView.adapter.mDataList.size()<=0) {
                mCouponView.setVisibility(View.GONE);
                gobtn.setVisibility(View.VISIBLE);
            }
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editdataactivitymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * The save item opens TransferActivity and leaves this screen open; any other item, including
     * the up arrow, finishes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.save:
                Intent intent = new Intent(this, TransferActivity.class);
                startActivity(intent);
                break;
            default:
                finish();
                break;
        }

        return true;
    }
    enum  CouponType {
        preorder,
        discount
    }
}
