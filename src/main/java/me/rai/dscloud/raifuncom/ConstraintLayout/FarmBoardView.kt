/*
 * Inflates a board layout whose ListView displays rows from an adapter that the caller supplies. A
 * separate set of index, name and score TextViews is filled from a single ActivityRankInfo.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.AdapterData.ActivityRankInfo
import me.rai.dscloud.raifuncom.R

class FarmBoardView : ConstraintLayout {
    private lateinit var listView: ListView
    var mContext: Context? = null
    var mView: View? = null

    constructor(context: Context?) : super(context) {
        showView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        showView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        showView(context)
    }

    fun showView(context: Context?) {
        mContext = context
        mView = View.inflate(context, R.layout.view_farmboard, this)
        // Every constructor reaches this assignment, so listView is set before setAdapter can be
        // called.
        listView = findViewById(R.id.listView)
    }

    fun setAdapter(adapter: ListAdapter) {
        listView.adapter = adapter
    }

    fun setData(data: ActivityRankInfo?) {
        // A null data object or a null rank shows "0", while a rank of 3 shows "3". The score line
        // below follows the same rule.
        findViewById<TextView>(R.id.index).text = data?.rank?.toString() ?: "0"
        // A null name leaves the TextView empty.
        findViewById<TextView>(R.id.name).text = data?.name
        findViewById<TextView>(R.id.score).text = data?.score?.toString() ?: "0"
    }
}
