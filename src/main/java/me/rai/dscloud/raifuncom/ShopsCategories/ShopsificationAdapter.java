/*
 * RecyclerView adapter that shows ShopsificationAdapterData entries either as text category cells
 * or as shop cells with title, distance and cover image, picked by each entry's cellType string.
 * Header and bottom counts stay zero, so every adapter position is also a list index. Callers set
 * Select to highlight one text cell, and call setGps to supply coordinates. setGps rebinds every
 * row so shop cells can show their distance, computed by RaiTools.gpsAdd. A click listener, if
 * set, is attached to each row as it is bound.
 */
package me.rai.dscloud.raifuncom.ShopsCategories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiTools.RaiTools;

public class ShopsificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    /**
     * Adapter position of the highlighted text cell. The default 0 highlights the first row.
     */
    public int Select = 0;
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    public static final int ITEM_TYPE_SHOPS= 3;
    /**
     * Both start at 0.0, and onBindViewHolder reads a longitude of 0.0 as "no location yet".
     */
    Double longitude,latitude;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    public ArrayList<ShopsificationAdapterData> mDataList = new ArrayList<>();
    private Context mContext;
    private int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 0;//底部View个数

    /**
     * The given list replaces the default empty list, and the adapter reads it directly for counts
     * and binding.
     */
    public ShopsificationAdapter(Context context, ArrayList<ShopsificationAdapterData> List) {
        longitude=latitude =0.0;
        this.mDataList = List;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }
    /**
     * notifyDataSetChanged rebinds all rows so that shop cells redraw their distance text with the
     * new coordinates.
     */
    void setGps(Double longitude,Double latitude) {
        this.longitude=longitude;
        this.latitude=latitude;
        notifyDataSetChanged();
    }


    /* 内容区域View个数:*/
    public int getContentItemCount() {
        return mDataList.size();
    }

    //判断当前item是否是headerView
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    //判断当前item是否是footView
    public boolean isBottomView(int position) {
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }


    /**
     * Any cellType other than the two known strings falls back to the text cell type. For example,
     * "ITEM_TYPE_SHOPS" gives 3, and any other unknown value gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        int getContentItemCount = getContentItemCount();
        // The list is indexed by the raw position before the header and bottom checks. This holds
        // only because both counts are zero.
        String cellType=mDataList.get(position).cellType;
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部View
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount !=0 && position >= mHeaderCount + getContentItemCount) {
            //底部View
            return ITEM_TYPE_BOTTOM;
        } else {
            if (cellType.equals("ITEM_COMMODITY_TYPE_CONTENT")) {
                //内容View
                return ITEM_TYPE_CONTENT;
            }else if (cellType.equals("ITEM_TYPE_SHOPS")) {
                //分店View
                return ITEM_TYPE_SHOPS;
            }
        }
        return ITEM_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only text and shop holders are ever built. Header and bottom view types are never
        // produced while their counts are zero.
        if (viewType == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.shopsification_item, parent, false));
        }else if (viewType == ITEM_TYPE_SHOPS) {
            return new ShopsViewHolder(mLayoutInflater.inflate(R.layout.shops_item, parent, false));
        }
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
        } else if (holder instanceof ContentViewHolder) {
            // Subtracting mHeaderCount turns an adapter position into a list index. With zero
            // headers, the two are equal.
            ShopsificationAdapterData datainfo = mDataList.get(position - mHeaderCount);
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            contentViewHolder.textView.setText(datainfo.title);
            TextView textview=contentViewHolder.textView;
            // Select is compared with the adapter position, not the list index.
            if (Select==position){
                textview.setBackgroundResource(datainfo.SelectBackgroundResource);
                textview.setTextColor(datainfo.Selecttextcolor);
            }else{
                textview.setBackgroundResource(datainfo.BackgroundResource);
                textview.setTextColor(datainfo.textcolor);
            }
        } else if (holder instanceof BottomViewHolder) {
        }else if (holder instanceof ShopsViewHolder) {
            ShopsificationAdapterData datainfo = mDataList.get(position - mHeaderCount);
            ShopsViewHolder shopsViewHolder = (ShopsViewHolder) holder;
            shopsViewHolder.title.setText(datainfo.title);
            // The distance is left blank until setGps supplies a nonzero longitude.
            if (longitude==0.0){
                shopsViewHolder.subtitle.setText("");
            }else{
                // gpsAdd takes latitude first, the reverse of setGps. Its result is divided by
                // 1000 and labelled km, so a result of 2500 shows as "2.5km".
                shopsViewHolder.subtitle.setText(""+(RaiTools.gpsAdd(latitude,longitude,mContext,datainfo.address)/1000.0)+"km");
            }
            // An empty cover clears whatever image the recycled view already had.
            if (!datainfo.cover.equals("") ){
                Glide.with(mContext).load(datainfo.cover).centerCrop().into(shopsViewHolder.imageview);
            }else{
                Glide.with(mContext).clear(shopsViewHolder.imageview);
            }
        }
        // The position is captured when the row is bound, and the listener receives a null parent
        // and an id of 0. Rows bound before setOnItemClickListener is called get no click handler
        // until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(null,holder.itemView,position,0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With both counts at zero, this is just the size of the data list.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        // 头部View需要实现的
        public HeaderViewHolder(View view) {
            super(view);
        }
    }


    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        // 底部View需要实现的
        public BottomViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the title text view from shopsification_item, which gets its colours from the entry's
     * normal or selected fields.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        // 内容View需要实现的

        private TextView textView;
        public ContentViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.title);

        }
    }
    /**
     * Holds the shop title, the gpstext view that shows the distance, and the cover image view
     * from shops_item.
     */
    public static class ShopsViewHolder extends RecyclerView.ViewHolder {
        // 分店View需要实现的
        private ImageView imageview;
        private TextView title,subtitle;
        public ShopsViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.gpstext);
            imageview = view.findViewById(R.id.imageview);

        }
    }
}
