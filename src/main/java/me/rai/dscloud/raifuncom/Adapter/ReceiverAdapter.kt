/*
 * Shows receiver entries, each with a title, a combined location line and a phone number, in one
 * of two modes fixed at construction. In delete mode the row's icon becomes a tap target that
 * reports its row through its tag. Otherwise the icon is hidden and the whole row reports taps
 * through an item-click callback.
 */
package me.rai.dscloud.raifuncom.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.rai.dscloud.raifuncom.AdapterData.SelectRecyclerViewAdapterData
import me.rai.dscloud.raifuncom.R

class ReceiverAdapter(private val context: Context, private val showDelete: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mData = ArrayList<SelectRecyclerViewAdapterData>()
    /**
     * In delete mode mDeleteClickListener is read while binding, so it must be set before rows
     * appear; mItemClickListener is read only when a row is tapped. Either one still unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mItemClickListener : AdapterView.OnItemClickListener
    lateinit var mDeleteClickListener : View.OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.select_recycler_item, parent, false)
        return ContentViewHolder(itemView)
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        this.mDeleteClickListener = listener
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        this.mItemClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        if (holder is ContentViewHolder) {
            holder.titleTextView.text = data.title
            // The three fields are joined with no separator, e.g. city "X", zone "Y" and subtitle
            // "Z" show as "XYZ".
            holder.subtitleTextView.text = data.city + data.zone + data.subtitle
            holder.phoneTextView.text = data.phone

            if (showDelete) {
                holder.selectIcon.setImageResource(R.drawable.empty)
                // The position is stored in the tag so the one shared delete listener can tell
                // which row's icon was tapped by reading view.tag.
                holder.selectIcon.tag = position
                holder.selectIcon.setOnClickListener(mDeleteClickListener)
            } else {
                holder.selectIcon.visibility = View.GONE
                // The callback gets a null parent and id 0; only the view and the position carry
                // information.
                holder.itemView.setOnClickListener { mItemClickListener.onItemClick(null, holder.itemView, position, 0) }
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class ContentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleTextView: TextView
        val subtitleTextView: TextView
        val selectIcon: ImageView
        val phoneTextView: TextView

        init {
            titleTextView = v.findViewById<View>(R.id.titleTextView) as TextView
            subtitleTextView = v.findViewById<View>(R.id.subtitleTextView) as TextView
            selectIcon = v.findViewById<View>(R.id.selectIcon) as ImageView
            phoneTextView = v.findViewById<View>(R.id.phoneTextView) as TextView
        }
    }
}
