/*
 * Shows the shopping cart as a RecyclerView list, where each CartAdapterData entry's type field
 * picks either a product row or a coloured title row. Product rows show title, number, two option
 * labels, unit price, quantity and cover image. Their plus and minus buttons change the entry's
 * count, save it through RaiCartData and redraw the whole list. Clicks go to one
 * AdapterView.OnItemClickListener, and the last argument tells which control fired: 3 and 4 for
 * the two option labels, -1 after a quantity change. Header and footer counts stay 0, so every
 * position maps straight to an mArrayList entry.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.CartAdapterData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiCartData;
import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder builds a holder only for these four codes, so a content entry's type must
     * be 1 or 3 for its row to get a view.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT =1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    public static final int ITEM_TYPE_TITLE_COLOR = 3;
    private Context mContext;

    private LayoutInflater mLayoutInflater;
    /**
     * Public so the owner can fill it directly; every count, type lookup and bind reads it, so
     * changes show only after a RecyclerView notify call.
     */
    public ArrayList<CartAdapterData> mArrayList = new ArrayList<>();
    /**
     * Nothing in this class changes either count, so isHeaderView and isBottomView return false
     * for every position here.
     */
    private int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 0;//底部View个数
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

    /**
     * The option labels and the plus/minus buttons call this listener without a null check, so it
     * must be set before any of them is tapped.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener Listener) {
        this.mOnItemClickListener = Listener;
    }

    public CartAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the header or footer code by position, otherwise the entry's own type; the list
     * lookup uses position directly, which matches the list index only while mHeaderCount is 0.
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
            CartAdapterData d = mArrayList.get(position);
            return d.type;
        }
    }

    /**
     * Inflates one layout per view type; a code other than the four constants yields null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.dynamic_header, viewGroup, false));
        } else if (i == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.cart_item, viewGroup, false));
        } else if (i == ITEM_TYPE_BOTTOM) {
            return new BottomViewHolder(mLayoutInflater.inflate(R.layout.rv_footer, viewGroup, false));
        }else if(i == ITEM_TYPE_TITLE_COLOR){
            return new TitleColorViewHolder(mLayoutInflater.inflate(R.layout.title_color_item, viewGroup, false));
        }
        return null;
    }

    /**
     * Binds by holder class rather than by view type; both title and product rows index mArrayList
     * at position minus mHeaderCount, which is position itself here.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof HeaderViewHolder) {
            //设置头部不需要处理数据，所以为空
        } else if(viewHolder instanceof TitleColorViewHolder){
            CartAdapterData d = mArrayList.get(position - mHeaderCount);
            TitleColorViewHolder tv = (TitleColorViewHolder) viewHolder;
            tv.subtitleView.setText(d.subTitle);
            tv.titleView.setText(d.title);
            tv.bgimageview.setBackgroundColor(d.bgcolor);
        } else if (viewHolder instanceof ContentViewHolder) {
            CartAdapterData d = mArrayList.get(position - mHeaderCount);
            ContentViewHolder tv = (ContentViewHolder) viewHolder;
            // Stored on the holder because the plus and minus listeners are attached once in the
            // constructor and act on whichever entry was bound last.
            tv.data = d;
            tv.textView.setText(d.title);
            tv.idtextView.setText(d.funNumber);
            tv.selectbtn1.setText(d.subTitle);
            tv.selectbtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured at bind time, with id 3 for the first option
                    // label.
                    mOnItemClickListener.onItemClick(null, viewHolder.itemView,position,3);
                }
            });
            // An empty codeName hides the second option label and its icon; both branches set
            // visibility because holders are reused for other entries.
            if(d.codeName.equals("")){
                tv.selectbtn2.setVisibility(View.GONE);
                tv.selectbtn2Icon.setVisibility(View.GONE);
            }else{
                tv.selectbtn2.setVisibility(View.VISIBLE);
                tv.selectbtn2Icon.setVisibility(View.VISIBLE);
            }
            tv.selectbtn2.setText(d.codeName);
            tv.selectbtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the first label's handler, but with id 4.
                    mOnItemClickListener.onItemClick(null, viewHolder.itemView,position,4);
                }
            });
            // Shown price is the parsed unit price times the minimum order quantity, e.g. price
            // "25" with moq 4 shows 單價 $ 100; a price string that is not an integer makes parseInt
            // throw NumberFormatException.
            int t = Integer.parseInt(d.price) * d.moq;
            tv.pricetextView.setText("單價 $ " + t);
            tv.counttextView.setText(d.count+"");
            Glide.with(mContext).load(d.cover).fitCenter().into(tv.imageview);
        } else if (viewHolder instanceof BottomViewHolder) {
            //设置底部不需要处理数据，所以为空
        }
    }

    @Override
    public int getItemCount() {
        // Zero when the list is empty, since both extra counts are 0.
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

    /**
     * Not static, so its click handlers can reach mContext, the listener and notifyDataSetChanged
     * of the enclosing adapter.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView idtextView;
        private TextView counttextView;
        private ConstraintLayout myview;
        private ImageView selectbtn2Icon;
        private TextView pricetextView;
        private TextView selectbtn1;
        private TextView selectbtn2;
        private ImageView imageview;
        private TextView subitembtn;
        private TextView additembtn;
        private CartAdapterData data;
        /**
         * Adds one unit only if the new total, count+1 times the moq read from the entry's
         * objData, stays within the buy limit. With count 2 and moq 5, a limit of 15 lets the
         * count become 3. A limit of 12 shows a toast that the purchase limit is reached and
         * changes nothing.
         */
        View.OnClickListener additembtnEvt = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RaiCartData cartData = new RaiCartData(mContext);
                JSONObject objData = null;
                try {
                    // If mData has no objData object, the tap leaves the count unchanged.
                    objData = data.mData.getJSONObject("objData");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int moq = RaiFuncomJsonParse.getMoq(objData);
                int buyLimit = RaiFuncomJsonParse.getBuyLimit(objData);
                int total = (data.count + 1) * moq;
                if(total<=buyLimit) {
                    data.count = data.count + 1;
                    // Saves the new count under the entry's id, parsed as an int, before
                    // redrawing.
                    cartData.UpdateCount(data.count,Integer.parseInt(data.id));
                    notifyDataSetChanged();
                    // Reports the change with a null view, position 0 and id -1, the same call the
                    // minus button makes.
                    mOnItemClickListener.onItemClick(null, null,0,-1);
                }else{
                    Toast.makeText(mContext,"已超過限購數量，無法再加入購物車",Toast.LENGTH_SHORT).show();
                }

            }
        };
        /**
         * Lowers the count by one but not below 0, and a count already below 0 is set to 0. The
         * count is saved and the list redrawn even when it was already 0.
         */
        View.OnClickListener subitembtnEvt = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.count > 0) {
                    data.count = data.count - 1;
                }
                if(data.count <0){
                    data.count = 0;
                }
                RaiCartData cartData = new RaiCartData(mContext);
                cartData.UpdateCount(data.count,Integer.parseInt(data.id));
                notifyDataSetChanged();
                mOnItemClickListener.onItemClick(null, null,0,-1);
            }
        };
        public ContentViewHolder(@NonNull View v) {
            super(v);
            textView = v.findViewById(R.id.title);
            myview = v.findViewById(R.id.myview);
            idtextView = v.findViewById(R.id.id);
            counttextView = v.findViewById(R.id.count);
            selectbtn2Icon = v.findViewById(R.id.selectbtn2Icon);
            imageview = v.findViewById(R.id.itemimageview);
            subitembtn = v.findViewById(R.id.subitembtn);
            additembtn = v.findViewById(R.id.additembtn);
            selectbtn1 = v.findViewById(R.id.select1);
            selectbtn2 = v.findViewById(R.id.selectbtn2);
            pricetextView = v.findViewById(R.id.total_price);
            subitembtn = v.findViewById(R.id.subitembtn);
            additembtn = v.findViewById(R.id.additembtn);
            // Attached once per holder; each handler reads the holder's data field at tap time,
            // not at bind time.
            subitembtn.setOnClickListener(subitembtnEvt);
            additembtn.setOnClickListener(additembtnEvt);
        }
    }

    /**
     * Holder for coloured title rows; binding fills its title, subtitle and the background colour
     * of bgView.
     */
    public static class TitleColorViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView bgimageview;
        public TitleColorViewHolder(@NonNull View v) {
            super(v);
            titleView = v.findViewById(R.id.title);
            subtitleView = v.findViewById(R.id.subtitle);
            bgimageview = v.findViewById(R.id.bgView);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(@NonNull View v) {
            super(v);
        }
    }
}
