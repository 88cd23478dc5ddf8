/*
 * Inflates view_farmprize, shows an item name set by the caller, and reports taps on the coupon
 * image to the host as getPrize. The host must assign mInterface before the coupon can be tapped.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.R

class FarmPrizeView:ConstraintLayout {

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

    /**
     * lateinit, so tapping the coupon before the host assigns it throws.
     */
    lateinit var mInterface:FarmPrizeViewInterface


    fun showView(context: Context?) {
        mContext = context
        this.mView = View.inflate(context, R.layout.view_farmprize, this)

        // The listener is on the coupon image itself, so any tap on it claims the prize.
        findViewById<ImageView>(R.id.couponImageView).setOnClickListener {
            mInterface.getPrize()
        }

    }

    /**
     * Overwrites the item name label with the given text on every call.
     */
    fun setItemName(name: String){
        findViewById<TextView>(R.id.itemName).text = name
    }

}
