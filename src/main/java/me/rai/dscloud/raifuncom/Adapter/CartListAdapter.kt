/*
 * Displays a list of CartListData rows in a RecyclerView, showing each row either as a title or as
 * a selectable content row depending on its type. setData must be called before the adapter is
 * asked for its size, because getItemCount reads the lateinit list. The flow per row is:
 * getItemViewType maps the row's type to one of two view types, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder passes the row to ViewHolder.bind. A tap on a row sends
 * the row and its adapter position to the listener, which must be set before the first tap.
 */
package me.rai.dscloud.raifuncom.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.data.CartListData
import me.rai.dscloud.raifuncom.data.CartListType

public class CartListAdapter : RecyclerView.Adapter<CartListAdapter.ViewHolder>() {

    /**
     * Keeps the caller's list reference as is, so changes the caller makes to it reach the screen
     * only after the RecyclerView is told to refresh.
     */
    private lateinit var dataSource: ArrayList<CartListData>
    private lateinit var itemClickListener: OnCartListClickListener<CartListData>

    private var VIEW_TYPE_TITLE = 0
    private val VIEW_TYPE_CONTENT = 1

    /**
     * Swaps the list without a notify call, so the caller decides when the displayed rows are
     * refreshed.
     */
    public fun setData(data: ArrayList<CartListData>) {
        dataSource = data

    }

    // 创建新的ViewHolder，当需要时由RecyclerView调用
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view: ViewHolder

        // viewType comes from getItemViewType: 0 is returned only for CartListTitle rows, and
        // every other row gets the selectable layout.
        if (viewType == VIEW_TYPE_TITLE) {
            view = ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.check_pay_item_title, parent, false)
            )
        } else {
            view = ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.check_pay_item_select, parent, false)
            )
        }


        return view

    }

    // 将数据绑定到ViewHolder上，由RecyclerView调用
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // 判断当前位置的数据是标题还是内容，分别绑定到对应的UI控件上
        val data = dataSource[position]

        holder.bind(data)

    }

    // 返回数据集合的大小
    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun getItemViewType(position: Int): Int {

        val data = dataSource[position]
        // Only CartListTitle maps to the title type; every other type uses the content layout,
        // including types that bind leaves untouched.
        return if (data.type == CartListType.CartListTitle) VIEW_TYPE_TITLE else VIEW_TYPE_CONTENT
    }

    // 点擊事件
    public fun setOnItemClickListener(itemClickListener: OnCartListClickListener<CartListData>) {
        this.itemClickListener = itemClickListener
    }

    // 自定义ViewHolder，用于绑定控件
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var title: TextView? = null
        var selectIcon: ImageView? = null
        var count: TextView? = null

        init {

            // Views missing from the inflated layout stay null; bind dereferences selectIcon and
            // count only for order and preorder rows.
            title = itemView.findViewById(R.id.title)
            selectIcon = itemView.findViewById(R.id.selectIcon)
            count = itemView.findViewById(R.id.count)

            itemView.setOnClickListener {
                // Reading the position at tap time reports the row's current index even if it
                // moved after binding; NO_POSITION clicks are dropped instead of indexing the list
                // with -1.
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                itemClickListener.onItemClick(dataSource[pos], pos)
            }

        }

        fun bind(data: CartListData) {
            // 根据不同的数据类型，将数据绑定到TextView上

            if (data.type == CartListType.CartListTitle) {
                title!!.setText(data.title)
            } else if (data.type == CartListType.CartListMenuOrder || data.type == CartListType.CartListPreorder) {
                title!!.setText(data.title)
                // Order and preorder rows always show the selected icon and reveal the count view.
                selectIcon!!.setImageResource(R.drawable.select_on)
                count!!.visibility = View.VISIBLE
                // Shows how many entries obj holds, so three entries display "3"; a null obj makes
                // the safe call yield null, and its toString prints "null".
                count!!.setText(data.obj?.size.toString())

            }

        }

    }


}
