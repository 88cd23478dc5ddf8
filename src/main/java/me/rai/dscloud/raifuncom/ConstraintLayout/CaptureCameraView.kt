/*
 * Inflates a layout holding the TextureView `cameraPreview` and streams the front camera into it
 * through CameraX, bound to an activity's lifecycle. startLaunchSurfaceView reads the preview's
 * current width and height as the target resolution, so it has to run after layout. On each
 * preview output update, the TextureView takes the new SurfaceTexture and is rotated to counter
 * the display rotation. A private capture path copies the window's decor view and crops the
 * preview's area into capturedBitmap.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.annotation.SuppressLint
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
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraX
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.constraintlayout.widget.ConstraintLayout
import me.rai.dscloud.raifuncom.R

@SuppressLint("RestrictedApi")
class CaptureCameraView : ConstraintLayout {

    var mContext: Context? = null
    var mView: View? = null
    /**
     * Stays null until takeScreenShot assigns it.
     */
    var capturedBitmap: Bitmap? = null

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
     * Every constructor calls this. Because the layout is inflated into this view, the
     * findViewById calls below search its children.
     */
    fun showView(context: Context?) {
        mContext = context
        mView = View.inflate(context, R.layout.view_capturecamera, this)

    }

    /**
     * Before layout the TextureView's width and height are both 0, and that 0 x 0 size would be
     * passed as the target resolution.
     */
    fun startLaunchSurfaceView(activity: AppCompatActivity) {
        val previewConfig = PreviewConfig.Builder().apply {
            setTargetResolution(Size(
                findViewById<TextureView>(R.id.cameraPreview).width, findViewById<TextureView>(R.id.cameraPreview).height))
            setLensFacing(CameraX.LensFacing.FRONT)
        }.build()
        val preview = Preview(previewConfig)

        preview.setOnPreviewOutputUpdateListener {
            // The TextureView is detached and re-added so that it picks up the new SurfaceTexture.
            // Adding it at index 0 draws it beneath its siblings.
            val parent = findViewById<TextureView>(R.id.cameraPreview).parent as ViewGroup
            parent.removeView(findViewById<TextureView>(R.id.cameraPreview))
            parent.addView(findViewById<TextureView>(R.id.cameraPreview),0)
            findViewById<TextureView>(R.id.cameraPreview).setSurfaceTexture(it.surfaceTexture)
            updateTransform()
        }

        // Binding to the activity's lifecycle starts and stops the preview along with that
        // activity.
        CameraX.bindToLifecycle(activity,preview)
    }

    private fun updateTransform() {
        val matrix = Matrix()
        // Compute the center of the view finder
        val centerX = findViewById<TextureView>(R.id.cameraPreview).width / 2f
        val centerY = findViewById<TextureView>(R.id.cameraPreview).height / 2f

        // Correct preview output to account for display rotation
        val rotationDegrees = when(findViewById<TextureView>(R.id.cameraPreview).display.rotation) {
            // Any other rotation value returns before setTransform, so the previous transform
            // stays in place.
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> return
        }
        // The angle is negated so that it undoes the display rotation. For ROTATION_90 on a
        // 1080x1920 view, this rotates by -90 degrees around (540, 960).
        matrix.postRotate(-rotationDegrees.toFloat(), centerX, centerY)

        // Finally, apply transformations to our TextureView
        findViewById<TextureView>(R.id.cameraPreview).setTransform(matrix)
    }

    private fun takeScreenShot() {
        findViewById<TextureView>(R.id.cameraPreview).bitmap

        // Replaces any earlier capture with a fresh crop of the window.
        capturedBitmap = getScreenShotBitmap()
    }

    /**
     * Requires mContext to be an Activity, because the cast throws ClassCastException otherwise.
     */
    private fun getScreenShotBitmap(): Bitmap {

        // 获取屏幕
        val dView = (mContext as Activity).window.decorView
        dView.isDrawingCacheEnabled = true
        dView.buildDrawingCache()
        val bmp = dView.getDrawingCache()
        // 获取状态栏高度
        val frame = Rect()
        (mContext as Activity).window.decorView.getWindowVisibleDisplayFrame(frame)
        // The top of the visible display frame is taken as the status bar height.
        val statusBarHeight = frame.top
        // 去掉标题栏
        val bitmap = Bitmap.createBitmap(bmp, findViewById<TextureView>(R.id.cameraPreview).left, statusBarHeight, findViewById<TextureView>(R.id.cameraPreview).width, findViewById<TextureView>(R.id.cameraPreview).height)
        // The cache is released only after createBitmap has read from it.
        dView.destroyDrawingCache()
        return bitmap
    }
}
