/*
 * Shows a RecyclerView of DynamicAdapterData entries followed by one footer row, with no header.
 * Each content row shows the entry's title, publish date, cover image via Glide and a star icon
 * chosen by its live flag. Row taps and star taps go to one OnItemClickListener with ids 0 and 1.
 * The reported position equals the list index, since no header comes first.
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

import me.rai.dscloud.raifuncom.AdapterData.DynamicAdapterData;
import me.rai.dscloud.raifuncom.R;

public class DynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT =1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public ArrayList<DynamicAdapterData> mArrayList = new ArrayList<>();
    private int mHeaderCount = 0;//头部View个数
    /**
     * One footer: with an empty list getItemCount is 1 and position 0 is the footer, since 0 >= 0
     * + 0; with two entries the footer sits at position 2.
     */
    private int mBottomCount = 1;//底部View个数

    private AdapterView.OnItemClickListener mOnItemClickListener;
    public int getContentItemCount() {
        return mArrayList.size();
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

    public DynamicAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Content covers positions 0 to size-1; the header branch never matches while mHeaderCount is
     * 0.
     */
    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + dataItemCount)) {
            //底部view
            return ITEM_TYPE_BOTTOM;
        } else {
            //内容view
            return ITEM_TYPE_CONTENT;
        }
    }

    /**
     * Inflates dynamic_header, dynamic_item or rv_footer by type; any other code yields null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.dynamic_header, viewGroup, false));
        } else if (i == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.dynamic_item, viewGroup, false));
        } else if (i == ITEM_TYPE_BOTTOM) {
            return new BottomViewHolder(mLayoutInflater.inflate(R.layout.rv_footer, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof HeaderViewHolder) {
            //设置头部不需要处理数据，所以为空
        } else if (viewHolder instanceof ContentViewHolder) {
            // mHeaderCount is 0, so the list index is the position itself.
            DynamicAdapterData d = mArrayList.get(position - mHeaderCount);
            ContentViewHolder tv = (ContentViewHolder) viewHolder;
            tv.textView.setText(d.title);
            tv.datetextView.setText(d.publish_At);
            Glide.with(mContext).load(d.cover).fitCenter().into(tv.imageview);
            // Handlers are attached only if a listener was set before this bind, and they report
            // the position captured at bind time.
            if (mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(null, viewHolder.itemView,position,0);
                    }
                });
                tv.liveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(null, viewHolder.itemView,position,1);
                    }
                });
            }
            // Both branches set the icon because holders are reused for entries with a different
            // live flag.
            if(d.live){
                tv.liveBtn.setImageResource(R.drawable.star_icon_on);
            }else{
                tv.liveBtn.setImageResource(R.drawable.star_icon);
            }
        } else if (viewHolder instanceof BottomViewHolder) {
            //设置底部不需要处理数据，所以为空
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

        public HeaderViewHolder( View itemView) {
            super(itemView);
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView datetextView;
        private ImageView imageview;
        private ImageView liveBtn;
        public ContentViewHolder(@NonNull View v) {
            super(v);
            textView = v.findViewById(R.id.title);
            // The publish date is shown in the view with id R.id.id in dynamic_item.
            datetextView = v.findViewById(R.id.id);
            imageview = v.findViewById(R.id.itemimageview);
            liveBtn = v.findViewById(R.id.livebtn);
        }
    }

    /**
     * Footer holder for rv_footer; binding sets no data on it.
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(@NonNull View v) {
            super(v);
        }
    }
}
