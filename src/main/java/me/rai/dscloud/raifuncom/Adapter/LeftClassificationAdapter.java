/*
 * Lists category titles as single-text rows and highlights the row whose adapter position equals
 * Select. The header and footer counts are both fixed at 0, so every position is a content row.
 * getItemViewType returns the content type, onCreateViewHolder inflates left_classification_item,
 * and onBindViewHolder sets the title, background and text colour from the item's selected or
 * unselected fields. The constructor stores the caller's list by reference, so the caller's later
 * changes to it show up once the adapter is notified.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.LeftClassificationAdapterData;
import me.rai.dscloud.raifuncom.R;

public class LeftClassificationAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //ViewType
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    /**
     * Adapter position of the highlighted row. Changing it alters the display only after the
     * affected rows are rebound, for example through notifyDataSetChanged.
     */
    public int Select = 0;

    public ArrayList<LeftClassificationAdapterData> mDataList = new ArrayList<>() ;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 0;//底部View个数
    public LeftClassificationAdapter(Context context,ArrayList<LeftClassificationAdapterData> dataList) {
        mDataList = dataList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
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

    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * 设置条目点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    //    根据不同的位置返回不同的类型
    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();

        //判断是否为头部
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        }
        //判断是否为尾部
        else if (mBottomCount != 0 && (position >= (mHeaderCount + dataItemCount))) {
            return ITEM_TYPE_BOTTOM;
        }
        else {
            return ITEM_TYPE_CONTENT;
        }
    }
    //ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //处理不同的View类型
        if(viewType==ITEM_TYPE_CONTENT){
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.left_classification_item, parent, false));
        }else if(viewType==ITEM_TYPE_HEADER){

        }else if(viewType==ITEM_TYPE_BOTTOM){

        }
        // The header and footer types return null here. They are never requested while both counts
        // are 0.
        return null;
    }
    //bindDatas
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            //不处理
        } else if (holder instanceof ContentViewHolder) {//具体内容显示
            LeftClassificationAdapterData data = mDataList.get(position - mHeaderCount);
            ContentViewHolder h = (ContentViewHolder) holder;
            h.textView.setText(data.title);
            TextView textView = h.textView;
            // Example: with Select = 2 and three items, row 2 gets BackgroundResource and
            // textcolor, while rows 0 and 1 get the unselect values. Both branches set both
            // properties, so a recycled view never keeps an earlier row's highlight.
            if(Select == position)
            {
                textView.setBackgroundResource(data.BackgroundResource);
                textView.setTextColor(data.textcolor);
            }
            else
            {
                textView.setBackgroundResource(data.unselectBackgroundResource);
                textView.setTextColor(data.unselectTextcolor);
            }



        } else if (holder instanceof BottomViewHolder) {
        }
        // Attached to every bound holder whenever a listener exists. It reports the position
        // captured at bind time, with a null AdapterView and an id of 0.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(null,holder.itemView,position,0);
                }
            });
        }
    }
    //Item count
    @Override
    public int getItemCount() {
        // With both counts at 0, this equals the size of the data list.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }


    //        内容ViewHolder
    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found as R.id.title in left_classification_item; this one view takes the title, the
         * background and the colour.
         */
        private TextView textView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
        }
    }
    //        头部ViewHolder
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {


        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }
    //        尾部ViewHolder
    public static class BottomViewHolder extends RecyclerView.ViewHolder {


        public BottomViewHolder(View bottomView) {
            super(bottomView);
        }
    }
}
