/*
 * Renders one mixed list of section titles, selectable plain rows and coupon cards from a single
 * data list, picking each row's layout from the item's type. getItemViewType maps the item's type
 * to a view-type code, onCreateViewHolder inflates the layout for that code, and onBindViewHolder
 * fills it by checking the holder's class. Taps on plain rows and coupons go to one optional
 * item-click listener with the row position.
 */
package me.rai.dscloud.raifuncom.Adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.rai.dscloud.raifuncom.AdapterData.SelectRecyclerViewAdapterData
import me.rai.dscloud.raifuncom.R

class SelectRecyclerViewAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This must be assigned before the RecyclerView asks for its size. getItemCount,
     * getItemViewType and binding all dereference it with !!, so a null list throws.
     */
    var mData: ArrayList<SelectRecyclerViewAdapterData>? = null
    var mOnItemClickListener: AdapterView.OnItemClickListener? = null
    /**
     * These per-instance codes are shared by getItemViewType and onCreateViewHolder, which must
     * agree on them.
     */
    val ITEM_TYPE_TITLE_TYPE = 0
    val ITEM_TYPE_CONTENT_TYPE = 1
    val ITEM_TYPE_COUPON_LIST_TYPE = 2

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE_TITLE_TYPE) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.check_pay_item_title, parent, false)
            return TitleViewHolder(itemView)
        } else if (viewType == ITEM_TYPE_CONTENT_TYPE) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.select_recycler_item, parent, false)
            return ContentViewHolder(itemView)
        }

        // Any viewType other than 0 or 1 reaches here, so the coupon card is the default layout.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_coupon_list_item, parent, false)
        return CouponItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData!![position]
        if (holder is ContentViewHolder) {
            holder.titleTextView.text = data.title
            holder.subtitleTextView.text = data.subtitle

            holder.itemView.setOnClickListener {
                // The tapped row's icon switches to the selected image at once, before the
                // listener is called.
                holder.selectIcon.setImageResource(R.drawable.select)

                if (mOnItemClickListener != null) {
                    // The listener gets a null parent and id 0; the position is the one captured
                    // when this row was bound.
                    mOnItemClickListener!!.onItemClick(null, holder.itemView, position,  0)
                }
            }
        } else if (holder is TitleViewHolder) {
            holder.titleTextView.text = data.title
        } else if (holder is CouponItemViewHolder) {
            // The date is shown after a fixed text prefix, joined with no space.
            holder.limitDateTextView.text = "有效期限至" + data.date
            holder.discountTextView.text = data.discount
            holder.describeTextView.text = data.describe

            holder.itemView.setOnClickListener {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(null, holder.itemView, position, 0)
                }
            }

            // Both branches set the background, the check image and the discount colour, so a
            // recycled card never keeps the look of its previous item. For example, select = true
            // gives the coupon_select background, the select check and a #22c064 discount.
            if (data.select) {
                holder.bgImageView.setImageResource(R.drawable.coupon_select)
                holder.checkImageView.setImageResource(R.drawable.select)
                holder.discountTextView.setTextColor(Color.parseColor("#22c064"))
            } else {
                holder.bgImageView.setImageResource(R.drawable.coupon_unselect)
                holder.checkImageView.setImageResource(R.drawable.select_off)
                holder.discountTextView.setTextColor(Color.parseColor("#666666"))
            }
        }
    }

    /**
     * A title item yields 0, a content item yields 1, and any other data type yields 2, which
     * selects the coupon layout.
     */
    override fun getItemViewType(position: Int): Int {
        val data = mData!![position]
        if (data.type == SelectRecyclerViewAdapterData.DataType.SelectRecyclerAdapterTitle) {
            return ITEM_TYPE_TITLE_TYPE
        } else if (data.type == SelectRecyclerViewAdapterData.DataType.SelectRecyclerAdapterContent) {
            return ITEM_TYPE_CONTENT_TYPE
        }

        return ITEM_TYPE_COUPON_LIST_TYPE
    }

    override fun getItemCount(): Int {
        return mData!!.size
    }

    class ContentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleTextView: TextView
        val subtitleTextView: TextView
        val selectIcon: ImageView

        init {
            titleTextView = v.findViewById<View>(R.id.titleTextView) as TextView
            subtitleTextView = v.findViewById<View>(R.id.subtitleTextView) as TextView
            selectIcon = v.findViewById<View>(R.id.selectIcon) as ImageView
        }
    }

    class TitleViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleTextView: TextView

        init {
            // The title is looked up through itemView, which is the same view v passed to the
            // constructor.
            titleTextView = itemView.findViewById<View>(R.id.title) as TextView
        }
    }

    /**
     * Finds the five coupon views once per holder, so binding only sets text, images and colour.
     */
    class CouponItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val limitDateTextView: TextView
        val discountTextView: TextView
        val describeTextView: TextView
        val bgImageView: ImageView
        val checkImageView: ImageView

        init {
            limitDateTextView = v.findViewById<View>(R.id.limitDateLabel) as TextView
            discountTextView = v.findViewById<View>(R.id.discountLabel) as TextView
            describeTextView = v.findViewById<View>(R.id.describeLabel) as TextView

            bgImageView = v.findViewById<View>(R.id.bgImageView) as ImageView
            checkImageView = v.findViewById<View>(R.id.checkImageView) as ImageView
        }
    }
}
