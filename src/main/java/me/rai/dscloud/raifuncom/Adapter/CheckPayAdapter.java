/*
 * Builds a scrolling order-summary list that turns the rows of mArrayList (CheckPayAdapterData)
 * into many kinds of row views: product lines with price, count and total, titles, selectable
 * options, price lines, text fields, coupon rows and a two-level address picker. getItemViewType
 * reads each row's type field, onCreateViewHolder inflates the layout and holder class for that
 * type, and onBindViewHolder fills the holder from the same row and hooks taps to one shared
 * AdapterView.OnItemClickListener. The edit, invoice and address holders write what the user types
 * or picks back into the bound data object, so callers read user input from mArrayList itself.
 * Optional header and footer counts shift positions against list indices, and getTotalPrice sums
 * the product rows.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.CheckPayAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.CommodityAdapterData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiTools.RaiAddress;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckPayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public row store that callers fill and read directly; after changing it they must notify the
     * adapter, as RecyclerView requires, and the editable holders store user input into these same
     * objects.
     */
    public ArrayList<CheckPayAdapterData> mArrayList = new ArrayList<>();
    /**
     * Each constant is both a value for CheckPayAdapterData.type and a RecyclerView view type;
     * HEADER and BOTTOM are chosen by position, not by data, and a data row with a type not tested
     * in getItemViewType is shown as ITEM_TYPE_CONTENT.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    public static final int ITEM_TYPE_CONTENT_TITLE = 3;
    public static final int ITEM_TYPE_CONTENT_PAY_TYPE = 4;
    public static final int ITEM_TYPE_CONTENT_PAY_OVER_TYPE = 5;
    public static final int ITEM_TYPE_CONTENT_TRANSPORT_TYPE = 6;
    public static final int ITEM_TYPE_CONTENT_PRICE_TYPE = 7;
    public static final int ITEM_TYPE_CONTENT_TITLE_CENTER = 8;
    public static final int ITEM_TYPE_CONTENT_PREBUY = 9;
    public static final int ITEM_TYPE_CONTENT_INVOICE_TYPE = 10;
    public static final int ITEM_TYPE_CONTENT_EDIT_TYPE = 11;
    public static final int ITEM_TYPE_CONTENT_ADDRESS_SELECT_TYPE = 12;
    public static final int ITEM_TYPE_CONTENT_TITLE_SUBTITLE = 13;
    public static final int ITEM_TYPE_CONTENT_TITLE_DESCRIPTION = 14;
    public static final int ITEM_TYPE_CONTENT_SHIP_METHOD_TYPE = 15;
    public static final int ITEM_TYPE_CONTENT_SINGLE_SELECT_TYPE = 16;
    public static final int ITEM_TYPE_CONTENT_SELECT_RECEIVER_TYPE = 17;
    public static final int ITEM_TYPE_CONTENT_SELECT_STORE_TYPE = 18;
    public static final int ITEM_TYPE_CONTENT_SAME_AS_PAYER_TYPE = 19;
    public static final int ITEM_TYPE_CONTENT_SHOW_PICKUP_DATE_TYPE = 20;
    public static final int ITEM_TYPE_CONTENT_SHOW_NONE_TYPE = 21;
    public static final int ITEM_TYPE_CONTENT_SHOW_SAVE_CONTENTER_TYPE = 22;
    public static final int ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE = 23;
    public static final int ITEM_TYPE_CONTENT_SHOW_COUPON_ICON_TYPE = 24;


    /**
     * Both counts start at zero; while they stay zero, adapter positions equal mArrayList indices
     * and no header or footer row is produced.
     */
    private int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 0;//底部View个数

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * An AdapterView listener serves as a generic tap callback here: every call passes a null
     * parent and an id of 0, and only the view and the bound position carry information.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public CheckPayAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Counts only data rows, leaving out header and footer rows, which is what the offset checks
     * below need.
     */
    public int getContentItemCount() {
        return mArrayList.size();
    }

    public boolean isHeaderView(int position) {
        // For example, with one header, position 0 is the header and position 1 maps to mArrayList
        // index 0.
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    public boolean isBottomView(int position) {
        // With 1 header, 4 data rows and 1 footer, positions 5 and up count as bottom; with a zero
        // footer count nothing does, even past the end.
        return mBottomCount != 0 && position >= (mHeaderCount + getContentItemCount());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The header and bottom tests repeat isHeaderView and isBottomView; any other position
        // reads the type of mArrayList at position minus mHeaderCount.
        int dataItemCount = getContentItemCount();
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部View
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + dataItemCount)) {
            //底部View
            return ITEM_TYPE_BOTTOM;
        } else {
            //内容View
            int contentType = mArrayList.get(position - mHeaderCount).type;
            // Each listed data type maps to itself, so the view type equals the row's type value;
            // type 3 at index 2 gives view type 3.
            if (contentType == ITEM_TYPE_CONTENT_TITLE) {
                return ITEM_TYPE_CONTENT_TITLE;
            }
            if (contentType == ITEM_TYPE_CONTENT_PAY_TYPE) {
                return ITEM_TYPE_CONTENT_PAY_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SHIP_METHOD_TYPE) {
                return ITEM_TYPE_CONTENT_SHIP_METHOD_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SINGLE_SELECT_TYPE) {
                return ITEM_TYPE_CONTENT_SINGLE_SELECT_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_PAY_OVER_TYPE) {
                return ITEM_TYPE_CONTENT_PAY_OVER_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_TRANSPORT_TYPE) {
                return ITEM_TYPE_CONTENT_TRANSPORT_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_PRICE_TYPE) {
                return ITEM_TYPE_CONTENT_PRICE_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_TITLE_CENTER) {
                return ITEM_TYPE_CONTENT_TITLE_CENTER;
            }
            if (contentType == ITEM_TYPE_CONTENT_PREBUY) {
                return ITEM_TYPE_CONTENT_PREBUY;
            }
            if (contentType == ITEM_TYPE_CONTENT_INVOICE_TYPE) {
                return ITEM_TYPE_CONTENT_INVOICE_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_EDIT_TYPE) {
                return ITEM_TYPE_CONTENT_EDIT_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_ADDRESS_SELECT_TYPE) {
                return ITEM_TYPE_CONTENT_ADDRESS_SELECT_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_TITLE_SUBTITLE) {
                return ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            }
            if (contentType == ITEM_TYPE_CONTENT_TITLE_DESCRIPTION) {
                return ITEM_TYPE_CONTENT_TITLE_DESCRIPTION;
            }
            if (contentType == ITEM_TYPE_CONTENT_SELECT_RECEIVER_TYPE) {
                return ITEM_TYPE_CONTENT_SELECT_RECEIVER_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SELECT_STORE_TYPE) {
                return ITEM_TYPE_CONTENT_SELECT_STORE_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SAME_AS_PAYER_TYPE) {
                return ITEM_TYPE_CONTENT_SAME_AS_PAYER_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SHOW_PICKUP_DATE_TYPE) {
                return ITEM_TYPE_CONTENT_SHOW_PICKUP_DATE_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SHOW_NONE_TYPE) {
                return ITEM_TYPE_CONTENT_SHOW_NONE_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SHOW_SAVE_CONTENTER_TYPE) {
                return ITEM_TYPE_CONTENT_SHOW_SAVE_CONTENTER_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE) {
                return ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE;
            }
            if (contentType == ITEM_TYPE_CONTENT_SHOW_COUPON_ICON_TYPE) {
                return ITEM_TYPE_CONTENT_SHOW_COUPON_ICON_TYPE;
            }


            // Fallback for ITEM_TYPE_CONTENT and for any type value not tested above, including 0
            // and 2 set on a data row, which would otherwise clash with the header and footer
            // types.
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Several view types share a holder class or a layout, and onBindViewHolder decides what
        // to fill by holder class alone, so types that share a class are bound the same way.
        if (i == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.dynamic_header, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_EDIT_TYPE) {
            return new ContentEditViewHolder(mLayoutInflater.inflate(R.layout.check_edit_item_select, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_INVOICE_TYPE) {
            return new ContentInvoiceSelectViewHolder(mLayoutInflater.inflate(R.layout.check_invoice_item_select, viewGroup, false));
        }
        // Pay, ship-method, single-select and same-as-payer rows all use ContentSelectViewHolder
        // with the check_pay_item_select layout, so they are shown and bound identically.
        if (i == ITEM_TYPE_CONTENT_PAY_TYPE || i == ITEM_TYPE_CONTENT_SHIP_METHOD_TYPE) {
            return new ContentSelectViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_select, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_SINGLE_SELECT_TYPE) {
            return new ContentSelectViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_select, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_PAY_OVER_TYPE) {
            return new ContentOverViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_pay_over, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_TRANSPORT_TYPE) {
            return new ContentTransportViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_transport, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_PRICE_TYPE) {
            return new ContentPriceViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_price, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_TITLE_CENTER) {
            return new ContentTitleCenterViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_title_center, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_PREBUY) {
            RecyclerView.ViewHolder mViewHolder = new ContentPrebuyCenterViewHolder(
                    mLayoutInflater.inflate(R.layout.rv_item, viewGroup, false));
            return mViewHolder;
        }
        if (i == ITEM_TYPE_CONTENT_TITLE) {
            return new ContentTitleViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_title, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item, viewGroup, false));
        }
        if (i == ITEM_TYPE_BOTTOM) {
            return new BottomViewHolder(mLayoutInflater.inflate(R.layout.rv_footer, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_ADDRESS_SELECT_TYPE) {
            // The address picker needs the Context to build the ArrayAdapters for its spinners.
            return new SelectViewHolder(mLayoutInflater.inflate(R.layout.check_edit_text, viewGroup, false), mContext);
        }
        if (i == ITEM_TYPE_CONTENT_TITLE_SUBTITLE) {
            return new ContentTitleSubtitleViewHolder(mLayoutInflater.inflate(R.layout.check_edit_item_title_subtitle, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_TITLE_DESCRIPTION) {
            // Description rows use a different layout but the same holder, so their layout must
            // provide the title and subtitle ids.
            return new ContentTitleSubtitleViewHolder(mLayoutInflater.inflate(R.layout.check_edit_item_description, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_SELECT_RECEIVER_TYPE) {
            return new ContentSelectReceiverViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_select, viewGroup, false));
        }
        // Store, none and pickup-date rows reuse the title/subtitle layout and holder and get the
        // same binding, including the red-text rule.
        if (i == ITEM_TYPE_CONTENT_SELECT_STORE_TYPE || i == ITEM_TYPE_CONTENT_SHOW_NONE_TYPE) {
            return new ContentTitleSubtitleViewHolder(mLayoutInflater.inflate(R.layout.check_edit_item_title_subtitle, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_SAME_AS_PAYER_TYPE) {
            return new ContentSelectViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_select, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_SHOW_PICKUP_DATE_TYPE) {
            return new ContentTitleSubtitleViewHolder(mLayoutInflater.inflate(R.layout.check_edit_item_title_subtitle, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_SHOW_SAVE_CONTENTER_TYPE) {
            return new ContentSaveBtnViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_save_button, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_SHOW_COUPON_ICON_TYPE) {
            return new ContentCouponIconViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_coupon_icon, viewGroup, false));
        }
        if (i == ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE) {
            return new ContentCouponItemViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_coupon_item, viewGroup, false));
        }

        // Every value getItemViewType can return has a branch above, so this line is reached only
        // for a view type produced outside that method.
        return null;
    }

    /**
     * Sums count times price over ITEM_TYPE_CONTENT rows only; other rows, such as price lines,
     * add nothing. For count 3 and price "120", the row adds 360.
     */
    public int getTotalPrice() {
        int sum = 0;
        for (int i = 0; i < mArrayList.size(); i++) {
            CheckPayAdapterData mData = mArrayList.get(i);
            if (mData.type == CheckPayAdapter.ITEM_TYPE_CONTENT) {
                // price is a String parsed on each call, so a price that is not a plain integer,
                // such as "12.5", throws NumberFormatException, and a large product can overflow
                // int.
                sum += mData.count * Integer.parseInt(mData.price);
            }
        }

        return sum;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        // Header and footer holders show their inflated layouts as they are and get no data.
        if (holder instanceof HeaderViewHolder) {
        } else if (holder instanceof ContentViewHolder) {

            //内容部分绑定数据
            final CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            // Data rows are looked up at position minus mHeaderCount, matching the offset in
            // getItemViewType.
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            contentHolder.titleTextView.setText(data.title);
            contentHolder.priceTextView.setText("$" + data.price);
            contentHolder.snTextView.setText(data.sn);
            contentHolder.countTextView.setText("X" + data.count);
            // The line total is computed here the same way as in getTotalPrice: price "120" with
            // count 3 shows "X3" and "$360".
            int Totalcount = data.count * Integer.parseInt(data.price);
            contentHolder.totalTextView.setText("$" + Totalcount);
            // Glide loads the cover scaled with fitCenter, so the whole image fits inside the
            // ImageView.
            Glide.with(mContext).load(data.cover).fitCenter().into(contentHolder.imageview);
            //回调点击事件
            if (mOnItemClickListener != null) {
                // The click handler keeps the position from this bind call and reports it as the
                // adapter position, header rows included.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
        } else if (holder instanceof ContentTitleSubtitleViewHolder) {
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            // Rows titled "消費金額" get red subtitle text, and all others are reset to black, because
            // recycled holders would otherwise keep red from an earlier row.
            // parseInt(String.valueOf(x)) returns the same int color.
            if (data.title.equals("消費金額")) {
                ((ContentTitleSubtitleViewHolder) holder).subTextView.setTextColor(
                        Integer.parseInt(
                                String.valueOf(Color.RED)));
            } else {
                ((ContentTitleSubtitleViewHolder) holder).subTextView.setTextColor(
                        Integer.parseInt(
                                String.valueOf(Color.BLACK)));
            }
            ContentTitleSubtitleViewHolder mHolder = ((ContentTitleSubtitleViewHolder) holder);
            mHolder.titleTextView.setText(data.title);
            mHolder.subTextView.setText(data.subTitle);
            // The hint shows only while subTitle is empty, so a row can carry a placeholder
            // without a value.
            mHolder.subTextView.setHint(data.subTitleHint);

            //回调点击事件
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
        } else if (holder instanceof BottomViewHolder) {
        } else if (holder instanceof ContentTitleViewHolder) {
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ContentTitleViewHolder mHolder = ((ContentTitleViewHolder) holder);
            mHolder.titleTextView.setText(data.title);
            data.title.equals("發票領取，請到實體店列印發票");
        } else if (holder instanceof ContentTitleCenterViewHolder) {
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ((ContentTitleCenterViewHolder) holder).titleTextView.setText(data.title);
        } else if (holder instanceof ContentEditViewHolder) {

            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ContentEditViewHolder mHolder = ((ContentEditViewHolder) holder);
            // data must be assigned before setText below: setText fires the holder's TextWatcher,
            // which writes into data. Otherwise the first bind would hit a null data, and a
            // recycled holder would copy this row's text into the previous row's object.
            mHolder.data = data;
            mHolder.titleTextView.setText(data.title);
            // Both branches are needed because holders are recycled: an empty title hides the
            // label, and a later row with a title must show it again.
            if (data.title.equals("")) {
                mHolder.titleTextView.setVisibility(View.GONE);
            } else {
                mHolder.titleTextView.setVisibility(View.VISIBLE);
            }
            // This setText fires onTextChanged, which writes the same text back into
            // data.subTitle, so binding leaves the row unchanged.
            mHolder.editText.setText(data.subTitle);
            mHolder.editText.setHint(data.subTitleHint);

        } else if (holder instanceof ContentInvoiceSelectViewHolder) {
            //回调点击事件
            if (mOnItemClickListener != null) {
                // Taps are reported for the whole row; the selected flag is not changed here, so
                // the listener must update data.select and rebind to move the icon.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ContentInvoiceSelectViewHolder mHolder = ((ContentInvoiceSelectViewHolder) holder);
            // As in the edit row, data is set before setText so the space-stripping watcher acts
            // on this row's object.
            mHolder.data = data;
            mHolder.titleTextView.setText(data.title);
            mHolder.editText.setText(data.subTitle);
            mHolder.editText.setHint(data.subTitleHint);
            // Both icon branches are set on every bind so a recycled holder never keeps the
            // previous row's selection mark.
            if (data.select) {
                mHolder.selectIcon.setImageResource(R.drawable.select);
            } else {
                mHolder.selectIcon.setImageResource(R.drawable.un_select);
            }

        } else if (holder instanceof ContentSelectViewHolder) {
            //回调点击事件
            if (mOnItemClickListener != null) {
                // Shared by the pay, ship-method, single-select and same-as-payer types; the row
                // shows only its title and the data.select mark.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ContentSelectViewHolder mHolder = ((ContentSelectViewHolder) holder);
            mHolder.titleTextView.setText(data.title);
            // The mark reflects data.select at bind time; a tap only forwards the position, so the
            // caller must change select and rebind.
            if (data.select) {
                mHolder.selectIcon.setImageResource(R.drawable.select);
            } else {
                mHolder.selectIcon.setImageResource(R.drawable.un_select);
            }

        } else if (holder instanceof ContentOverViewHolder) {
        } else if (holder instanceof ContentTransportViewHolder) {
            // Transport rows copy title and subTitle as they are, with no currency prefix.
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ((ContentTransportViewHolder) holder).titleTextView.setText(data.title);
            ((ContentTransportViewHolder) holder).subTitle.setText(data.subTitle);
        } else if (holder instanceof ContentPriceViewHolder) {
            // Price rows put "$ " before subTitle as text, so subTitle must already be formatted.
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ((ContentPriceViewHolder) holder).titleTextView.setText(data.title);
            ((ContentPriceViewHolder) holder).subTitle.setText("$ " + data.subTitle);
        } else if (holder instanceof ContentPrebuyCenterViewHolder) {
            //內容部分綁定資料
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            // Pre-buy rows show the CommodityAdapterData in mCommodityAdapterData: its title,
            // subtitle, deal and original prices, each price prefixed with "$ ".
            CommodityAdapterData mCommodityAdapterData = data.mCommodityAdapterData;
            String imgurl = mCommodityAdapterData.geImageUrl();


            ((ContentPrebuyCenterViewHolder) holder).textView.setText(mCommodityAdapterData.getTitle());
            ((ContentPrebuyCenterViewHolder) holder).price.setText("$ " + data.mCommodityAdapterData.priceDealMoq());
            ((ContentPrebuyCenterViewHolder) holder).priceOrigin.setText("$ " + data.mCommodityAdapterData.priceOriginMoq());
            ((ContentPrebuyCenterViewHolder) holder).subtitle.setText(mCommodityAdapterData.getSubtitle());
            // An empty URL clears Glide's target so a recycled holder does not keep the image of
            // another product; a null URL would throw on equals.
            if (!imgurl.equals(""))
                Glide.with(mContext).load(imgurl).centerCrop().into(((ContentPrebuyCenterViewHolder) holder).imageview);
            else
                Glide.with(mContext).clear(((ContentPrebuyCenterViewHolder) holder).imageview);
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
        } else if (holder instanceof SelectViewHolder) {
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            SelectViewHolder mHolder = ((SelectViewHolder) holder);
            // The holder keeps the row so reloadUI and the spinner listeners can write the chosen
            // values back into data.spinner1Str and spinner2Str.
            mHolder.data = data;
            mHolder.title.setText(data.title);
            // Both lists are assigned by reference, so filling or clearing spinner1arr in the
            // holder also changes data.spinner1arr, and a later bind of the same row sees the
            // filled list.
            mHolder.spinner1arr = data.spinner1arr;
            mHolder.spinner2arr = data.spinner2arr;
            mHolder.selectStr1 = data.spinner1Str;
            mHolder.selectStr2 = data.spinner2Str;
            // reloadUI runs after all four fields are copied, since it reads the lists and the
            // stored choices to build adapters and set selections.
            mHolder.reloadUI();

        } else if (holder instanceof ContentSelectReceiverViewHolder) {
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ContentSelectReceiverViewHolder mHolder = ((ContentSelectReceiverViewHolder) holder);
            mHolder.titleTextView.setText(data.title);
            // The icon is always the open drawable here, whatever the row's select flag.
            mHolder.icon.setImageResource(R.drawable.open);

            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
        } else if (holder instanceof ContentSaveBtnViewHolder) {
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ContentSaveBtnViewHolder mHolder = ((ContentSaveBtnViewHolder) holder);
            // Only the label is bound; the tap is reported through the shared listener like other
            // rows.
            mHolder.titleTextView.setText(data.title);


            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
        } else if (holder instanceof ContentCouponIconViewHolder) {
            // The coupon icon row has no data to bind; only its tap is forwarded.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
        } else if (holder instanceof ContentCouponItemViewHolder) {
            CheckPayAdapterData data = mArrayList.get(position - mHeaderCount);
            ContentCouponItemViewHolder mHolder = ((ContentCouponItemViewHolder) holder);
            mHolder.titleTextView.setText(data.title);

            // For coupon items only the cancel button forwards the tap, with the row view and
            // position, not a tap anywhere on the row.
            if (mOnItemClickListener != null) {
                ((ContentCouponItemViewHolder) holder).cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Total rows = header count + data rows + footer count; with both counts zero this equals
        // mArrayList.size().
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }


    /**
     * Holder with no fields; the header layout is shown unchanged.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the coupon label and the cancel control; the control is a TextView that takes the
     * click listener.
     */
    public static class ContentCouponItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView cancelButton;

        public ContentCouponItemViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.titleTextView));
            cancelButton = ((TextView) v.findViewById(R.id.cancel_button));
        }
    }

    public static class ContentCouponIconViewHolder extends RecyclerView.ViewHolder {

        public ContentCouponIconViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ContentSaveBtnViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;

        public ContentSaveBtnViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
        }
    }



    public static class ContentPriceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView subTitle;

        public ContentPriceViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            subTitle = ((TextView) v.findViewById(R.id.gpstext));
        }
    }

    public static class ContentTransportViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView subTitle;

        public ContentTransportViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            subTitle = ((TextView) v.findViewById(R.id.gpstext));

        }
    }

    /**
     * Looks up a title and icon, but onBindViewHolder sets neither, so the row shows its layout's
     * content.
     */
    public static class ContentOverViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private ImageView selectIcon;

        public ContentOverViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            selectIcon = ((ImageView) v.findViewById(R.id.selectIcon));
        }
    }

    /**
     * Two-level address picker: spinner2 lists the outer choices from data.spinner2arr, and
     * spinner1 lists the inner choices that RaiAddress.getSubArray returns for the chosen outer
     * value. Choices are kept in selectStr1 and selectStr2 and copied into data.
     */
    public static class SelectViewHolder extends RecyclerView.ViewHolder {
        CheckPayAdapterData data;
        Context context;
        private TextView title;
        Spinner spinner1;
        Spinner spinner2;
        /**
         * Replaced by the bound row's lists in onBindViewHolder; these empty lists are used only
         * before the first bind.
         */
        ArrayList<String> spinner1arr = new ArrayList<>();
        ArrayList<String> spinner2arr = new ArrayList<>();
        /**
         * selectStr1 is the inner choice and selectStr2 the outer choice; both are compared to
         * spinner items by exact string match.
         */
        public String selectStr1 = "";
        public String selectStr2 = "";
        /**
         * Each holder makes its own RaiAddress, which supplies the inner-choice arrays for an
         * outer value.
         */
        RaiAddress mRaiAddress = new RaiAddress();

        public SelectViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            title = ((TextView) v.findViewById(R.id.title));
            spinner1 = ((Spinner) v.findViewById(R.id.spinner1));
            spinner2 = ((Spinner) v.findViewById(R.id.spinner2));
            // select1 and select2 are field initializers, which Java runs before this constructor
            // body, so the listeners are already set when they are attached here.
            spinner1.setOnItemSelectedListener(select1);
            spinner2.setOnItemSelectedListener(select2);
        }

        /**
         * Brings the spinners in line with the stored choices, fills the inner list if it is
         * empty, selects matching items and writes both choices back to data; select2 also calls
         * it after a change.
         */
        public void reloadUI() {
            // The "尚未設定" value is replaced: for the outer choice by "臺北市", for the inner choice by
            // an empty string, which lets the first inner item be picked below.
            if (selectStr2.equals("尚未設定")) {
                selectStr2 = "臺北市";
            }
            if (selectStr1.equals("尚未設定")) {
                selectStr1 = "";
            }
            // The inner list is loaded only when empty, so one already filled for this row, or
            // just refilled by select2, is not loaded again.
            if (spinner1arr.size() == 0) {
                JSONArray array = mRaiAddress.getSubArray(selectStr2);
                for (int i = 0; i < array.length(); i++) {
                    try {
                        spinner1arr.add(array.getString(i));
                    } catch (JSONException e) {
                        // A failing element is logged and skipped, so the list can be shorter than
                        // the JSON array.
                        e.printStackTrace();
                    }
                }
            }
            // The outer adapter is created once per holder; later binds change the spinner2arr
            // contents but keep the first adapter object.
            if (spinner2.getAdapter() == null) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, spinner2arr);
                spinner2.setAdapter(arrayAdapter);
            }
            // The inner adapter is rebuilt on every call so spinner1 shows the current
            // spinner1arr; this local adapter is also used below to pick a default.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, spinner1arr);
            spinner1.setAdapter(arrayAdapter);


            // Selects the first inner item equal to selectStr1; with no match spinner1 keeps its
            // default position.
            for (int i = 0; i < spinner1arr.size(); i++) {
                if (spinner1arr.get(i).equals(selectStr1)) {
                    spinner1.setSelection(i);
                    break;
                }
            }

            for (int i = 0; i < spinner2arr.size(); i++) {
                if (spinner2arr.get(i).equals(selectStr2)) {
                    spinner2.setSelection(i);
                    // Only when the outer choice is found and no inner choice is stored does the
                    // first inner item become the choice: outer "臺北市", inner "" and a list
                    // starting with item A give selectStr1 = A.
                    if (selectStr1.equals("") && arrayAdapter.getCount() > 0) {
                        selectStr1 = arrayAdapter.getItem(0);
                    }
                    break;
                }
            }
            // Written back every time so the row object holds the placeholder substitutions and
            // the default, even if the user touches nothing.
            data.spinner1Str = selectStr1;
            data.spinner2Str = selectStr2;

        }

        AdapterView.OnItemSelectedListener select1 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The inner choice is stored for address rows (地址, 收貨地址) and 區域 rows. Other
                // rows keep the value set by reloadUI.
                if (title.getText().toString().endsWith("地址") || title.getText().toString().contains("區域")) {
                    selectStr1 = spinner1.getSelectedItem().toString();
                    data.spinner1Str = selectStr1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        /**
         * Called by the Spinner for the initial selection and for each later change, including
         * changes from setSelection in reloadUI.
         */
        AdapterView.OnItemSelectedListener select2 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = spinner2arr.get(position);
                // Stopping when the value is unchanged keeps reloadUI from rebuilding the inner
                // list each time setSelection reports the current outer choice again.
                if (selectStr2.equals(value)) {
                    return;
                }
                selectStr2 = value;
                // Clearing the shared list also clears data.spinner1arr, so the new inner items
                // replace the old outer value's items in the row object too.
                spinner1arr.clear();
                JSONArray array = mRaiAddress.getSubArray(value);
                for (int i = 0; i < array.length(); i++) {
                    try {
                        spinner1arr.add(array.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // reloadUI sees the refilled list, skips reloading it, rebuilds spinner1 and
                // writes the new outer choice into data.spinner2Str.
                reloadUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    /**
     * Invoice row: a title, a selection icon and a text field whose text, with spaces removed, is
     * saved into data.subTitle on each change.
     */
    public static class ContentInvoiceSelectViewHolder extends RecyclerView.ViewHolder {
        CheckPayAdapterData data;
        private TextView titleTextView;
        private ImageView selectIcon;
        private EditText editText;

        public ContentInvoiceSelectViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            selectIcon = ((ImageView) v.findViewById(R.id.selectIcon));
            editText = ((EditText) v.findViewById(R.id.subtitle));
            // Sets the keyboard's action key to Done for this field.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = editText.getText().toString();
                    // The cursor position is counted after removing spaces to its left: text "AB
                    // 12" with the cursor at 5 gives 4, so the cursor stays after "12" once the
                    // text becomes "AB12".
                    int cursor = text.substring(0, Math.max(editText.getSelectionStart(), 0)).replace(" ","").length();
                    data.subTitle = text.replace(" ","");
                    // Text is reset only when spaces were removed; the setText call fires this
                    // watcher again, and that second call finds no spaces and stops.
                    if(!text.equals(data.subTitle)){
                        editText.setText(data.subTitle);
                        editText.setSelection(cursor);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Plain text-input row; every edit is copied unchanged into the bound data's subTitle.
     */
    public static class ContentEditViewHolder extends RecyclerView.ViewHolder {
        CheckPayAdapterData data;
        private TextView titleTextView;
        private EditText editText;

        public ContentEditViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            editText = ((EditText) v.findViewById(R.id.subtitle));
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the whole field on each change, so data.subTitle always equals the
                    // visible text, including any spaces.
                    data.subTitle = editText.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Uses the same select layout as option rows, but onBindViewHolder always shows the open icon
     * instead of a selection mark.
     */
    public static class ContentSelectReceiverViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private ImageView icon;

        public ContentSelectReceiverViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            icon = ((ImageView) v.findViewById(R.id.selectIcon));
        }
    }

    /**
     * Shared by the pay, ship-method, single-select and same-as-payer types.
     */
    public static class ContentSelectViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private ImageView selectIcon;

        public ContentSelectViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            selectIcon = ((ImageView) v.findViewById(R.id.selectIcon));
        }
    }

    public static class ContentTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;

        public ContentTitleViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
        }
    }

    /**
     * Shared by the title/subtitle, description, store, none and pickup-date types; both layouts
     * must define the title and subtitle ids.
     */
    public static class ContentTitleSubtitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView subTextView;

        public ContentTitleSubtitleViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            subTextView = ((TextView) v.findViewById(R.id.subtitle));
        }
    }
    public static class ContentTitleCenterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        public ContentTitleCenterViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
        }
    }

    /**
     * Product card for pre-buy rows; the view ids do not match the field names: subtitle comes
     * from R.id.id and price from R.id.subtitle.
     */
    public static class ContentPrebuyCenterViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView subtitle;
        private TextView price;
        private TextView priceOrigin;
        private ImageView imageview;

        public ContentPrebuyCenterViewHolder(View v) {
            super(v);
            textView = ((TextView) v.findViewById(R.id.title));
            subtitle = ((TextView) v.findViewById(R.id.id));
            price = ((TextView) v.findViewById(R.id.subtitle));

            priceOrigin = ((TextView) v.findViewById(R.id.price_origin));
            // The original price is drawn with a line through it, setting it apart from the deal
            // price shown beside it.
            priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            imageview = ((ImageView) v.findViewById(R.id.itemimageview));
        }
    }

    /**
     * Product line row: title, serial text, unit price, count, line total and cover image.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView snTextView;
        private TextView priceTextView;
        private TextView countTextView;
        private TextView totalTextView;
        private ImageView imageview;

        public ContentViewHolder(View v) {
            super(v);
            titleTextView = ((TextView) v.findViewById(R.id.title));
            snTextView = ((TextView) v.findViewById(R.id.snText));
            // The unit price view is looked up by R.id.id.
            priceTextView = ((TextView) v.findViewById(R.id.id));
            countTextView = ((TextView) v.findViewById(R.id.countText));
            totalTextView = ((TextView) v.findViewById(R.id.totalText));
            imageview = ((ImageView) v.findViewById(R.id.itemimageview));
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

}
