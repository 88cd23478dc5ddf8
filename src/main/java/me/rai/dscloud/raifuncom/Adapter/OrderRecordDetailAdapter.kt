/*
 * Shows one order's details as a flat list of typed rows in a RecyclerView. For each record,
 * getItemViewType turns its mType into one of the integer constants. onCreateViewHolder turns that
 * integer into an inflated layout and a holder class. Each holder's init block sets its text size,
 * color and margins once, when the holder is created. onBindViewHolder then fills in only the
 * text, choosing what to write by holder class; code-image rows also get a barcode drawn from
 * their title. mData must be assigned before the RecyclerView first asks for the item count.
 */
package me.rai.dscloud.raifuncom.Adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import me.rai.dscloud.raifuncom.AdapterData.MyOrderAdapterData
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.RaiTools.RaiBarCode

class OrderRecordDetailAdapter(
    private val context:Context
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reading this before it is assigned, for example through getItemCount, throws
     * UninitializedPropertyAccessException. Positions index straight into it, so a position
     * outside the list throws IndexOutOfBoundsException.
     */
    lateinit var mData: ArrayList<MyOrderAdapterData>

    /**
     * These integers are the RecyclerView view types. They must stay distinct and agree between
     * getItemViewType and onCreateViewHolder, because RecyclerView reuses a holder only for rows
     * of the same integer.
     */
    val ITEM_METHODPRICE_TYPE = 0
    val ITEM_ORDERDETAIL_TYPE = 1
    val ITEM_ORDERITEMTITLE_TYPE = 2
    val ITEM_ORDERITEM_TYPE = 3
    val ITEM_LINE_TYPE = 4
    val ITEM_PHYSICAL_TOP_TYPE = 5
    val ITEM_PHYSICAL_CODE_IMG_TYPE = 6

    /**
     * Four of the types inflate the same title/subtitle layout but use different holder classes so
     * that each gets its own styling. Because recycling is per view type, a holder styled for one
     * kind of row is never rebound to another kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == ITEM_METHODPRICE_TYPE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_order_detail_titlesubtitle, parent, false)
            return MethodViewHolder(
                view
            )
        }else if(viewType == ITEM_ORDERDETAIL_TYPE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_order_detail_titlesubtitle, parent, false)
            return OrderDetailViewHolder(
                view
            )
        }else if(viewType == ITEM_ORDERITEMTITLE_TYPE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_order_detail_titlesubtitle, parent, false)
            return OrderItemTitleViewHolder(
                view
            )
        }else if(viewType == ITEM_ORDERITEM_TYPE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_order_detail_titlesubtitle, parent, false)
            return OrderItemViewHolder(
                view
            )
        }else if(viewType == ITEM_LINE_TYPE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_order_detail_line, parent, false)
            return LineViewHolder(
                view
            )
        }else if(viewType == ITEM_PHYSICAL_TOP_TYPE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_order_detail_top_section, parent, false)
            return TopSectionViewHolder(
                view
            )
        }else if(viewType == ITEM_PHYSICAL_CODE_IMG_TYPE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_order_detail_code_img, parent, false)
            return CodeImgViewHolder(
                view
            )
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_order_detail_titlesubtitle, parent, false)
            return MethodViewHolder(
                view
            )
        }
    }

    override fun getItemViewType(position: Int): Int{
        val data = mData[position]
        if(data.mType == MyOrderAdapterData.RecordType.methodprice){
            return ITEM_METHODPRICE_TYPE
        }else if(data.mType == MyOrderAdapterData.RecordType.orderdetail){
            return ITEM_ORDERDETAIL_TYPE
        }else if(data.mType == MyOrderAdapterData.RecordType.orderitemtitle){
            return ITEM_ORDERITEMTITLE_TYPE
        }else if(data.mType == MyOrderAdapterData.RecordType.orderitem){
            return ITEM_ORDERITEM_TYPE
        }else if(data.mType == MyOrderAdapterData.RecordType.line){
            return ITEM_LINE_TYPE;
        }else if(data.mType == MyOrderAdapterData.RecordType.topsection){
            return ITEM_PHYSICAL_TOP_TYPE;
        }else if(data.mType == MyOrderAdapterData.RecordType.codeimg){
            return ITEM_PHYSICAL_CODE_IMG_TYPE;
        }else{
            // The default RecyclerView.Adapter implementation returns 0, which equals
            // ITEM_METHODPRICE_TYPE. So a record whose mType matches none of the branches is shown
            // with the green 18sp method/price styling.
            return super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Only text and the barcode change here, because all styling was already applied once in each
     * holder's init. LineViewHolder has no branch, so a line row shows exactly what its layout
     * inflates.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        if(holder is MethodViewHolder){
            holder.title.text = data.title
            holder.subtitle.text = data.subtitle
        }else if(holder is OrderDetailViewHolder){
            holder.title.text = data.title
            holder.subtitle.text = data.subtitle
        }else if(holder is OrderItemTitleViewHolder){
            holder.title.text = data.title
            holder.subtitle.text = data.subtitle
        }else if(holder is OrderItemViewHolder){
            holder.title.text = data.title
            holder.subtitle.text = data.subtitle
        }else if(holder is TopSectionViewHolder){
            holder.title.text = data.title
            holder.subtitle.text = data.subtitle
            // Only top-section rows have a third text view, so thirdtitle is read for this row
            // type alone.
            holder.thirdTitle.text = data.thirdtitle
        }else if(holder is CodeImgViewHolder){
            holder.title.text=data.title
            // This runs on every bind, including when a recycled holder is rebound to a new
            // position. That keeps the image tied to the current row's title rather than to the
            // row the holder last showed.
            RaiBarCode().CreateBillBarCode(holder.img,data.title)
        }
    }

    /**
     * Method/price rows: title 18sp in green, subtitle 18sp in dark grey. Calling setTextSize with
     * COMPLEX_UNIT_SP means the sizes scale with the user's font setting.
     */
    class MethodViewHolder(v: View): RecyclerView.ViewHolder(v){
        val title: TextView = v.findViewById(R.id.title)
        val subtitle: TextView = v.findViewById(R.id.subtitle)
        init {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.0f)
            title.setTextColor(Color.parseColor("#22bf64"))
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.0f)
            subtitle.setTextColor(Color.parseColor("#333333"))
        }
    }

    class OrderDetailViewHolder(v: View): RecyclerView.ViewHolder(v){
        val title: TextView = v.findViewById(R.id.title)
        val subtitle: TextView = v.findViewById(R.id.subtitle)
        init {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f)
            title.setTextColor(Color.parseColor("#999999"))
            // The cast requires the TextView's parent in the titlesubtitle layout to be a
            // ConstraintLayout; any other parent throws ClassCastException here. Only the bottom
            // margin is zeroed and the other three are kept. For example, margins of (16, 8, 16,
            // 8) become (16, 8, 16, 0). Assigning layoutParams back makes the view request a new
            // layout pass.
            val titleparams = title.layoutParams as ConstraintLayout.LayoutParams
            titleparams.setMargins(titleparams.leftMargin,titleparams.topMargin,titleparams.rightMargin,0)
            title.layoutParams = titleparams

            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f)
            subtitle.setTextColor(Color.parseColor("#333333"))
            val subtitleparams = subtitle.layoutParams as ConstraintLayout.LayoutParams
            subtitleparams.setMargins(subtitleparams.leftMargin,subtitleparams.topMargin,subtitleparams.rightMargin,0)
            subtitle.layoutParams = subtitleparams
        }
    }

    /**
     * Item header rows style both texts alike, 14sp in light grey, so the two columns read as
     * labels.
     */
    class OrderItemTitleViewHolder(v: View): RecyclerView.ViewHolder(v){
        val title: TextView = v.findViewById(R.id.title)
        val subtitle: TextView = v.findViewById(R.id.subtitle)
        init {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f)
            title.setTextColor(Color.parseColor("#999999"))
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f)
            subtitle.setTextColor(Color.parseColor("#999999"))
        }
    }

    class OrderItemViewHolder(v: View): RecyclerView.ViewHolder(v){
        val title: TextView = v.findViewById(R.id.title)
        val subtitle: TextView = v.findViewById(R.id.subtitle)
        init {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f)
            title.setTextColor(Color.parseColor("#333333"))
            val titleparams = title.layoutParams as ConstraintLayout.LayoutParams
            // This zeroes the top margin, the opposite of order-detail rows, which zero the
            // bottom. For example, (16, 8, 16, 8) becomes (16, 0, 16, 8), so consecutive item rows
            // stack without a gap above each one. The same ConstraintLayout parent is required as
            // in OrderDetailViewHolder.
            titleparams.setMargins(titleparams.leftMargin,0,titleparams.rightMargin,titleparams.bottomMargin)
            title.layoutParams = titleparams

            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f)
            subtitle.setTextColor(Color.parseColor("#333333"))
            val subtitleparams = subtitle.layoutParams as ConstraintLayout.LayoutParams
            subtitleparams.setMargins(subtitleparams.leftMargin,0,subtitleparams.rightMargin,subtitleparams.bottomMargin)
            subtitle.layoutParams = subtitleparams
        }
    }

    /**
     * The top_section layout must contain ids title, subtitle and thirdtitle. A missing id makes
     * findViewById return null, and assigning that to the non-null TextView properties throws
     * NullPointerException when the holder is built.
     */
    class TopSectionViewHolder(v: View): RecyclerView.ViewHolder(v){
        val title: TextView = v.findViewById(R.id.title)
        val subtitle: TextView = v.findViewById(R.id.subtitle)
        val thirdTitle: TextView = v.findViewById(R.id.thirdtitle)
        init {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.0f)
            title.setTextColor(Color.parseColor("#22bf64"))
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.0f)
            subtitle.setTextColor(Color.parseColor("#333333"))
            thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.0f)
            thirdTitle.setTextColor(Color.parseColor("#333333"))
        }
    }

    /**
     * The code_img layout must provide both an ImageView with id img and a TextView with id title.
     * The barcode is drawn into img on each bind.
     */
    class CodeImgViewHolder(v: View): RecyclerView.ViewHolder(v){
        val img: ImageView =v.findViewById(R.id.img)
        val title: TextView = v.findViewById(R.id.title)
        init {                   //调整size，颜色
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.0f)
            title.setTextColor(Color.parseColor("#111111"))
        }
    }

    /**
     * Line rows carry no record data. The line view is only looked up, so the divider's look comes
     * entirely from the inflated layout.
     */
    class LineViewHolder(v: View): RecyclerView.ViewHolder(v){
        val line: TextView

        init {
            line = v.findViewById(R.id.line)
        }
    }
}
