/*
 * Shows a front-camera preview in a TextureView, captures the part of the window the preview
 * covers as a bitmap, and hands it to the host through FarmCameraViewInterface.
 * startLaunchSurfaceView puts the photo button in capture mode and binds a CameraX Preview to the
 * activity; each preview output reattaches the TextureView and rotates it to match the display.
 * The first tap of the photo button captures the image into capturedBitmap and unbinds the camera,
 * and the second tap passes that bitmap to mInterface. The again button restores capture mode and
 * calls playAgain. mInterface must be assigned before any button is tapped, and the context must
 * be an Activity for capture to work.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraX
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.CropData
import me.rai.dscloud.raifuncom.R

class FarmCameraView:ConstraintLayout {

    /**
     * Kept from showView; getScreenShotBitmap casts it to Activity to reach the window, so a
     * non-Activity context fails at capture time.
     */
    var mContext: Context? = null
    var mView: View? = null

    /**
     * All three constructors go through showView, so the layout is inflated and listeners are
     * wired whether the view is built in code or from XML.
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
     * lateinit, so tapping either button before the host assigns it throws.
     */
    lateinit var mInterface:FarmCameraViewInterface

    fun showView(context: Context?) {
        mContext = context
        // Inflating with this as the root attaches the layout's children to this view, which is
        // why the findViewById calls below find them.
        this.mView = View.inflate(context, R.layout.view_farmcamera, this)


        findViewById<ConstraintLayout>(R.id.contentView).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.scoreView).visibility = View.INVISIBLE

        // The button tag tracks its state: 200 = take photo, 201 = share photo
        findViewById<ImageButton>(R.id.takePhotoImageView).setOnClickListener { view ->

            if (view.tag == 200){
                // Capture happens before the tag moves to 201, so capturedBitmap is set by the
                // time the next tap shares it.
                takeScreenShot()
                findViewById<ImageButton>(R.id.takePhotoImageView).setBackgroundResource(R.drawable.btn_share_effect)
                view.tag = 201
            } else if(view.tag == 201){
                // The tag stays 201 here, so any later tap shares the same bitmap again until the
                // again button resets it to 200.
                mInterface.sharePhotoBitmap(capturedBitmap!!)
                findViewById<ConstraintLayout>(R.id.contentView).visibility = View.INVISIBLE
            }

        }

        // Resets to capture mode but does not rebind the camera; only startLaunchSurfaceView binds
        // it.
        findViewById<ImageButton>(R.id.againBtn).setOnClickListener {

            // Resource id 0 clears the image left by the last capture.
            findViewById<ImageView>(R.id.photoImageView).setImageResource(0)

            findViewById<ImageButton>(R.id.takePhotoImageView).setBackgroundResource(R.drawable.btn_photo_effect)
            findViewById<ImageButton>(R.id.takePhotoImageView).tag = 200

            findViewById<ConstraintLayout>(R.id.contentView).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.scoreView).visibility = View.INVISIBLE

            mInterface.playAgain()

        }

    }

    /**
     * Only reveals the score panel; its text comes from setScore.
     */
    fun setGainScoreView(){
        findViewById<ConstraintLayout>(R.id.scoreView).visibility = View.VISIBLE
    }

    /**
     * Copies the current score from the shared CropData instance into the label.
     */
    fun setScore(){
        findViewById<TextView>(R.id.score).text = CropData.shared.score
    }

    fun startLaunchSurfaceView(activity: AppCompatActivity, cropType: CropData.CropType){


        findViewById<ImageButton>(R.id.takePhotoImageView).tag = 200

        // Only cabbage gets the vegetable frame; every other crop type falls through to the rice
        // frame.
        if (cropType == CropData.CropType.cabbage){
            findViewById<ImageView>(R.id.bottomFrameImageView).setImageResource(R.drawable.ar_photo_vagetable)
        } else {
            findViewById<ImageView>(R.id.bottomFrameImageView).setImageResource(R.drawable.ar_photo_rice)
        }


        val previewConfig  = PreviewConfig.Builder().apply {
            // Requests a resolution equal to the TextureView's pixel size, read at the moment this
            // runs.
            setTargetResolution(Size(findViewById<TextureView>(R.id.cameraPreview).width, findViewById<TextureView>(R.id.cameraPreview).height))

            setLensFacing(CameraX.LensFacing.FRONT)

        }.build()

        val preview = Preview(previewConfig)

        // Runs each time CameraX delivers a new preview output.
        preview.setOnPreviewOutputUpdateListener {

            // Detaching and re-adding the TextureView at index 0 puts it back as the parent's
            // first child, drawn behind its siblings, before it takes the new SurfaceTexture.
            val parent = findViewById<TextureView>(R.id.cameraPreview).parent as ViewGroup
            parent.removeView(findViewById<TextureView>(R.id.cameraPreview))
            parent.addView(findViewById<TextureView>(R.id.cameraPreview),0)

            findViewById<TextureView>(R.id.cameraPreview).surfaceTexture = it.surfaceTexture

            updateTransform()
        }

        // Binding to the activity lets CameraX start and stop the preview with that activity's
        // lifecycle.
        CameraX.bindToLifecycle(activity, preview)

    }


    /**
     * Latest capture for sharing; null until the first capture.
     */
    var capturedBitmap: Bitmap? = null


    /**
     * Counter-rotates the preview about its centre by the display rotation; for example, at
     * ROTATION_90 on a 1080x1920 view the matrix rotates by -90 degrees about (540, 960).
     */
    private fun updateTransform() {
        // lets find out where the center is
        val matrix = Matrix()
        val cX = findViewById<TextureView>(R.id.cameraPreview).width / 2f
        val cY = findViewById<TextureView>(R.id.cameraPreview).height / 2f

        // Any value outside the four rotation constants returns early and leaves the current
        // transform untouched.
        val rotationDgr: Int = when(findViewById<TextureView>(R.id.cameraPreview).display.rotation){
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> return
        }


        matrix.postRotate(-rotationDgr.toFloat(), cX, cY)

        findViewById<TextureView>(R.id.cameraPreview).setTransform(matrix)
    }

    private fun takeScreenShot() {
        // The live frame is put into the photo view before the window is drawn into the cache
        // below.
        findViewById<ImageView>(R.id.photoImageView).setImageBitmap(findViewById<TextureView>(R.id.cameraPreview).bitmap)

        val bitmap = getScreenShotBitmap()
        capturedBitmap = bitmap
        findViewById<ImageView>(R.id.photoImageView).setImageBitmap(bitmap)
        // Unbinds every use case, so the preview stops until startLaunchSurfaceView binds again.
        CameraX.unbindAll()
    }

    /**
     * Draws the whole window into its drawing cache and crops the preview's rectangle. The origin
     * adds contentView's offset in this view, the preview's offset in contentView, and the status
     * bar height; for example, contentView at (0, 100), preview at (20, 30) and a 72-pixel status
     * bar give a crop at (20, 202) sized to the preview. The offsets are relative to this view, so
     * the crop lines up only when this view starts at the window's left edge just under the status
     * bar.
     */
    private fun getScreenShotBitmap():Bitmap{

        // 获取屏幕
        val decorView = (mContext as Activity).window.decorView
        // 允许当前窗口保存缓存信息
        decorView.isDrawingCacheEnabled = true
        decorView.buildDrawingCache()

        val bitmap = decorView.drawingCache

        val frame = Rect()
        (mContext as Activity).window.decorView.getWindowVisibleDisplayFrame(frame)
        // The visible frame's top edge is taken as the height of the status bar.
        val statusBarHeight = frame.top

        val bitmap_share = Bitmap.createBitmap(bitmap,
                findViewById<ConstraintLayout>(R.id.contentView).left+findViewById<TextureView>(R.id.cameraPreview).left,
                findViewById<ConstraintLayout>(R.id.contentView).top+findViewById<TextureView>(R.id.cameraPreview).top+statusBarHeight,
                findViewById<TextureView>(R.id.cameraPreview).width,
                findViewById<TextureView>(R.id.cameraPreview).height)

        //销毁缓存信息
        decorView.destroyDrawingCache()

        return bitmap_share
    }
}
