/*
 * Shows link entries with a single view type, one row for each element of mDataList. FuncomHolder
 * creates the views and also receives the log data. onBindViewHolder hands each item to a
 * LinkViewHolder through SetData.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.LinkAdapterData;
import me.rai.dscloud.raifuncom.RaiTools.RaiLogData;

public class LinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public ArrayList<LinkAdapterData> mDataList = new ArrayList<>() ;
    FuncomHolder mFuncomHolder;
    public LinkAdapter(Context context) {
        mContext = context;
        mFuncomHolder = new FuncomHolder(context);
        mLayoutInflater = LayoutInflater.from(context);
        mLogData = new RaiLogData(mContext);
    }
    /**
     * Static: shared by all instances and overwritten by each constructor call.
     */
    static RaiLogData mLogData;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        return mFuncomHolder.onCreateViewHolder(mLayoutInflater, parent, viewType,mLogData);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // There is no header offset, so the adapter position indexes mDataList directly.
        if (holder instanceof FuncomHolder.LinkViewHolder) {//具体内容显示
            LinkAdapterData data = mDataList.get(position);
            FuncomHolder.LinkViewHolder h = (FuncomHolder.LinkViewHolder) holder;
            h.SetData(data);
        }

    }

    @Override
    public int getItemCount() {
        return  mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the link content type, which is the only type FuncomHolder is
        // asked to build here.
        return FuncomHolder.ITEM_LINK_TYPE_CONTENT;

    }
}
