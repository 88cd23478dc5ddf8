/*
 * Shows mall content rows followed by one footer row, and lets an owned FuncomHolder inflate the
 * views. getItemCount always adds the footer, so an empty list still shows one footer row.
 * getItemViewType tells only the footer apart from mall content. The header count affects only the
 * binding offset and the item count.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.MallViewAdapterData;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBanner;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBannerData;

public class MallViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public int mItemTotal = -1 ;
    public ArrayList<MallViewAdapterData> mDataList = new ArrayList<>() ;
    public int mHeaderCount = 0;//头部View个数
    /**
     * One footer row. Example with 4 items and no header: positions 0-3 are content and position 4
     * is the footer.
     */
    private int mBottomCount = 1;//底部View个数
    public MallViewAdapter(Context context) {
        mContext = context;
        mFuncomHolder = new FuncomHolder(mContext);
        mLayoutInflater = LayoutInflater.from(context);
    }

    FuncomHolder mFuncomHolder;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * 设置条目点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        // Clicks depend on the copy handed to FuncomHolder, because onBindViewHolder here attaches
        // no click handler itself.
        mFuncomHolder.mOnItemClickListener = onItemClickListener;
    }
    public int getContentItemCount() {
        return mDataList.size();
    }

    /**
     * 判断当前item是否是头部
     *
     * @param position
     * @return
     */
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    /**
     * 判断当前item是否是尾部
     *
     * @param position
     * @return
     */
    public boolean isBottomView(int position) {
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        // Positions at or past header count plus data count are the footer.
        if (mBottomCount != 0 && (position >= (mHeaderCount + dataItemCount))) {
            return FuncomHolder.ITEM_COMMODITY_TYPE_BOTTOM;
        }
        return FuncomHolder.ITEM_MALL_TYPE_CONTENT;
    }


    //ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Passes null in place of log data, so FuncomHolder gets no log object for these rows.
        return mFuncomHolder.onCreateViewHolder(mLayoutInflater, parent, viewType,null);

    }
    //bindDatas
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FuncomHolder.MallContentViewHolder) {//具体内容显示
            // The data index is the adapter position minus the header rows.
            MallViewAdapterData data = mDataList.get(position  - mHeaderCount);
            FuncomHolder.MallContentViewHolder h = (FuncomHolder.MallContentViewHolder) holder;
            // Passes the holder itself and the adapter position along with the data.
            h.SetData(data,h,position);
        }
    }

    /**
     *
     * @return 内容的长度
     */
    @Override
    public int getItemCount()
    {
        return  mHeaderCount + getContentItemCount() + mBottomCount;
    }

    RaiAdBanner.OnUpdateListener bannerdelegate = new RaiAdBanner.OnUpdateListener() {
        @Override
        public void onUpdate(String data) {
        }

        @Override
        public void onClick(RaiAdBannerData data) {
        }
    };


}
