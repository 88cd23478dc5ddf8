/*
 * Shows a mixed list of order records in a RecyclerView with two row layouts: online orders and
 * physical store receipts. getItemViewType maps each record's mType to a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the row
 * after checking the holder's class. mData must be assigned before the RecyclerView asks for
 * counts or items. The click listeners must be set before rows are bound for those rows to react.
 */
package me.rai.dscloud.raifuncom.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat

import me.rai.dscloud.raifuncom.AdapterData.MyOrderAdapterData
import me.rai.dscloud.raifuncom.R

class OrderRecordAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type for online rows. onCreateViewHolder compares against it, so any other viewType
     * gets the physical layout.
     */
    var ITEM_ONLINE_RECEIPT_TYPE = 0
        private set
    val ITEM_PHYSICAL_RECEIPT_TYPE = 1

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which
     * getItemCount would hit on the first layout pass.
     */
    lateinit var mData: ArrayList<MyOrderAdapterData>

    class OnlineReceiptViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val code: TextView = v.findViewById(R.id.orderCode)
        val date: TextView = v.findViewById(R.id.orderDate)
        val method: TextView = v.findViewById(R.id.orderMethod)
        val price: TextView = v.findViewById(R.id.orderPrice)
    }

    class PhysicalReceiptViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val code: TextView = v.findViewById(R.id.orderCode)
        val method: TextView = v.findViewById(R.id.orderMethod)
        val shop: TextView = v.findViewById(R.id.orderShop)
        val date: TextView = v.findViewById(R.id.orderDate)
        val price: TextView = v.findViewById(R.id.orderPrice)
        val invNo: TextView = v.findViewById(R.id.invNo)
    }

    //click
    var onlineClickListener: AdapterView.OnItemClickListener? = null
    var physicalClickListener: AdapterView.OnItemClickListener? = null

    fun setOnlineListener(listener: AdapterView.OnItemClickListener) {
        this.onlineClickListener = listener
    }

    fun setPhysicalListener(listener: AdapterView.OnItemClickListener) {
        this.physicalClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        if (viewType == ITEM_ONLINE_RECEIPT_TYPE){
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_order_record, parent, false)
            return OnlineReceiptViewHolder(v)
        } else {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_order_physical_record, parent, false)
            return PhysicalReceiptViewHolder(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = mData[position]

        // Only RecordType.online gives the online type; every other record type falls through to
        // the physical layout.
        return if (data.mType == MyOrderAdapterData.RecordType.online){
            ITEM_ONLINE_RECEIPT_TYPE
        }else{
            ITEM_PHYSICAL_RECEIPT_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]

        if (holder is OnlineReceiptViewHolder){
            holder.code.text = "訂單編號："+data.getID()
            holder.date.text = data.date
            holder.method.text = data.moveType
            // For example, price 120 shows as "$120元". Physical rows add a space after the dollar
            // sign.
            holder.price.text = "$"+data.price+"元"

            // The listener is read at bind time, so a listener set later only reaches rows bound
            // after it.
            if (onlineClickListener != null) {
                holder.itemView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Follows AdapterView's callback shape: parent is null, the view is the
                        // row, position is the value captured at bind time, and id is always 0.
                        onlineClickListener!!.onItemClick(
                            null,
                            holder.itemView,
                            position,
                            0
                        )
                    }

                })
            }
        } else if (holder is PhysicalReceiptViewHolder){
            holder.code.text = data.billNO
            holder.method.text = data.paymentTypeCodeString
            holder.shop.text = data.strsn
            holder.price.text = "$ "+data.totAmt+"元"

            // tDate is read as eight digits in yyyyMMdd form and shown again with dashes as
            // yyyy-MM-dd. A string whose start does not parse makes parse throw ParseException.
            val iFormat = SimpleDateFormat("yyyyMMdd")
            val oFormat = SimpleDateFormat("yyyy-MM-dd")

            val date = iFormat.parse(data.tDate)
            val output = oFormat.format(date)

            holder.date.text = output
            holder.invNo.text = data.invNO

            if (physicalClickListener != null) {
                holder.itemView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        physicalClickListener!!.onItemClick(
                            null,
                            holder.itemView,
                            position,
                            0
                        )
                    }

                })
            }

        }
    }

    /**
     * The count comes straight from mData, so changes to that list appear only after the adapter
     * is notified.
     */
    override fun getItemCount(): Int {
        return mData.size
    }
}
