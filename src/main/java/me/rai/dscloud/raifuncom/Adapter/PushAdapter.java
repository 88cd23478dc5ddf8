/*
 * Shows push notifications as RecyclerView rows, each with a title, text, time and a dot marking
 * whether it was read. The constructor keeps the caller's list itself, so the caller's later
 * changes appear after the usual notify calls. While the private header and footer counts stay 0,
 * getItemViewType resolves every position to ITEM_TYPE_CONTENT, and onCreateViewHolder builds only
 * content holders. onBindViewHolder fills each row from mDataList and hands row clicks to the
 * shared listener.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.PushAdapterData;
import me.rai.dscloud.raifuncom.R;

public class PushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    public ArrayList<PushAdapterData> mDataList = new ArrayList<PushAdapterData>();
    public int Select = 0;
    private int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 0;//底部View个数
    // 初始化佈局器
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    //監聽器
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    //內容項目總數量
    public int getContentItemCount() {
        return mDataList.size();
    }

    //是否含有頭部
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    //是否有底部判定方法
    public boolean isBottomView(int position) {
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }


    //初始化資料和context
    public PushAdapter(Context context, ArrayList<PushAdapterData> dataList) {
        // The reference is stored, not copied, so this adapter and the caller share one list.
        this.mDataList = dataList;
        mContext = context;
        //init layout inflater
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    //判斷項目類型
    @Override
    public int getItemViewType(int position) {
        int contentItemCount = getContentItemCount();
        // With both counts at 0 neither branch matches, so every position returns
        // ITEM_TYPE_CONTENT.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部View
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + contentItemCount)) {
            //底部View
            return ITEM_TYPE_BOTTOM;
        } else {
            //内容View
            return ITEM_TYPE_CONTENT;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.push_item, parent, false));
        }
        // Header and footer types get no holder here; the counts that would produce them stay 0 in
        // this class.
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
        } else if (holder instanceof ContentViewHolder) {
            int count = position - mHeaderCount;
            // With no headers, count equals position, e.g. position 2 shows mDataList.get(2).
            PushAdapterData data = mDataList.get(count);
            ((ContentViewHolder) holder).title.setText(data.title);
            ((ContentViewHolder) holder).subtitle.setText(data.subTitle);
            ((ContentViewHolder) holder).date.setText(data.time);
            // Both branches set the dot image and the subtitle colour, so a recycled row never
            // keeps the read state of its previous item.
            if (data.read) {
                ((ContentViewHolder) holder).point.setImageResource(R.drawable.point_un);
                ((ContentViewHolder) holder).subtitle.setTextColor(mContext.getResources().getColor(R.color.warmGrey));
            } else {
                ((ContentViewHolder) holder).point.setImageResource(R.drawable.point);
                ((ContentViewHolder) holder).subtitle.setTextColor(mContext.getResources().getColor(R.color.classItem));
            }

        } else if (holder instanceof BottomViewHolder) {
        }

        // The listener is attached for any holder type and reports id 0 with the position captured
        // at bind time; it is attached only if set before the bind.
        if (mOnItemClickListener != null) {
            //设置监听点击
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }


    //內容Holder
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView date;
        private ImageView point;

        public ContentViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            // The subtitle is read from R.id.gpstext and the time from R.id.id.
            this.subtitle = view.findViewById(R.id.gpstext);
            this.date = view.findViewById(R.id.id);
            this.point = view.findViewById(R.id.point);

        }


    }

    //頭部Holder
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);

        }

    }

    //下端Holder
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View view) {
            super(view);
        }
    }


}
