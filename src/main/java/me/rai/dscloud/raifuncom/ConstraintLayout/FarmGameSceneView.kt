/*
 * A custom ConstraintLayout that draws the farm game screen and passes every button tap to a
 * FarmGameSceneViewInterface held in mInterface. The load methods swap between a full scene and a
 * growth phase GIF: they hide or show the home button, the bottom toolbar and the timer, and
 * report through startloadGif and finishLoadGif. The tool animations start and stop in pairs
 * through one shared animationDrawable. setTimeCount fetches the current time and then runs a
 * one-second Timer that counts timeCount down to the farm's nextPhaseTime. When the count ends, it
 * calls finishTimeCount.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.view_gamescene.view.*
import me.rai.dscloud.raifuncom.CropData
import me.rai.dscloud.raifuncom.CropData.CropPhase
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.RaiTools.RaiTimeGetter

class FarmGameSceneView : ConstraintLayout {
    /**
     * This must be assigned after construction and before any tap or load call, since every
     * listener and load callback reads it.
     */
    lateinit var mInterface: FarmGameSceneViewInterface
    /**
     * inflate is given this as its parent, so it returns this layout itself rather than a separate
     * child.
     */
    var mView: View? = null
    var mContext: Context? = null
    var timer: Timer? = null
    /**
     * Seconds left until the next phase. setTimeCount and its TimerTask share it, and both change
     * it only inside runOnUiThread.
     */
    var timeCount: Long = 0
    var task: TimerTask? = null
    /**
     * Holds the last started tool animation, so stopAnimationForPhase can stop it whatever phase
     * it is given.
     */
    var animationDrawable: AnimationDrawable? = null

    /**
     * Each constructor inflates the layout and wires the listeners. Property initializers such as
     * pushToFarmDescribeEventListener run after super() and before this body.
     */
    constructor(context: Context) : super(context) {
        showView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        showView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        showView(context)
    }

    /**
     * Shared by the describe, prize, board and score views. The clicked view's tag picks the page,
     * and a view with no tag passes the string "null".
     */
    val pushToFarmDescribeEventListener: OnClickListener = OnClickListener { view ->
        val page = view.tag.toString()
        mInterface.pushToFarmDescribeVC(page)
    }

    /**
     * The synthetic view references below only resolve after inflate has attached view_gamescene
     * to this layout.
     */
    fun showView(context: Context) {
        mContext = context
        mView = inflate(context, R.layout.view_gamescene, this)

        homeBtn.setOnClickListener {
            mInterface.popToHome()
        }
        describeBtn.setOnClickListener(pushToFarmDescribeEventListener)
        prizeBtn.setOnClickListener(pushToFarmDescribeEventListener)
        boardBtn.setOnClickListener(pushToFarmDescribeEventListener)
        scoreFrameImageView.setOnClickListener(pushToFarmDescribeEventListener)
        scoreLabel.setOnClickListener(pushToFarmDescribeEventListener)

        waterImg.setOnClickListener {
            mInterface.toolsTapped(CropData.CropPhase.Irrigation)
        }
        kniftImg.setOnClickListener {
            mInterface.toolsTapped(CropData.CropPhase.Weeding)
        }
        cropImg.setOnClickListener {
            mInterface.toolsTapped(CropData.CropPhase.Fertilize)
        }
        basketImg.setOnClickListener {
            mInterface.toolsTapped(CropData.CropPhase.Harvest)
        }
    }

    /**
     * Preloads a phase GIF into Glide's cache instead of into a view, while the scene and toolbar
     * are hidden. On success it reveals phaseImageView and calls finishLoadGif(false). A later
     * loadPhaseGifWithID with the same id and RESOURCE strategy can then read the cached result.
     */
    fun loadPhaseWithID(resourceId: Int) {
        mInterface.startloadGif()
        homeBtn.visibility = View.INVISIBLE
        hideBottomItem(true)
        sceneImageView.visibility = View.INVISIBLE
        // Resource id 0 clears any background left from a previous phase.
        phaseImageView.setBackgroundResource(0)
        Glide.with(this)
            .asGif()
            .load(resourceId)
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                    resource: GifDrawable?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    phaseImageView.visibility = View.VISIBLE
                    mInterface.finishLoadGif(false)
                    // Returning true tells Glide the event is handled.
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide go on with its normal failure handling.
                    // finishLoadGif is not called on this path.
                    return false
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .preload()
    }

    /**
     * The mirror of loadPhaseWithID for scenes. It shows the home button and toolbar, hides the
     * phase view and blanks sceneImageView before preloading. It passes true to finishLoadGif so
     * the interface can tell a scene load from a phase load.
     */
    fun loadSceneWithID(resourceId: Int) {
        mInterface.startloadGif()
        homeBtn.visibility = View.VISIBLE
        hideBottomItem(false)
        phaseImageView.visibility = View.INVISIBLE
        sceneImageView.setImageResource(0)
        sceneImageView.visibility = View.VISIBLE
        Glide.with(this)
            .asGif()
            .load(resourceId)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                    resource: GifDrawable?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    mInterface.finishLoadGif(true)
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .preload()
    }

    /**
     * Puts the GIF straight into phaseImageView with the same cache strategy that the preloads
     * use.
     */
    fun loadPhaseGifWithID(resourceId: Int) {
        phaseImageView.setBackgroundResource(0)
        Glide.with(this)
            .asGif()
            .load(resourceId)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(phaseImageView)
    }

    fun loadSceneGifWithID(resourceId: Int) {
        sceneImageView.setBackgroundResource(0)
        Glide.with(this)
            .asGif()
            .load(resourceId)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(sceneImageView)
    }

    /**
     * Swaps the tool's background for an animation-list drawable and starts it. The cast throws
     * ClassCastException if that resource is not an AnimationDrawable. Phases outside the four
     * tools return early and leave animationDrawable as it was.
     */
    fun playAnimationForPhase(phase: CropPhase) {
        when (phase) {
            CropPhase.Irrigation -> {
                waterImg.setBackgroundResource(R.drawable.water_animation)
                animationDrawable = waterImg.background as AnimationDrawable
            }
            CropPhase.Weeding -> {
                kniftImg.setBackgroundResource(R.drawable.knives_animation)
                animationDrawable = kniftImg.background as AnimationDrawable
            }
            CropPhase.Fertilize -> {
                cropImg.setBackgroundResource(R.drawable.plantfood_animation)
                animationDrawable = cropImg.background as AnimationDrawable
            }
            CropPhase.Harvest -> {
                basketImg.setBackgroundResource(R.drawable.basket_animation)
                animationDrawable = basketImg.background as AnimationDrawable
            }
            else -> {
                return
            }
        }
        animationDrawable!!.start()
    }

    /**
     * Stops the last started animation first, then puts back the static icon for the given phase.
     * Call it with the same phase passed to playAnimationForPhase, or the animated background
     * stays on the other tool.
     */
    fun stopAnimationForPhase(phase: CropPhase) {
        animationDrawable?.stop()
        when (phase) {
            CropPhase.Irrigation -> {
                waterImg.setBackgroundResource(R.drawable.tool_water)
            }
            CropPhase.Weeding -> {
                kniftImg.setBackgroundResource(R.drawable.tool_knives)
            }
            CropPhase.Fertilize -> {
                cropImg.setBackgroundResource(R.drawable.tool_plantfood)
            }
            CropPhase.Harvest -> {
                basketImg.setBackgroundResource(R.drawable.tool_basket)
            }
            else -> {
            }
        }
    }

    /**
     * INVISIBLE, not GONE, keeps each view's space, so constrained neighbours do not move. The
     * timer label follows the same state.
     */
    fun hideBottomItem(isHidden: Boolean) {
        if (isHidden) {
            treeImg.visibility = View.INVISIBLE
            waterImg.visibility = View.INVISIBLE
            basketImg.visibility = View.INVISIBLE
            kniftImg.visibility = View.INVISIBLE
            cropImg.visibility = View.INVISIBLE
            describeBtn.visibility = View.INVISIBLE
            prizeBtn.visibility = View.INVISIBLE
            boardBtn.visibility = View.INVISIBLE
            scoreFrameImageView.visibility = View.INVISIBLE
            scoreLabel.visibility = View.INVISIBLE
        } else {
            treeImg.visibility = View.VISIBLE
            waterImg.visibility = View.VISIBLE
            basketImg.visibility = View.VISIBLE
            kniftImg.visibility = View.VISIBLE
            cropImg.visibility = View.VISIBLE
            describeBtn.visibility = View.VISIBLE
            prizeBtn.visibility = View.VISIBLE
            boardBtn.visibility = View.VISIBLE
            scoreFrameImageView.visibility = View.VISIBLE
            scoreLabel.visibility = View.VISIBLE
        }
        hideTimeLabel(isHidden)
    }

    fun setScore(score: String) {
        scoreLabel.text = score
    }

    /**
     * Cancels any earlier timer and task first, so repeated calls never leave two tasks
     * decrementing timeCount. With no farmData, only the timer is hidden.
     */
    fun setTimeCount(activity: Activity) {
        timer?.cancel()
        timer = null
        task?.cancel()
        task = null

        val farmData = CropData.shared.farmData
        if (farmData == null) {
            hideTimeLabel(true)
            return
        }

        // Counts down once per second until the farm's next phase time is reached.
        val rai = RaiTimeGetter()
        rai.getTimeWithBlock { second ->
            (mContext as Activity).runOnUiThread {
                if (second == null) {
                    // A failed time fetch shows a toast and closes the hosting activity.
                    Toast.makeText(mContext, "時間取得失敗", Toast.LENGTH_LONG).show()
                    (mContext as Activity).finish()
                    return@runOnUiThread
                }

                // The value is divided by 1000 and compared with nextPhaseTime in seconds. For
                // example, 1000000000000 gives f = 1000000000. With nextPhaseTime 1000000090,
                // timeCount is 90 and the label reads 0時1分30秒.
                val f = second / 1000
                if (f < farmData.nextPhaseTime) {
                    timeCount = farmData.nextPhaseTime - f
                    timeLabel.text = getTimeStringBySecond(timeCount)

                    // Cancelled again here, because another setTimeCount call could have started a
                    // timer while the time request was pending.
                    timer?.cancel()
                    task?.cancel()
                    timer = Timer()
                    task = object : TimerTask() {
                        override fun run() {
                            // TimerTask.run runs on the Timer's own thread. Posting to the UI
                            // thread keeps timeCount changes and label updates in one thread.
                            activity.runOnUiThread {
                                timeCount -= 1
                                // At zero, the task hides the label, cancels and clears both timer
                                // and task, and then notifies the interface once.
                                if (timeCount < 1) {
                                    hideTimeLabel(true)
                                    timer!!.cancel()
                                    timer = null
                                    task!!.cancel()
                                    task = null
                                    mInterface.finishTimeCount()
                                } else {
                                    timeLabel.text = getTimeStringBySecond(timeCount)
                                }
                            }
                        }
                    }
                    // The first tick comes one second after the label already shows the full
                    // count, and then one tick follows every second.
                    timer!!.schedule(task, 1000, 1000)
                } else {
                    // The phase time has already passed, so the interface hears the timer is
                    // finished at once.
                    hideTimeLabel(true)
                    mInterface.finishTimeCount()
                }
            }
        }
    }

    /**
     * Splits a second count into hours, minutes and seconds. For example, 3725 gives hour 1 and
     * remainder 125, which is minute 2 and second 5, so the result is 1時2分5秒. Under an hour, 125
     * gives 0時2分5秒.
     */
    fun getTimeStringBySecond(second: Long) : String {
        var hour: Int
        var minute: Int
        var rtnSecond: Int

        val tmp = (second % 3600).toInt()

        if (second >= 3600) {
            hour = (second / 3600).toInt()
            if (tmp != 0) {
                if(tmp >= 60) {
                    minute = tmp / 60
                    rtnSecond = tmp % 60

                    if (rtnSecond == 0) {
                        rtnSecond = 0
                    }
                } else {
                    minute = 0
                    rtnSecond = tmp
                }
            } else {
                minute = 0
                rtnSecond = 0
            }
        } else {
            hour = 0
            minute = (second / 60).toInt()
            rtnSecond = second.toInt() % 60

            if (rtnSecond == 0) {
                rtnSecond = 0
            }

        }

        return "$hour" + "時" + "$minute" + "分" + "$rtnSecond" + "秒"
    }

    /**
     * The label and its background image always change visibility together.
     */
    fun hideTimeLabel(isHidden: Boolean) {
        if (isHidden) {
            timeLabel.visibility = View.INVISIBLE
            timeBackgroundImageView.visibility = View.INVISIBLE
        } else {
            timeLabel.visibility = View.VISIBLE
            timeBackgroundImageView.visibility = View.VISIBLE
        }
    }
}
