/*
 * Composite view that inflates a coupon list layout, shows coupons in a vertical RecyclerView and
 * passes back and confirm taps to its listener. After construction, callers must assign mInterface
 * and call setAdapter. getCouponListCount then reads the size from the adapter kept there.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.rai.dscloud.raifuncom.Adapter.SelectRecyclerViewAdapter
import me.rai.dscloud.raifuncom.R

class SelectCouponRecyclerView: ConstraintLayout {

    var mView: View? = null
    /**
     * Must be assigned before either button is tapped, because the click handlers read it and an
     * unset lateinit property throws.
     */
    lateinit var  mInterface: SelectCouponRecyclerViewInterface
    var mContext: Context? = null
    var mAdapter: SelectRecyclerViewAdapter? = null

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
     * Every constructor calls this, so each instance inflates the layout as its own child and
     * wires the buttons once.
     */
    fun showView(context: Context?) {
        mContext = context
        mView = inflate(context, R.layout.view_select_coupon_recyclerview, this)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            mInterface.removeCouponListView()
        }
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            mInterface.confirmUseCoupon()
        }
    }

    /**
     * Keeps the adapter so getCouponListCount can read its data later.
     */
    fun setAdapter(adapter: SelectRecyclerViewAdapter) {
        mAdapter = adapter
        val manager = LinearLayoutManager(mContext)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun getCouponListCount():Int {
        // Returns 0 until setAdapter has run.
        return if (mAdapter == null) 0 else mAdapter!!.mData!!.size
    }
}
