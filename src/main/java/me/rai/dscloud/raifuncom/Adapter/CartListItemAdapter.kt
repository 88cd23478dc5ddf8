/*
 * Renders the cart held in a CartlistItemViewModel's mData as two kinds of row: select rows that
 * show only a check box, and item rows that show the check box plus count, code, name, prices and
 * a cover image. The adapter reads mData on every size, type and bind call, so the view model is
 * its single source of rows. setViewModel must run before layout and triggers a full refresh. Taps
 * on a row and on its plus and minus buttons are passed, with the item and its position, to an
 * OnCartListItemClickListener. That listener must be set before any tap, and this adapter itself
 * changes no data.
 */
package me.rai.dscloud.raifuncom.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.ViewModel.CartlistItemViewModel
import me.rai.dscloud.raifuncom.data.CartItemData
import me.rai.dscloud.raifuncom.data.CartListType
import me.rai.dscloud.raifuncom.data.CartNewDataController

public class CartListItemAdapter : RecyclerView.Adapter<CartListItemAdapter.ViewHolder>() {

    /**
     * Never copied: each size, type and bind call reads model.mData afresh, so edits to it appear
     * after any notify call.
     */
    private lateinit var model: CartlistItemViewModel

    private lateinit var itemClickListener: OnCartListItemClickListener<CartItemData>

    private var VIEW_TYPE_SELECT = 0
    private val VIEW_TYPE_ITEM = 1

    public fun setViewModel(model: CartlistItemViewModel) {
        this.model = model
        // Triggers a full refresh, since the new model's list may differ entirely in size and
        // content from the old one.
        this.notifyDataSetChanged()

    }

    // 创建新的ViewHolder，当需要时由RecyclerView调用
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view: ViewHolder

        // viewType 0 comes only from CartListSelect rows; all other types get the detail layout.
        if (viewType == VIEW_TYPE_SELECT) {
            view = ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_item_cart_list_select, parent, false)
            )
        } else {
            view = ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_item_cart_list_detail, parent, false)
            )
        }


        return view

    }

    // 将数据绑定到ViewHolder上，由RecyclerView调用
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // 判断当前位置的数据是标题还是内容，分别绑定到对应的UI控件上
        val data = model.mData[position]

        holder.bind(data)

    }

    // 返回数据集合的大小
    override fun getItemCount(): Int {
        return model.mData.size
    }

    override fun getItemViewType(position: Int): Int {

        val data = model.mData[position]
        // Only CartListSelect maps to the select type; any other type, including ones bind
        // ignores, is treated as an item row.
        return if (data.type == CartListType.CartListSelect) VIEW_TYPE_SELECT else VIEW_TYPE_ITEM

    }

    // 点擊事件
    public fun setOnItemClickListener(itemClickListener: OnCartListItemClickListener<CartItemData>) {
        this.itemClickListener = itemClickListener
    }

    // 自定义ViewHolder，用于绑定控件
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var checkBtn: ImageView? = null
        var imageView: ImageView? = null
        var reduceBtn: ImageView? = null
        var addBtn: ImageView? = null

        var countTextView: TextView? = null
        var codeTextView: TextView? = null
        var nameTextView: TextView? = null
        var priceTextView: TextView? = null
        var itemPriceTextView: TextView? = null


        init {

            // One holder class serves both layouts: views absent from the inflated layout stay
            // null, and bind dereferences only those its row type uses.
            checkBtn = itemView.findViewById(R.id.checkBtn)
            imageView = itemView.findViewById(R.id.imageView)

            reduceBtn = itemView.findViewById(R.id.reduceBtn)
            addBtn = itemView.findViewById(R.id.addBtn)

            countTextView = itemView.findViewById(R.id.countTextView)
            codeTextView = itemView.findViewById(R.id.codeTextView)
            nameTextView = itemView.findViewById(R.id.nameTextView)
            priceTextView = itemView.findViewById(R.id.priceTextView)
            itemPriceTextView = itemView.findViewById(R.id.itemPriceTextView)


            // A tap anywhere on the row goes to onItemClick; the plus and minus buttons below have
            // their own listeners.
            itemView.setOnClickListener {

                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                itemClickListener.onItemClick(model.mData[pos], pos)
            }

            // Plus and minus listeners are attached only when both buttons exist in the layout; a
            // layout with just one of them gets neither.
            if (addBtn != null) {
                if (reduceBtn != null) {
                    addBtn!!.setOnClickListener {
                        // The position is read at tap time, not at bind time, so a row that moved
                        // still reports its current index; NO_POSITION taps during removal are
                        // dropped.
                        val pos = adapterPosition
                        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                        itemClickListener.onItemAdd(model.mData[pos], pos)

                    }
                    reduceBtn!!.setOnClickListener {
                        val pos = adapterPosition
                        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                        itemClickListener.onItemReduce(model.mData[pos], pos)

                    }


                }
            }
        }

        fun bind(data: CartItemData) {
            // 根据不同的数据类型，将数据绑定到TextView上

            if (data.type == CartListType.CartListSelect) {

                // The check box image reflects data.select for select rows and item rows alike.
                if (data.select) {
                    checkBtn!!.setImageResource(R.drawable.checkbox)

                } else {
                    checkBtn!!.setImageResource(R.drawable.select_off)
                }

            } else if (data.type == CartListType.CartListItem) {


                if (data.select) {
                    checkBtn!!.setImageResource(R.drawable.checkbox)

                } else {
                    checkBtn!!.setImageResource(R.drawable.select_off)
                }

                // The quantity is shown as stored; this adapter never changes it, the add and
                // reduce listeners decide that.
                countTextView!!.setText(data.count.toString())
                codeTextView!!.setText(data.funNumber)
                nameTextView!!.setText(data.title)

                // obj must be non-null on item rows, since the !! throws otherwise; the value
                // returned here is shown as the per-item price.
                var json = CartNewDataController.shared.getItemTotalPrice(data.obj!!)

                // Row total is count times that per-item value; for example, a count of 3 with a
                // value of 12 gives 36, displayed as "$36", and the unit line shows "$12".
                var price = data.count * json


                // "$" is prefixed by plain concatenation, so the number appears in its default
                // toString form without rounding or grouping.
                priceTextView!!.setText("$" + price)

                itemPriceTextView!!.setText("$" + json)


                // The cover URL is loaded by Glide tied to itemView, centre-cropped into the image
                // view; the load is skipped when the layout has no imageView.
                val url = CartNewDataController.shared.getCover(data.obj!!)

                imageView?.let {
                    Glide.with(itemView).load(url).centerCrop().into(it)
                }
            }

        }

    }


}
