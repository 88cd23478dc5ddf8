/*
 * Inflates view_farmprizedescribe and shows caller-supplied text in its describe label through
 * setData; it has no listeners.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.R

class FarmPrizeDescribeView:ConstraintLayout {

    var mContext: Context? = null
    var mView: View? = null

    /**
     * Each constructor calls showView, so the label exists before setData can be called.
     */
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
        this.mView = View.inflate(context, R.layout.view_farmprizedescribe, this)

    }

    /**
     * Each call replaces the whole label text; an empty string leaves the label blank.
     */
    fun setData(notes: String){
        findViewById<TextView>(R.id.describeTextView).text = notes
    }

}
