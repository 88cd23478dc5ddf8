/*
 * Shows received tickets in a RecyclerView, where each record's type picks between a ticket row
 * and a section title row, with header and footer slots around them. getItemViewType turns a
 * position into a view type, and onCreateViewHolder inflates the layout for it. onBindViewHolder
 * then fills the holder from mDataList at position minus mHeaderCount. Ticket rows show a title,
 * the date and quantity as two lines, and an image loaded with Glide, while row clicks go to the
 * shared AdapterView.OnItemClickListener with id 0.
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.TicketAdapterData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBanner;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBannerData;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    public static final int ITEM_TYPE_CONTENT_TITLE = 3;
    public ArrayList<TicketAdapterData> mDataList = new ArrayList<>();
    /**
     * Public so callers can reserve header slots; each one shifts content indexes by one, so with
     * 2 headers position 5 reads mDataList.get(3).
     */
    public int mHeaderCount = 0;
    /**
     * Stays 0 here, so getItemCount is mHeaderCount plus the list size and no footer slot appears.
     */
    private int mBottomCount = 0;
    // 初始化佈局器
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    //监听器
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Both callbacks are empty, so a banner given this listener has its updates and clicks
     * ignored.
     */
    RaiAdBanner.OnUpdateListener bannerdelegate = new RaiAdBanner.OnUpdateListener() {
        @Override
        public void onUpdate(String text) {
        }

        @Override
        public void onClick(RaiAdBannerData data) {

        }
    };

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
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

    // 頭部、底部以外的項目類型由資料的type決定
    @Override
    public int getItemViewType(int position) {
        int contentItemCount = getContentItemCount();
        // The list lookup runs before the header and footer checks, so every position passed in
        // must map to a valid index in mDataList.
        TicketAdapterData data = mDataList.get(position - mHeaderCount);

        // Content positions return the record's type, which must be ITEM_TYPE_CONTENT (1) or
        // ITEM_TYPE_CONTENT_TITLE (3) for onCreateViewHolder to return a holder.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部View
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + contentItemCount)) {
            //底部View
            return ITEM_TYPE_BOTTOM;
        } else {
            //内容View
            return data.type;
        }
    }

    public TicketAdapter(Context context) {
        //初始化context和佈局器
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) { //假如是ITEM_TYPE_HEADER,創造HeaderViewHolder
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.rv_header, parent, false), mContext);
        } else if (viewType == ITEM_TYPE_CONTENT) { //假如是content則創造ContentViewHolder
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.ticket_item, parent, false));
        } else if (viewType == ITEM_TYPE_BOTTOM) { //假如是Bottom則創造BottomViewHolder
            // The footer type inflates the same layout as a ticket row.
            return new BottomViewHolder(mLayoutInflater.inflate(R.layout.ticket_item, parent, false));
        } else if (viewType == ITEM_TYPE_CONTENT_TITLE) {
            return new ContentTitleViewHolder(mLayoutInflater.inflate(R.layout.pre_order_item_title, parent, false));
        }

        // Any other view type gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (null == mDataList) {
            return;
        }
        // Positions from header count plus list size onward are footer slots and stay unbound.
        if (position < mDataList.size() + mHeaderCount) {
            if (holder instanceof HeaderViewHolder) {

            } else if (holder instanceof ContentViewHolder) {
                int count = position - mHeaderCount;
                TicketAdapterData data = mDataList.get(count);
                String imageUrl = mDataList.get(position - mHeaderCount).geImageUrl();

                ((ContentViewHolder) holder).textView.setText(data.getTitle());

                // Built fresh on every bind, so a recycled holder never keeps the previous
                // ticket's date and quantity.
                String subText = "領取日期:" + data.getCreatedAt();
                subText += "\n領取數量:" + data.getQuantity();
                ((ContentViewHolder) holder).subtitle.setText(subText);
                // An empty URL skips loading and clears any earlier image from a recycled holder.
                if (!imageUrl.equals("")) {

                    Glide.with(mContext).load(imageUrl).centerCrop().into(((ContentViewHolder) holder).imageview);
                } else {
                    Glide.with(mContext).clear(((ContentViewHolder) holder).imageview);
                }
                // The listener is attached only if it was set before this bind; rows bound earlier
                // get no listener until they are rebound.
                if (mOnItemClickListener != null) {
                    //设置监听点击
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports id 0 with the adapter position captured at bind time, which
                            // still includes any header offset.
                            mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                        }
                    });
                }
            } else if (holder instanceof BottomViewHolder) {

            } else if (holder instanceof ContentTitleViewHolder) {

                // Title rows set only data.title; the other looked-up views stay as inflated.
                int count = position - mHeaderCount;
                TicketAdapterData data = mDataList.get(count);
                ((ContentTitleViewHolder) holder).textView.setText(data.title);

            }
        }
    }

    @Override
    public int getItemCount() {
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }


    //內容Holder
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView subtitle;
        private ImageView imageview;

        public ContentViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.title);
            // Unlike the pre-order row, the two-line detail text goes into the view with id
            // R.id.subtitle.
            this.subtitle = view.findViewById(R.id.subtitle);
            this.imageview = view.findViewById(R.id.itemimageview);
        }
    }

    //內容標題Holder
    public static class ContentTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView subtitle;
        private TextView price;
        private ImageView imageview;

        public ContentTitleViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.title);
            // Title rows reuse the pre-order title layout, so these ids refer to views in that
            // layout.
            this.subtitle = view.findViewById(R.id.id);
            this.price = view.findViewById(R.id.subtitle);
            this.imageview = view.findViewById(R.id.itemimageview);
        }
    }

    //頭部Holder
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        Context mContext;

        public HeaderViewHolder(View view, Context context) {
            super(view);
            mContext = context;
        }
    }

    //下端Holder
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View view) {
            super(view);
        }
    }
}
