/*
 * Inflates view_farmselectcrop and turns taps on its two buttons into a crop choice sent to the
 * host: imageButton2 reports CABBAGE and imageButton3 reports PADDY. The choice uses this view's
 * own Crop enum, not CropData.CropType.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.R

class FarmSelectCropView:ConstraintLayout {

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
     * lateinit, so tapping either crop button before the host assigns it throws.
     */
    lateinit var mInterface:FarmSelectCropViewInterface

    fun showView(context: Context?) {
        mContext = context
        this.mView = View.inflate(context, R.layout.view_farmselectcrop, this)

        findViewById<ImageButton>(R.id.imageButton2).setOnClickListener {
            mInterface.selectCrop(Crop.CABBAGE)
        }

        findViewById<ImageButton>(R.id.imageButton3).setOnClickListener {
            mInterface.selectCrop(Crop.PADDY)
        }

    }

    /**
     * Holds only the two values the buttons can send.
     */
    enum class Crop{
        CABBAGE,PADDY
    }

}
