/*
 * Feeds an AdapterView with ranking rows: each ActivityRankInfo in the list given at construction
 * becomes one row showing its rank, name and score. getCount and getItem read straight from that
 * list, and getView gets the item for a position through getItem.
 */
package me.rai.dscloud.raifuncom.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import me.rai.dscloud.raifuncom.AdapterData.ActivityRankInfo
import me.rai.dscloud.raifuncom.R

class FarmBoardAdapter(private val context: Context, private val dataSource: ArrayList<ActivityRankInfo>) : BaseAdapter() {
    private val inflater: LayoutInflater  = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Inflates a new row layout on every call, then fills the three text views from the item at
     * position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView = inflater.inflate(R.layout.adapter_item_farmboard,parent,false)

        val rankTextView = rowView.findViewById<TextView>(R.id.rankTextView)
        val nameTextView = rowView.findViewById<TextView>(R.id.nameTextView)
        val scoreTextView = rowView.findViewById<TextView>(R.id.scoreTextView)

        val rank = getItem(position) as ActivityRankInfo

        rankTextView.text = rank.rank.toString()
        nameTextView.text = rank.name
        scoreTextView.text = rank.score.toString()

        return rowView
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    /**
     * The row id is just the position, so ids follow list order rather than the ranked entries.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
