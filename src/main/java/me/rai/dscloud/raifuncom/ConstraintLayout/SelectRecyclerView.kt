/*
 * Composite view that inflates a closable list layout and lets callers place either a
 * SelectRecyclerViewAdapter or a ReceiverAdapter in its single RecyclerView. Each call also
 * installs a fresh vertical LinearLayoutManager. Unlike the coupon variant, it keeps no adapter
 * reference and reports nothing outward.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.rai.dscloud.raifuncom.Adapter.ReceiverAdapter
import me.rai.dscloud.raifuncom.Adapter.SelectRecyclerViewAdapter
import me.rai.dscloud.raifuncom.R

class SelectRecyclerView: ConstraintLayout {

    var mView: View? = null
    var mContext: Context? = null

    constructor(context: Context?): super(context) {
        showView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        showView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        showView(context)
    }

    /**
     * The close button hides this view with GONE rather than removing it. The view keeps its
     * adapter and shows again once its visibility is set back.
     */
    fun showView(context: Context?) {
        mContext = context
        mView = inflate(context, R.layout.view_select_recyclerview, this)
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            this.visibility = View.GONE
        }
    }

    fun setAdapter(adapter: SelectRecyclerViewAdapter) {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Same setup as setAdapter. Whichever of the two runs last replaces the earlier adapter and
     * layout manager.
     */
    fun setReceiverData(adapter: ReceiverAdapter) {
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
