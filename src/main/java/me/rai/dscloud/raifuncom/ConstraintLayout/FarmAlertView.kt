/*
 * Inflates the farm alert layout into this view and makes the view hide itself when the user taps
 * knownBtn.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.R

class FarmAlertView : ConstraintLayout {
    var mContext: Context? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mInterface: FarmGameSceneViewInterface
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
        mView = View.inflate(context, R.layout.view_farmalert, this)
        findViewById<ImageButton>(R.id.knownBtn).setOnClickListener {
            // INVISIBLE still keeps the alert's layout space, unlike GONE.
            visibility = View.INVISIBLE
        }
    }

}
