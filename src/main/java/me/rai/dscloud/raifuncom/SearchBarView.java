/*
 * Header bar that inflates search_bar_view into itself and wires its buttons to screen navigation.
 * All three constructors call init, which finds the child views and attaches click handlers: the
 * right button opens the cart, or the login screen instead when RaiUserData holds no token; the
 * second right button opens search; the left button asks MainActivity to show its barcode view.
 * The handlers cast the construction context to Activity, and to MainActivity for the left button,
 * so the bar must be built inside one. showSearchBar switches between the main-page and inner-page
 * layouts.
 */
package me.rai.dscloud.raifuncom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import me.rai.dscloud.raifuncom.Activity.CartActivity;
import me.rai.dscloud.raifuncom.Activity.LoginActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.SearchActivity;

public class SearchBarView  extends ConstraintLayout {
    TextView mTitleView;
    ImageView left,banner,right,right2;

    TextView mSearchBar;

    public SearchBarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SearchBarView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBarView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this
     * ConstraintLayout, so the findViewById calls search that inflated tree.
     */
    void init(Context context){
        View view = inflate(context , R.layout.search_bar_view ,  this );

        mSearchBar = view.findViewById( R.id.subtitle );
        mTitleView = view.findViewById( R.id.statusBarText );
        left = view.findViewById( R.id.left_btn );
        banner = view.findViewById( R.id.banner );
        right = view.findViewById( R.id.right_btn );
        right2 = view.findViewById( R.id.right2_btn );
        Button showsearchbtn = view.findViewById(R.id.showsearchbtn);




        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new RaiUserData is created on each tap, so the check reads the token stored at
                // tap time rather than when the bar was built.
                RaiUserData rd = new RaiUserData(context);
                if (!rd.isLogin()){
                    // Not logged in: open login with request code 0 and return, so this tap does
                    // not open the cart.
                    Intent intent = new Intent( context , LoginActivity.class );
                    ((Activity)context).startActivityForResult( intent, 0 );
                    return;
                }
                Intent i = new Intent(context, CartActivity.class);
                ((Activity)context).startActivityForResult( i, 0 );
            }
        });
        right2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SearchActivity.class);
                ((Activity)context).startActivityForResult( i, 0 );
            }
        });
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast throws ClassCastException if the bar sits in any other activity.
                MainActivity mainActivity = (MainActivity) context;
                mainActivity.showBarcodeView();
            }
        });

    }

    /**
     * The main page shows the left button and banner and hides the title; other pages do the
     * reverse. The right cart button is hidden in both cases, and right2 is not changed here.
     */
    public void showSearchBar( boolean isMainPage ){
        if (isMainPage){
            left.setVisibility( VISIBLE );
            banner.setVisibility( VISIBLE );
            right.setVisibility( GONE);
            mTitleView.setVisibility( GONE );
        }else {
            left.setVisibility( GONE );
            banner.setVisibility( GONE );
            right.setVisibility( GONE);
            mTitleView.setVisibility( VISIBLE );
        }
    }

}
