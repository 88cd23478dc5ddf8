/*
 * Checks and requests the camera permission for an activity; a request's answer arrives later in
 * that activity's onRequestPermissionsResult.
 */
package me.rai.dscloud.raifuncom

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Camera permission checks for FarmActivity. The request's answer arrives in the activity's
 * onRequestPermissionsResult.
 */
object CameraPermissionHelper {
    /**
     * Sent with every request, so the activity's onRequestPermissionsResult receives requestCode
     * 0.
     */
    private const val CAMERA_PERMISSION_CODE = 0

    fun hasCameraPermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
    }

    /**
     * True after an earlier denial that did not block further asking; false before any request.
     */
    fun shouldShowRequestPermissionRationale(activity: Activity): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
    }
}
