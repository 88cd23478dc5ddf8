/*
 * Shows a list of electronic invoice entries followed by one footer row, and lets a FuncomHolder
 * owned by the adapter create the views. Callers fill mDataList and may set mHeaderCount.
 * getItemViewType picks the header type, the footer type or the item's own type, and FuncomHolder
 * inflates the matching holder. onBindViewHolder then pushes the data into Invoice or
 * InvoiceDetail holders. The click listener is kept here for Invoice rows and is also handed to
 * FuncomHolder.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.ElectronicInvoiceAdapterData;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBanner;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBannerData;
import me.rai.dscloud.raifuncom.RaiTools.RaiLogData;

import org.json.JSONObject;

public class InvoiceAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public ArrayList<ElectronicInvoiceAdapterData> mDataList = new ArrayList<>() ;
    /**
     * The header and footer counts shape the index math: with 3 items and no header, positions 0-2
     * are content and position 3 is the footer.
     */
    public int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 1;//底部View个数
    public InvoiceAdapter(Context context) {
        mFuncomHolder = new FuncomHolder(context);
        mContext = context;
        mLogData = new RaiLogData(mContext);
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
        // The listener is also stored on the shared FuncomHolder so the holders it creates can
        // reach it. Call this before rows are bound, because Invoice click handlers are attached
        // only during binding, and only when the listener is non-null.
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

        //判断是否为头部
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return FuncomHolder.ITEM_COMMODITY_TYPE_HEADER;
        }
        //判断是否为尾部
        else if (mBottomCount != 0 && (position >= (mHeaderCount + dataItemCount))) {
            return FuncomHolder.ITEM_COMMODITY_TYPE_BOTTOM;
        }
        else {
            // Content positions use the view type stored on the data item itself, so one list can
            // mix invoice rows and detail rows.
            return mDataList.get(position).type;
        }
    }
    /**
     * Static, so every adapter instance shares one log object and each constructor call replaces
     * it.
     */
    static RaiLogData mLogData;
    //ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        return mFuncomHolder.onCreateViewHolder(mLayoutInflater, parent, viewType,mLogData);

    }
    //bindDatas
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FuncomHolder.BottomViewHolder) {
        } else if (holder instanceof FuncomHolder.Invoice) {//具体内容显示
            // The content index is the adapter position minus the header rows.
            ElectronicInvoiceAdapterData data = mDataList.get(position - mHeaderCount);
            FuncomHolder.Invoice h = (FuncomHolder.Invoice) holder;
            h.updateData(data);

            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time, with a null AdapterView and
                        // an id of 0.
                        mOnItemClickListener.onItemClick(null,holder.itemView,position,0);
                    }
                });
            }
        } else if (holder instanceof FuncomHolder.InvoiceDetail) {
            ((FuncomHolder.InvoiceDetail) holder).updateData(mDataList.get(position - mHeaderCount));
        }
    }

    /**
     *
     * @return 内容的长度
     */
    @Override
    public int getItemCount()
    {
        int dataItemCount = getContentItemCount();
        // An empty list yields no rows at all, so the footer appears only once there is data.
        if(dataItemCount == 0)
            return 0;

        return  mHeaderCount + getContentItemCount() + mBottomCount;

    }

    RaiAdBanner.OnUpdateListener bannerdelegate = new RaiAdBanner.OnUpdateListener() {
        @Override
        public void onUpdate(String data) {
        }

        @Override
        public void onClick(RaiAdBannerData data) {
            // Logs the banner's tag, read as a JSONObject, under an empty log tag.
            Log.d("",""+((JSONObject)data.tag).toString());
        }
    };




}
