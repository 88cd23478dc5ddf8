/*
 * Shows a records screen with two tabs: a ticket list shown first and a pre-order list. btnEvt
 * switches the tabs by swapping the button text colors, the marker images and the visibility of
 * the two views. onResume reloads the pre-order list every time the screen returns to the front.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import me.rai.dscloud.raifuncom.ConstraintLayout.PreOrderView;
import me.rai.dscloud.raifuncom.ConstraintLayout.TicketView;
import me.rai.dscloud.raifuncom.R;

public class TransferActivity extends AppCompatActivity {
    TextView btn1, btn2;
    ImageView btn1img, btn2img;
    PreOrderView mPreOrderView;
    TicketView mTicketView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn1img = findViewById(R.id.btn1img);
        btn2img= findViewById(R.id.btn2img);
        mPreOrderView = findViewById(R.id.menu);
        mTicketView = findViewById(R.id.menu1);
        // Set in onCreate, which runs before onResume, so logMode is already in effect at the
        // first reLoadData.
        mPreOrderView.logMode = true;
        btn1.setOnClickListener(btnEvt);
        btn2.setOnClickListener(btnEvt);
        mPreOrderView.setVisibility(View.GONE);
        mTicketView.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("紀錄");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Any view other than btn1 is treated as the second tab; only btn1 and btn2 carry this
     * listener.
     */
    View.OnClickListener btnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(btn1 == view){
                btn1.setTextColor(getResources().getColor(R.color.classItem));
                btn2.setTextColor(getResources().getColor(R.color.greyishBrown));
                btn1img.setVisibility(View.VISIBLE);
                btn2img.setVisibility(View.GONE);
                mPreOrderView.setVisibility(View.GONE);
                mTicketView.setVisibility(View.VISIBLE);
            }
            else{
                btn2.setTextColor(getResources().getColor(R.color.classItem));
                btn1.setTextColor(getResources().getColor(R.color.greyishBrown));
                btn2img.setVisibility(View.VISIBLE);
                btn1img.setVisibility(View.GONE);
                mPreOrderView.setVisibility(View.VISIBLE);
                mTicketView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only the pre-order view, and does so on every resume even while that view is
        // hidden.
        mPreOrderView.reLoadData();
    }
}
