/*
 * Shows a user's orders as a flat list in which each order row can expand into detail rows built
 * from its JSON detail array. Each row's view type comes from its MyOrderAdapterData.type: 1 for
 * an order, 3 for the detail header and 2 for each detail line. Tapping an order's open button or
 * memo text toggles its show flag, rebuilds mDataList from the order rows, notifies the
 * RecyclerView, and then asks MyOrderActivity to scroll to that order. mMyOrderActivity must be
 * assigned before any toggle. mApiService is optional and is used to fetch statuses that are still
 * loading.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Activity.MyOrderActivity;
import me.rai.dscloud.raifuncom.AdapterData.MyOrderAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public ArrayList<MyOrderAdapterData> mDataList = new ArrayList<>() ;
    public MyOrderAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_SUB_CONTENT = 2;
    public static final int ITEM_TYPE_SUB_CONTENT_TOP = 3;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //处理不同的View类型
        if(viewType==ITEM_TYPE_CONTENT){
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.my_order_item, parent, false));
        }else if(viewType==ITEM_TYPE_SUB_CONTENT){
            return new SubContentViewHolder(mLayoutInflater.inflate(R.layout.my_order_sub_item, parent, false));
        }else if(viewType==ITEM_TYPE_SUB_CONTENT_TOP){
            return new SubContentViewHolderTop(mLayoutInflater.inflate(R.layout.my_order_sub_item_top, parent, false));
        }
        return null;
    }
    //bindDatas
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Fetched for every row type, since each position has its own data object.
        MyOrderAdapterData data = mDataList.get(position );
        if (holder instanceof ContentViewHolder) {
            // Only the first row hides its separator line. Both branches set visibility because
            // holders are recycled.
            if(position == 0)
                ((ContentViewHolder) holder).lineImage.setVisibility(View.GONE);
                else
            ((ContentViewHolder) holder).lineImage.setVisibility(View.VISIBLE);

            ContentViewHolder h = (ContentViewHolder) holder;
            h.data = data;
            h.payNumber.setText("訂單編號：" +data.getID());
            h.dateTextView.setText(data.getCreatedAt());
            // While the status still equals the placeholder, each bind asks the API service for
            // this order's status and shows a loading text. The request is sent again on every
            // rebind for as long as the placeholder remains.
            if(data.status.equals("讀取中"))
            {
                if(mApiService!=null)
                mApiService.FuncomOrderStatus( data.getID());
                h.statusTextView.setText("讀取中...");
            }
            else
            h.statusTextView.setText(data.getStatus());
            h.priceTextView.setText(data.getPrice());
            h.payTypeTextView.setText(data.getPayType());
        } else if (holder instanceof SubContentViewHolder) {
            SubContentViewHolder h = (SubContentViewHolder) holder;
            h.vTextView1.setText(data.vTextView1);
            h.vTextView2.setText(data.vTextView2);
            h.vTextView3.setText(data.vTextView3);
            h.vTextView4.setText(data.vTextView4);
        }
    }
    //Item count
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Row types must be 1, 2 or 3, because any other value makes onCreateViewHolder return
        // null.
        return mDataList.get(position).type;
    }

    public ApiService mApiService ;
    public MyOrderActivity mMyOrderActivity ;
    /**
     * An inner, non-static class, so the click handler can read and replace the adapter's
     * mDataList and reach mMyOrderActivity.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in onBindViewHolder and read by the click handler, which ties the holder to the
         * order it currently shows.
         */
        MyOrderAdapterData data;
        Button openBtn;
        ImageView lineImage;
        TextView dateTextView , statusTextView , priceTextView , payTypeTextView , payNumber;
        TextView showMemo;

        View.OnClickListener showMemoEvt = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = 0;
                // Finds the order's index by object identity. If the order is not found, pos stays
                // 0.
                for(int a = 0 ;a<mDataList.size();a++)
                {
                   if( data == mDataList.get(a))
                       pos = a;
                }
                data.show = !data.show;
                ArrayList<MyOrderAdapterData> newMemo= new ArrayList<>();
                // Rebuilds the whole list from type-1 rows only, which drops every earlier detail
                // row. It then re-adds details for each order whose show flag is set.
                for(int a = 0 ;a<mDataList.size();a++)
                {
                    MyOrderAdapterData memo = mDataList.get(a);
                    if(memo.type == 1)
                    {
                        newMemo.add(memo);
                        if(memo.show )
                        {
                            JSONArray JsArr = memo.getDetailArr();
                            if(JsArr.length() > 0)
                            {
                                // A detail header row with null data comes before the order's
                                // detail lines, and only when the detail array is non-empty.
                                newMemo.add(new MyOrderAdapterData(MyOrderAdapter.ITEM_TYPE_SUB_CONTENT_TOP,null));
                                String MoveType = memo.getMoveType();
                                for(int j = 0;j < JsArr.length() ; j++)
                                {
                                    try {
                                        JSONObject sub = JsArr.getJSONObject(j);
                                        // Example: price_deal 50, quantity 6 and show_interval "3"
                                        // give a quantity column of 6/3 = 2 and a price of 300.
                                        // Integer division drops any remainder.
                                        int price = sub.getInt("price_deal") * sub.getInt("quantity");
                                        String show_interval = sub.getString("show_interval");
                                        // An interval of "0" shows dashes in place of dividing by
                                        // zero.
                                        if(show_interval.equals("0"))
                                            newMemo.add(new MyOrderAdapterData(MyOrderAdapter.ITEM_TYPE_SUB_CONTENT , sub.getString("product_name"),
                                                "-",
                                                "-",
                                                MoveType));
                                        else
                                            newMemo.add(new MyOrderAdapterData(MyOrderAdapter.ITEM_TYPE_SUB_CONTENT , sub.getString("product_name"),
                                                ""+(sub.getInt("quantity") / Integer.parseInt(show_interval)),
                                                ""+(price),
                                                MoveType));

                                    } catch (JSONException e) {
                                        // An entry that is missing a field is skipped, and the
                                        // rest of that order's details still load.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
                // Swaps in the new list and refreshes every row, since rows were added and removed
                // at arbitrary places.
                mDataList = newMemo;
                notifyDataSetChanged();

                final int finalP = pos;
                // The scroll is posted 10 ms later so that it runs after the change notification.
                // The Handler uses the looper of the thread that creates it, which here is the
                // thread handling the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMyOrderActivity.smoothMoveToPosition(finalP);
                    }
                }, 10);


            }
        };


        public ContentViewHolder(View itemView) {
            super(itemView);
            openBtn = itemView.findViewById(R.id.openBtn);
            lineImage = itemView.findViewById(R.id.lineImage);
            dateTextView = itemView.findViewById(R.id.vTextView1);
            statusTextView = itemView.findViewById(R.id.vTextView2);
            priceTextView = itemView.findViewById(R.id.vTextView3);
            payTypeTextView = itemView.findViewById(R.id.vTextView4);
            payNumber = itemView.findViewById(R.id.payNumber);
            showMemo  = itemView.findViewById(R.id.showMemo);
            // The memo text and the open button share one handler, so both toggle the same order.
            showMemo.setOnClickListener(showMemoEvt);
            openBtn.setOnClickListener(showMemoEvt);

        }



    }
        /**
         * One detail line: product name, quantity per interval, price and the order's move type,
         * filled by onBindViewHolder.
         */
        public static class SubContentViewHolder extends RecyclerView.ViewHolder {

            TextView vTextView1, vTextView2, vTextView3,vTextView4;

            public SubContentViewHolder(View itemView) {
                super(itemView);

                vTextView1 = itemView.findViewById(R.id.vTextView1);
                vTextView2 = itemView.findViewById(R.id.vTextView2);
                vTextView3 = itemView.findViewById(R.id.vTextView3);
                vTextView4 = itemView.findViewById(R.id.vTextView4);
            }
        }

    /**
     * The header row above the detail lines; its layout is fixed and nothing is bound to it.
     */
    public static class SubContentViewHolderTop extends RecyclerView.ViewHolder {


        public SubContentViewHolderTop(View itemView) {
            super(itemView);
        }
    }
}
