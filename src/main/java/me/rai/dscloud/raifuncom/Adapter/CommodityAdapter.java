/*
 * Drives a RecyclerView with one header row, the entries of mDataList and one footer row, and
 * hands holder creation to a FuncomHolder it owns. The header shows the total item count and the
 * user's points, read from the JSON string kept in RaiUserData. Each content row shows a title,
 * publish date, cover image and a star icon that follows the entry's live flag.
 * setOnItemClickListener gives mFuncomHolder the same listener, and row taps report id 0 while
 * star taps report id 1.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.CommodityAdapterData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiTools.RaiLogData;
import me.rai.dscloud.raifuncom.RaiUserData;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * -1 until the owner sets a total; the header shows 0 while it is -1.
     */
    public int mItemTotal = -1;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Static, so all instances share it, and each new adapter replaces it with a RaiLogData for
     * its own context.
     */
    static RaiLogData mLogData;
    FuncomHolder mFuncomHolder;

    public ArrayList<CommodityAdapterData> mDataList = new ArrayList<>();
    /**
     * With one header, list entry i sits at adapter position i + 1; e.g. three entries fill
     * positions 1 to 3, the footer is at 4 and getItemCount is 5.
     */
    public int mHeaderCount = 1;//头部View个数
    private int mBottomCount = 1;//底部View个数
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * 设置自定义的监听事件
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener Listener) {
        this.mOnItemClickListener = Listener;
        // Depends on mFuncomHolder, which the constructor creates first, so both hold the same
        // listener.
        mFuncomHolder.mOnItemClickListener= Listener;
    }


    public int getContentItemCount() {
        return mDataList.size();
    }
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }
    public boolean isBottomView(int position) {
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }
    public CommodityAdapter(Context context) {
        mFuncomHolder = new FuncomHolder(context);
        mContext = context;
        mLogData = new RaiLogData(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * 通过position分解返回当前的item类型，判断是头部view、内容view、或者底部view
     */
    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return FuncomHolder.ITEM_COMMODITY_TYPE_HEADER;
        }
        else if (mBottomCount != 0 && position >= (mHeaderCount + dataItemCount)) {
            //底部view
            return FuncomHolder.ITEM_COMMODITY_TYPE_BOTTOM;
        }
        else {
            //內容view
            CommodityAdapterData d = mDataList.get(position-mHeaderCount);
            return d.mCellType;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // mFuncomHolder builds the holder for this type and also receives the shared mLogData.
        return mFuncomHolder.onCreateViewHolder(mLayoutInflater,viewGroup,i,mLogData);
    }
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof FuncomHolder.HeaderViewHolder) {

            // A new RaiUserData is made on every header bind to read the stored JSON string.
            RaiUserData ud = new RaiUserData(mContext);
            String funcomme = ud.getFuncomMe();
            FuncomHolder.HeaderViewHolder Holder = (FuncomHolder.HeaderViewHolder) viewHolder;
            TextView textView = Holder.myPoint;
            Holder.showTimeData();
            if (mItemTotal == -1){
                Holder.mTotalCount.setText("" + 0);
            }
            else{
                Holder.mTotalCount.setText("" + mItemTotal);
            }
            // An empty stored string shows 0 points; otherwise the points are data.cpts of that
            // JSON, and a parse failure or missing key shows 發生錯誤 (an error occurred).
            if(funcomme.equals("")){
                textView.setText("0");
            }
            else{
                try {
                    JSONObject me = new JSONObject(funcomme);
                    JSONObject datame = me.getJSONObject("data");
                    textView.setText(datame.getString("cpts"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    textView.setText("發生錯誤");
                }
            }
        } else if(viewHolder instanceof FuncomHolder.BottomViewHolder){

        } else if (viewHolder instanceof FuncomHolder.DynamicViewHolder) {
            // Subtracting mHeaderCount turns the adapter position into the list index, e.g.
            // position 1 reads entry 0.
            CommodityAdapterData Data = mDataList.get(position - mHeaderCount);
            FuncomHolder.DynamicViewHolder Holder = (FuncomHolder.DynamicViewHolder) viewHolder;
            Holder.textView.setText(Data.title);
            Holder.datetextView.setText(Data.publish_At);
            Glide.with(mContext).load(Data.cover).fitCenter().into(Holder.imageview);
            // Handlers are attached only when a listener is set; the position they report is the
            // adapter position, one more than the list index.
            if (mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(null, viewHolder.itemView,position,0);
                    }
                });
                Holder.liveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(null, viewHolder.itemView,position,1);
                    }
                });
            }
            // Both branches set the icon because holders are reused for other entries.
            if(Data.live){
                Holder.liveBtn.setImageResource(R.drawable.star_icon_on);
            }else{
                Holder.liveBtn.setImageResource(R.drawable.star_icon);
            }

        }
    }

    @Override
    public int getItemCount() {
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }
}
