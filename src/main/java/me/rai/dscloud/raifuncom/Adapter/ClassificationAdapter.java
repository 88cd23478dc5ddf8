/*
 * Lists categories as a RecyclerView of text rows built from the ClassificationAdapterData list
 * handed to the constructor. Each row takes its title, background resource and text colour from
 * its entry, so changing a row's look means changing the entries and notifying the adapter. Taps
 * go to one OnItemClickListener with the row's position and id 0. Header and footer counts stay 0,
 * so every position is a content row.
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

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.ClassificationAdapterData;
import me.rai.dscloud.raifuncom.R;

public class ClassificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT =1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    public int Select = 0;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    public ArrayList<ClassificationAdapterData> mDataList = new ArrayList<>();

    private int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 0;//底部View个数

    private AdapterView.OnItemClickListener mOnItemClickListener;
    public int getContentItemCount() {
        return mDataList.size();
    }

    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    public boolean isBottomView(int position) {
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener Listener) {
        this.mOnItemClickListener = Listener;
    }

    public ClassificationAdapter(Context context, ArrayList<ClassificationAdapterData> mArrayList) {
        // Keeps the caller's list object itself, so the adapter and the caller share one list and
        // caller changes show after a notify call.
        mDataList = mArrayList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns ITEM_TYPE_CONTENT for every position here, because both extra counts are 0.
     */
    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        }
        else if (mBottomCount != 0 && position >= (mHeaderCount + dataItemCount)) {
            return ITEM_TYPE_BOTTOM;
        }
        else{
            return ITEM_TYPE_CONTENT;
        }
    }

    /**
     * Only the content type gets a holder; any other code yields null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.classification_item, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof HeaderViewHolder) {

        } else if (viewHolder instanceof ContentViewHolder) {
            ClassificationAdapterData Data = mDataList.get(position - mHeaderCount);
            ContentViewHolder Holder = (ContentViewHolder) viewHolder;
            Holder.textView.setText(Data.title);
            // Background and text colour are set on every bind, so a reused row never keeps the
            // look of the entry it showed before.
            Holder.textView.setBackgroundResource(Data.BackgroundResource);
            Holder.textView.setTextColor(Data.textcolor);
        }
        else if (viewHolder instanceof BottomViewHolder) {
        }
        // The tap handler is attached only if a listener was set before this bind; setting one
        // later reaches a row only once it is bound again.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the bind-time position, which equals the list index since
                    // mHeaderCount is 0.
                    mOnItemClickListener.onItemClick(null, viewHolder.itemView,position,0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    /**
     * 头部viewholder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 底部viewholder
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ContentViewHolder(@NonNull View v) {
            super(v);
            textView = v.findViewById(R.id.title);
        }
    }

}
