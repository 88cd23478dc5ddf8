/*
 * Inflates view_farmmain into this layout and forwards taps on its one button to the host as
 * pushToGameScene; it holds no other state.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.R

class FarmMainView:ConstraintLayout {

    var mContext: Context? = null
    var mView: View? = null

    /**
     * Each constructor calls showView, so the button listener is wired however the view is
     * created.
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

    /**
     * lateinit, so a tap on the button before the host assigns it throws.
     */
    lateinit var mInterface:FarmMainViewInterface

    fun showView(context: Context?) {
        mContext = context
        this.mView = View.inflate(context, R.layout.view_farmmain, this)

        findViewById<ImageButton>(R.id.imageButton).setOnClickListener {
            mInterface.pushToGameScene()
        }
    }


}
