/*
 * A static ConstraintLayout that inflates view_farmdescribe into itself and wires no listeners or
 * data.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.R

class FarmDescribeView:ConstraintLayout {

    var mContext: Context? = null
    var mView: View? = null

    /**
     * Every constructor routes through showView, so inflation happens however the view is created.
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
        // With this as the root, the layout's children become children of this view.
        this.mView = View.inflate(context, R.layout.view_farmdescribe, this)
    }

}
