package me.rai.dscloud.raifuncom.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.rai.dscloud.raifuncom.MessageData
import me.rai.dscloud.raifuncom.R

/**
 * Binds MessageData rows. mData is read directly on bind, so callers replace or mutate it and then
 * notify the adapter themselves.
 */
class MessageCenterAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var mData : ArrayList<MessageData> = arrayListOf()

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title : TextView = v.findViewById(R.id.titleTextView)
        val content : TextView = v.findViewById(R.id.contentTextView)
        val date : TextView = v.findViewById(R.id.dateTextView)
        val icon : ImageView = v.findViewById(R.id.readIcon)
    }

    /**
     * lateinit: must be set before any unread row is bound, or reading it throws.
     */
    lateinit var mOnItemClickListener : AdapterView.OnItemClickListener

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener){
        mOnItemClickListener = listener
    }

    /**
     * lateinit: must be set before the first long press, or the long-click handler throws.
     */
    lateinit var mOnItemLongClickListener : AdapterView.OnItemLongClickListener

    fun setOnItemLongClickListener(listener: AdapterView.OnItemLongClickListener){
        mOnItemLongClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_item_message_center, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder){
            val data = mData[position]
            holder.title.text = data.title
            holder.content.text = data.content
            holder.date.text = data.createAt

            // Only rows with isRead == 0 get the unread icon and a tap handler; any other value is
            // shown as read with no tap handler bound here.
            if (data.isRead == 0){
                holder.icon.setImageResource(R.drawable.unread)

                if (mOnItemClickListener!=null) {
                    holder.itemView.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            // The parent AdapterView is always null and the id always 0, so
                            // listeners can rely only on the view and position.
                            mOnItemClickListener.onItemClick(
                                null,
                                holder.itemView,
                                position,
                                0
                            )
                        }

                    })

                }
            }else{
                holder.icon.setImageResource(R.drawable.readicon)
            }

            // Long press is bound for every row, read or unread, and its return value tells the
            // view whether the press was consumed.
            holder.itemView.setOnLongClickListener(object :View.OnLongClickListener{
                override fun onLongClick(view: View?): Boolean {
                    return mOnItemLongClickListener.onItemLongClick(
                        null,
                        holder.itemView,
                        position,
                        0
                    )
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

}
