/*
 * Shows pre-order records in a RecyclerView, where each record's own type picks between a full
 * item row and a section title row, with header and footer slots around them. getItemViewType maps
 * a position to a view type, and onCreateViewHolder inflates the matching layout into one of the
 * nested holders. onBindViewHolder then fills that holder from mDataList, using position minus
 * mHeaderCount as the list index. Item rows build their detail text and button labels from the
 * record's itemType. They report clicks through the shared AdapterView.OnItemClickListener, using
 * the id argument to tell the row (0) from its two buttons (1 and 2).
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.PreOrderAdapterData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBanner;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBannerData;

public class PreOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    public static final int ITEM_TYPE_CONTENT_TITLE = 3;
    /**
     * Public and filled by callers; an item's index here equals its adapter position minus
     * mHeaderCount, e.g. with one header, position 3 shows mDataList.get(2).
     */
    public ArrayList<PreOrderAdapterData> mDataList = new ArrayList<>();
    /**
     * Public so callers can reserve header slots; it shifts every content index and is added into
     * getItemCount.
     */
    public int mHeaderCount = 0;
    /**
     * Stays 0 in this class, so no footer position is ever counted in getItemCount.
     */
    private int mBottomCount = 0;
    // 初始化佈局器
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    //监听器
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Both callbacks are empty, so a banner given this listener has its text updates and clicks
     * ignored.
     */
    RaiAdBanner.OnUpdateListener bannerdelegate=new RaiAdBanner.OnUpdateListener() {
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


    /**
     * Footer positions start right after the last content row; with 0 headers and 5 items the
     * footer would begin at position 5.
     */
    public boolean isBottomView(int position) {
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }

    // 頭部、底部以外的項目類型由資料的type決定
    @Override
    public int getItemViewType(int position) {
        int contentItemCount = getContentItemCount();
        // The lookup runs before the header and footer checks, so every position passed in must
        // map to a valid index in mDataList.
        PreOrderAdapterData data = mDataList.get(position-mHeaderCount);

        // Header is tested first, then footer; any other position returns data.type, which must
        // equal ITEM_TYPE_CONTENT (1) or ITEM_TYPE_CONTENT_TITLE (3) for onCreateViewHolder to
        // build a holder.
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

    public PreOrderAdapter(Context context) {
        //初始化context和佈局器
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) { //假如是ITEM_TYPE_HEADER,創造HeaderViewHolder
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.rv_header, parent, false),mContext);
        } else if (viewType == ITEM_TYPE_CONTENT) { //假如是content則創造ContentViewHolder
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.pre_order_item, parent, false));
        } else if (viewType == ITEM_TYPE_BOTTOM) { //假如是Bottom則創造BottomViewHolder
            return new BottomViewHolder(mLayoutInflater.inflate(R.layout.rv_footer, parent, false));
        } else if (viewType == ITEM_TYPE_CONTENT_TITLE) {
            return new ContentTitleViewHolder(mLayoutInflater.inflate(R.layout.pre_order_item_title, parent, false));
        }

        // A view type other than the four constants gets no holder here.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (null == mDataList) {
            return;
        }
        // Positions at or beyond header count plus list size belong to the footer and are left
        // unbound.
        if (position < mDataList.size()+mHeaderCount) {
            if (holder instanceof HeaderViewHolder) {

            } else if (holder instanceof ContentViewHolder) {
                int count = position - mHeaderCount;
                PreOrderAdapterData data = mDataList.get(count);
                String imageUrl = mDataList.get(position-mHeaderCount).geImageUrl();

                ((ContentViewHolder) holder).textView.setText(data.getTitle());
                String priceText="$ " + data.priceDeal();
                ((ContentViewHolder) holder).price.setText(priceText);
                ((ContentViewHolder) holder).itemType1.setVisibility(View.GONE);
                // Starts empty, so an itemType outside the branches below clears the detail text a
                // recycled holder showed before.
                String subText="";
                // The first button reports id 1 with the adapter position captured at bind time,
                // so that position still includes any header offset.
                View.OnClickListener rightBtnListener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button listeners call mOnItemClickListener without a null check, so
                        // a listener must be set before a button is clicked.
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 1);
                    }
                };
                // The second button reports id 2 for the same position.
                View.OnClickListener leftBtnListener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 2);
                    }
                };
                ((ContentViewHolder) holder).itemType.setOnClickListener(rightBtnListener);
                ((ContentViewHolder) holder).itemType1.setOnClickListener(leftBtnListener);

                // itemType 0 and 99 share one layout: both buttons shown, the first with the dark
                // sky blue background, and the current stock as the detail text.
                if (data.itemType == 0 || data.itemType == 99) {
                    ((ContentViewHolder) holder).itemType.setText("提領");
                    ((ContentViewHolder) holder).itemType1.setVisibility(View.VISIBLE);
                    ((ContentViewHolder) holder).itemType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pre_order_item_btn_darkskyblue));

                    subText="目前數量:"+data.getStockReal();
                    // Delivery methods "15" and "16" hide the second button with INVISIBLE, so it
                    // keeps its space instead of collapsing; getDeliveryMethod must not return
                    // null, since equals is called on it.
                    if (data.getDeliveryMethod().equals("15") || data.getDeliveryMethod().equals("16")) {
                        ((ContentViewHolder) holder).itemType1.setVisibility(View.INVISIBLE);
                    }
                } else if (data.itemType == 1) {
                    ((ContentViewHolder) holder).itemType.setText("取消/接受");
                    ((ContentViewHolder) holder).itemType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pre_order_item_btn_red));
                    // For itemType 1 the detail text lists the date, the member name, phone and
                    // quantity on separate lines, with a literal "0" written in front of the phone
                    // value.
                    subText="轉贈日期:"+data.getCreatedAt();
                    subText+="\n贈送會員暱稱:"+data.getUserName();
                    subText+="\n贈送會員電話:0"+data.getUserPhone();
                    subText+="\n數量:"+data.getStockReal();
                } else if (data.itemType == 2) {

                    ((ContentViewHolder) holder).itemType.setText("回收轉贈");
                    ((ContentViewHolder) holder).itemType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pre_order_item_btn_red));
                    // Types 2 and 3 build identical text, differing from type 1 by showing the
                    // receiving member's phone and no name.
                    subText="轉贈日期:"+data.getCreatedAt();
                    subText+="\n收贈會員電話:0"+data.getReceiveUserPhone();
                    subText+="\n數量:"+data.getStockReal();

                } else if (data.itemType == 3) {
                    ((ContentViewHolder) holder).itemType.setText("回收轉贈");
                    ((ContentViewHolder) holder).itemType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pre_order_item_btn_red));
                    subText="轉贈日期:"+data.getCreatedAt();
                    subText+="\n收贈會員電話:0"+data.getReceiveUserPhone();
                    subText+="\n數量:"+data.getStockReal();

                } else if (data.itemType == 4) {
                    ((ContentViewHolder) holder).itemType.setVisibility(View.GONE);
                    ((ContentViewHolder) holder).itemType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pre_order_item_btn_red));
                    // Types 4 and 5 hide the first button and end the text with a trailing
                    // newline; type 4 names the receiving member, type 5 the transferring member.
                    subText="送出禮物\n領取日期:"+data.getReceiveDate();
                    subText+="\n收受會員:"+data.receiveUserName();
                    subText+="\n收受會員電話:0"+data.receiveUserPhone();
                    subText+="\n數量:"+data.getStockReal();
                    subText+="\n";
                } else if (data.itemType == 5) {
                    ((ContentViewHolder) holder).itemType.setVisibility(View.GONE);
                    ((ContentViewHolder) holder).itemType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pre_order_item_btn_red));
                    subText="收到禮物\n領取日期:"+data.getReceiveDate();
                    subText+="\n贈送會員:"+data.getTransferUserName();
                    subText+="\n贈送會員電話:0"+data.getTransferUserPhone();
                    subText+="\n數量:"+data.getStockReal();
                    subText+="\n";
                }else if(data.itemType == 6){
                    ((ContentViewHolder) holder).itemType.setText("提領");
                    ((ContentViewHolder) holder).itemType1.setVisibility(View.GONE);
                    ((ContentViewHolder) holder).itemType.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pre_order_item_btn_darkskyblue));
                    // Type 6 shows only the coupon name followed by a fixed quantity of 1, and
                    // colours the detail text green.
                    subText="";
                    subText+=data.getCouponName();
                    subText+="票卷數量:1";
                    ((ContentViewHolder) holder).subtitle.setTextColor(Color.parseColor("#22c064"));
                }
                ((ContentViewHolder) holder).subtitle.setText(subText);
                // An empty URL skips loading and clears any image the recycled holder showed before.
                if (!imageUrl.equals("")) {

                    Glide.with(mContext).load(imageUrl).centerCrop().into(((ContentViewHolder) holder).imageview);
                } else {
                    Glide.with(mContext).clear(((ContentViewHolder) holder).imageview);
                }
                // The row listener is attached only if one was set before this bind; setting it
                // later reaches a row only once that row is rebound.
                if (mOnItemClickListener != null) {
                    //设置监听点击
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Row clicks use id 0, keeping them apart from the two buttons.
                            mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                        }
                    });
                }
            } else if (holder instanceof BottomViewHolder) {

            } else if (holder instanceof ContentTitleViewHolder) {

                // Title rows show only data.title; the other views that ContentTitleViewHolder
                // looks up are left unfilled.
                int count = position - mHeaderCount;
                PreOrderAdapterData data = mDataList.get(count);
                ((ContentTitleViewHolder) holder).textView.setText(data.title);

            }
        }
    }

    @Override
    public int getItemCount() {
        // With mBottomCount fixed at 0 this is mHeaderCount plus the list size, e.g. 1 header and
        // 4 records give 5.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }


    //內容Holder
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView subtitle;
        private TextView price;
        private ImageView imageview;
        private TextView itemType;
        private TextView itemType1;

        public ContentViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.title);
            // The detail text goes into the view with id R.id.id, while price is looked up from
            // R.id.subtitle.
            this.subtitle = view.findViewById(R.id.id);
            this.price = view.findViewById(R.id.subtitle);
            this.imageview = view.findViewById(R.id.itemimageview);
            this.itemType = view.findViewById(R.id.itemType);
            this.itemType1 = view.findViewById(R.id.itemType_1);
            // The price view is hidden once at creation, and onBindViewHolder never makes it
            // visible again.
            price.setVisibility(View.GONE);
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
            this.subtitle = view.findViewById(R.id.id);
            this.price = view.findViewById(R.id.subtitle);
            this.imageview = view.findViewById(R.id.itemimageview);
        }
    }


    //頭部Holder
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the adapter's context; header binding in onBindViewHolder does nothing with it.
         */
        Context mContext;
        public HeaderViewHolder(View view,Context context) {
            super(view);
            mContext=context;
        }
    }


    //下端Holder
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View view) {
            super(view);
        }
    }


}
