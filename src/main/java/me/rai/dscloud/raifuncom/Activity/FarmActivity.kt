/*
 * Runs a timed crop-growing game on one screen. Four stacked custom views (main, crop selection,
 * game scene, camera) are switched by visibility, and the activity is the callback target for all
 * of them and for the API service. Startup checks camera permission and the stored token, then
 * fetches the activity list; the reply either shows the main view or restores the saved crop and
 * phase. Network time from RaiTimeGetter arrives in milliseconds and is divided by 1000 so it can
 * be compared in seconds with the farm and activity times. Shared game state lives in
 * CropData.shared, which every handler reads and updates.
 */
package me.rai.dscloud.raifuncom.Activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog

import java.text.SimpleDateFormat

import me.rai.dscloud.raifuncom.AdapterData.ActivityAPIData
import me.rai.dscloud.raifuncom.AdapterData.ActivityRank
import me.rai.dscloud.raifuncom.CameraPermissionHelper
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmCameraView
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmCameraViewInterface
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmGameSceneView
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmGameSceneViewInterface
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmMainView
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmMainViewInterface
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmSelectCropView
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmSelectCropViewInterface
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmAlertView
import me.rai.dscloud.raifuncom.CropData
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.RaiAPIFarmActivityService
import me.rai.dscloud.raifuncom.RaiAPIFarmActivityServiceDelegate
import me.rai.dscloud.raifuncom.RaiTools.RaiTimeGetter
import me.rai.dscloud.raifuncom.RaiUserData
import me.rai.dscloud.raifuncom.ServiceDelegate

/**
 * Implements every view interface plus the service delegate, so all navigation and API replies
 * meet in this class and go through the views it looks up by id.
 */
class FarmActivity : AppCompatActivity(), FarmMainViewInterface, FarmSelectCropViewInterface, FarmGameSceneViewInterface, FarmCameraViewInterface,
    RaiAPIFarmActivityServiceDelegate {

    /**
     * The views get their interface before anything can call back, and CropData receives its
     * context before any method uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideTopBar()
        this.setContentView(R.layout.activity_farm)

        val mainView = this.findViewById<FarmMainView>(R.id.farmmainview)
        val selectCropView = this.findViewById<FarmSelectCropView>(R.id.farmselectcropview)
        val gameSceneView = this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview)
        val cameraView = this.findViewById<FarmCameraView>(R.id.farmcameraview)

        mainView.mInterface = this
        selectCropView.mInterface = this
        gameSceneView.mInterface = this
        cameraView.mInterface = this

        CropData.shared.setContext(this)

        // Without permission the request is made and onCreate stops early; the granted branch only
        // runs after recreate() in onRequestPermissionsResult restarts the activity.
        if (!CameraPermissionHelper.hasCameraPermission(this)) {
            CameraPermissionHelper.requestCameraPermission(this)
            return
        } else {
            // The main view stays hidden until the activity-list reply decides which view to show.
            mainView.visibility = View.INVISIBLE
            getAPIData()
        }
    }

    /**
     * requestCode and grantResults are not read; permission is checked again directly, and
     * recreate() reruns onCreate so that it now takes the granted branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (!CameraPermissionHelper.hasCameraPermission(this)) {
            Toast.makeText(this, "Camera permission is needed to run this application", Toast.LENGTH_LONG).show()
            CameraPermissionHelper.shouldShowRequestPermissionRationale(this)
            this.finish()
            return
        }
        this.recreate()
    }

    /**
     * The share dialog reports back through this manager, which only works because
     * onActivityResult forwards every result to it.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * The field keeps the latest SoundPool so the next tool tap or onDestroy can release it.
     */
    private var toolSound: SoundPool? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        toolSound?.release()
        toolSound = null
        super.onDestroy()
    }

    /**
     * Only prints the share outcome; no game state depends on it.
     */
    private val facebookCallback = object : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result?) {
            System.out.print("success")
        }

        override fun onCancel() {
            System.out.print("cancel")
        }

        override fun onError(error: FacebookException?) {
            System.out.print("error")
        }
    }

    /** API **/

    fun getAPIData() {
        // Without a stored token the screen closes before any request is made.
        if (RaiUserData(this).getToken() == "") {
            this.finish()
            return
        }
        // farmActivityService is lateinit and first assigned here, so every later service call
        // relies on this method having run.
        this.farmActivityService = RaiAPIFarmActivityService(this)
        this.farmActivityService.mInterface = this
        farmActivityService.getActivityList()
    }

    /**
     * Acts as an automatic tap: 4 seconds after a phase GIF finishes loading, phaseViewTapped runs
     * as if the user had tapped.
     */
    fun setPhaseViewTimer() {
        Handler().postDelayed(
            {
                phaseViewTapped()
            },
            4 * 1000 /* 4sec delay */
        )

    }

    /**
     * Shows the game scene, plays the animation for the phase after the current one, then stores
     * that next phase, which may be null, as cropPhase.
     */
    private fun setCurrentScene() {
        val mainView = this.findViewById<FarmMainView>(R.id.farmmainview)
        val selectCropView = this.findViewById<FarmSelectCropView>(R.id.farmselectcropview)
        val gameSceneView = this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview)

        mainView.visibility = View.INVISIBLE
        selectCropView.visibility = View.INVISIBLE
        gameSceneView.visibility = View.VISIBLE

        val currentScene = CropData.shared.getCurrentScene(CropData.shared.cropType!!)
        this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).loadSceneWithID(currentScene)

        val nextPhase = CropData.shared.getNextCropPhase(CropData.shared.cropPhase!!)

        if (nextPhase != null) {
            this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).playAnimationForPhase(nextPhase)
        }

        CropData.shared.cropPhase = CropData.shared.getNextCropPhase(CropData.shared.cropPhase!!)

    }

    /** Delegates **/

    override fun pushToGameScene() {
        val mainView = this.findViewById<FarmMainView>(R.id.farmmainview)
        val selectCropView = this.findViewById<FarmSelectCropView>(R.id.farmselectcropview)
        mainView.visibility = View.INVISIBLE
        selectCropView.visibility = View.VISIBLE

    }

    /**
     * Any crop other than CABBAGE maps to paddy, and a new game always starts at Seeding.
     */
    override fun selectCrop(crop: FarmSelectCropView.Crop) {
        CropData.shared.cropPhase = CropData.CropPhase.Seeding
        if (crop === FarmSelectCropView.Crop.CABBAGE) {
            CropData.shared.cropType = CropData.CropType.cabbage
        } else {
            CropData.shared.cropType = CropData.CropType.paddy
        }

        val selectCropView = this.findViewById<FarmSelectCropView>(R.id.farmselectcropview)
        selectCropView.visibility = View.INVISIBLE

        val timeGetter = RaiTimeGetter()
        // setOriginalFarmData needs activityResult, which the GetActivityList reply sets, plus the
        // current time in seconds. A failed time fetch closes the screen.
        timeGetter.getTimeWithBlock { timeStamp: Long? ->

            runOnUiThread {
                if (timeStamp != null) {
                    val time = timeStamp / 1000
                    CropData.shared.setOriginalFarmData(CropData.shared.activityResult!!, time)
                    val phase = CropData.shared.currentPhase

                    this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).loadPhaseWithID(phase)
                    val gameSceneView = this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview)
                    gameSceneView.visibility = View.VISIBLE
                    this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).setTimeCount(this)
                }
                else {
                    Toast.makeText(this, "時間取得失敗", Toast.LENGTH_LONG).show()
                    this.finish()
                }
            }
        }
    }

    /**
     * The phase animation stops on every tap. The camera, score post and rank refresh run only
     * when the stored phase is Harvest.
     */
    fun phaseViewTapped() {
        val currentScene = CropData.shared.getCurrentScene(CropData.shared.cropType!!)
        this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).loadSceneWithID(currentScene)

        val phase = CropData.shared.cropPhase
        if (phase !== null)
            this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).stopAnimationForPhase(phase)

        if (CropData.shared.cropPhase === CropData.CropPhase.Harvest) {

            val gamesceneView = this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview)
            gamesceneView.visibility = View.INVISIBLE

            val cameraView = this.findViewById<FarmCameraView>(R.id.farmcameraview)
            cameraView.visibility = View.VISIBLE

            // Start camera
            cameraView.startLaunchSurfaceView(this, CropData.shared.cropType!!)

            cameraView.setScore()

            val farmData = CropData.shared.farmData
            // Missing farm data falls back to activity id 0 and an empty product name.
            farmActivityService.postActivityScoreWithID(farmData?.activityID ?: 0, farmData?.productName ?: "")

            // The rank fetch is not chained to the score post's reply; it just runs 2 seconds
            // later on its own.
            Handler().postDelayed(
                {
                    farmActivityService.getActivityRankWithActivityID(farmData?.activityID ?: 0)
                },
                2 * 1000 /* 2sec delay */
            )

        }


    }

    /**
     * Each tap releases the previous SoundPool and builds a new one (up to 10 streams), which
     * plays the sound once loading completes.
     */
    override fun toolsTapped(phase: CropData.CropPhase) {
        toolSound?.release()
        val sounds = SoundPool(10, AudioManager.STREAM_SYSTEM, 5)
        toolSound = sounds

        //讀取事件
        sounds.setOnLoadCompleteListener { soundPool, sampleId, status ->
            sounds.play(sampleId, 1F, 1F, 0, 0, 1F)
        }

        //載入資源
        sounds.load(this, R.raw.sound, 1)

        val farmData = CropData.shared.farmData

        val timeGetter = RaiTimeGetter()
        timeGetter.getTimeWithBlock { timeStamp: Long? ->

            runOnUiThread {
                if (timeStamp != null) {
                    val time = timeStamp / 1000

                    val nextPhase = CropData.shared.getNextCropPhase(CropData.shared.cropPhase!!)

                    // A tap advances only if it is for the phase right after the stored one and
                    // the current time is past nextPhaseTime. For example, with nextPhaseTime 500
                    // s, the right tool at 501 s advances, while at 499 s, or with any other tool,
                    // the alert view is shown.
                    if (phase === nextPhase) {
                        if (time > farmData!!.nextPhaseTime) {
                            CropData.shared.cropPhase = nextPhase

                            this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).stopAnimationForPhase(nextPhase)
                            val phase = CropData.shared.currentPhase
                            this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).loadPhaseWithID(phase)
                            val gameSceneView = this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview)
                            gameSceneView.visibility = View.VISIBLE

                            // The action interval restarts from this tap's time before
                            // setTimeCount starts the new countdown.
                            CropData.shared.setNewActionInterval(time)

                            this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).setTimeCount(this)

                            return@runOnUiThread
                        }
                    }

                    val alert = this.findViewById<FarmAlertView>(R.id.farmalertview)
                    alert.visibility = View.VISIBLE
                }
                else {
                    Toast.makeText(this, "時間取得失敗", Toast.LENGTH_LONG).show()
                    this.finish()
                }
            }
        }
    }

    override fun popToHome() {
        this.finish()

    }

    /**
     * The type string goes into a bundle under "mType". That bundle is attached as the "bundle"
     * extra and is also passed as the start options.
     */
    override fun pushToFarmDescribeVC(type: String) {
        val bundle = Bundle()
        bundle.putString("mType", type)

        val intent = Intent(this, FarmDescribeActivity::class.java)
        intent.putExtra("bundle", bundle)

        this.startActivity(intent, bundle)
    }

    override fun startloadGif() {


    }

    /**
     * Scene loads swap in the scene GIF. Phase loads swap in the phase GIF and also schedule the
     * automatic phaseViewTapped 4 seconds later.
     */
    override fun finishLoadGif(isScene: Boolean) {
        if (isScene) {
            val currentScene = CropData.shared.getCurrentScene(CropData.shared.cropType!!)
            this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).loadSceneGifWithID(currentScene)

        }
        else {
            val phase = CropData.shared.currentPhase
            this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).loadPhaseGifWithID(phase)
            setPhaseViewTimer()
        }

    }

    /**
     * When the countdown ends, the animation for the phase after the saved one plays. If there is
     * no farm data, the method returns without doing anything.
     */
    override fun finishTimeCount() {
        val farmData = CropData.shared.farmData?.currentPhase ?: return
        val nextPhase = CropData.shared.getNextCropPhase(farmData)
        this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).playAnimationForPhase(nextPhase)

    }

    override fun sharePhotoBitmap(bitmap: Bitmap) {
        publishImage(bitmap)
    }

    /**
     * Wraps the bitmap as a single-photo share. If the dialog cannot show the content, only a
     * toast appears.
     */
    private fun publishImage(bitmap: Bitmap) {
        val image = bitmap

        val sharePhoto = SharePhoto.Builder()
            .setBitmap(image)
            .build()

        val content = SharePhotoContent.Builder()
            .addPhoto(sharePhoto)
            .build()

        val dialog = ShareDialog(this)

        if (dialog.canShow(content)) {
            dialog.registerCallback(callbackManager, facebookCallback as FacebookCallback<Sharer.Result>?)
            dialog.show(content, ShareDialog.Mode.AUTOMATIC)
            // The gained-score view appears as soon as the dialog opens, not when the share
            // callback reports success.
            this.findViewById<FarmCameraView>(R.id.farmcameraview).setGainScoreView()

        }
        else {
            Toast.makeText(this, "無法執行此動作", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Returns to crop selection and resets the phase to Seeding. cropType keeps its old value
     * until selectCrop sets it again.
     */
    override fun playAgain() {
        val mainView = this.findViewById<FarmMainView>(R.id.farmmainview)
        val cameraView = this.findViewById<FarmCameraView>(R.id.farmcameraview)
        val selectCropView = this.findViewById<FarmSelectCropView>(R.id.farmselectcropview)

        cameraView.visibility = View.INVISIBLE
        mainView.visibility = View.INVISIBLE
        selectCropView.visibility = View.VISIBLE

        CropData.shared.cropPhase = CropData.CropPhase.Seeding

    }

    /**
     * Assigned only in getAPIData; every service call in this class goes through it.
     */
    lateinit var farmActivityService: RaiAPIFarmActivityService

    /**
     * The reply is dispatched by API name. View changes are wrapped in runOnUiThread so they run
     * on the main thread whatever thread the service calls back on.
     */
    override fun serviceDelegateSuccess(result: Any?, type: ServiceDelegate.APIName) {
        when (type) {
            ServiceDelegate.APIName.GetActivityList -> {
                if (result != null) {
                    val activityResult = result as ActivityAPIData
                    CropData.shared.activityResult = activityResult
                    // The rank is requested at once, whether or not saved farm data exists.
                    farmActivityService.getActivityRankWithActivityID(activityResult.id)

                    val farmData = CropData.shared.farmData

                    // With no saved farm the player starts from the main view, and no time check
                    // is made.
                    if (farmData == null) {
                        runOnUiThread {
                            val mainView = this.findViewById<FarmMainView>(R.id.farmmainview)
                            mainView.visibility = View.VISIBLE
                        }

                        return
                    }

                    // stop_time is parsed with the device's default time zone. If the text does
                    // not match the pattern, parse throws.
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val activityStopTime = formatter.parse(activityResult.stop_time)
                    val timeGetter = RaiTimeGetter()

                    timeGetter.getTimeWithBlock { timeStamp: Long? ->

                        runOnUiThread {
                            val mainView = this.findViewById<FarmMainView>(R.id.farmmainview)
                            val farmSelectCropView = this.findViewById<FarmSelectCropView>(R.id.farmselectcropview)

                            mainView.visibility = View.INVISIBLE
                            farmSelectCropView.visibility = View.INVISIBLE

                            if (timeStamp != null) {
                                val time = timeStamp / 1000
                                val stopTime = activityStopTime.time / 1000

                                // For example, a network time of 1000 s against a stop time of 900
                                // s means the activity has ended, so the describe screen opens
                                // with type "102" and the game scene stays hidden.
                                if (time > stopTime) {
                                    val bundle = Bundle()
                                    bundle.putString("mType", "102")

                                    val intent = Intent(this, FarmDescribeActivity::class.java)
                                    intent.putExtra("bundle", bundle)

                                    this.startActivity(intent, bundle)
                                    return@runOnUiThread
                                }

                                // The saved crop and phase become the current game state before
                                // the scene is loaded.
                                CropData.shared.cropType = farmData!!.currentCrop
                                CropData.shared.cropPhase = farmData!!.currentPhase

                                val currentScene = CropData.shared.getCurrentScene(CropData.shared.cropType!!)

                                this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).loadSceneWithID(currentScene)

                                // Once nextPhaseTime has passed, the next phase's animation plays
                                // so the player sees a tool can be used.
                                if (time > farmData!!.nextPhaseTime) {
                                    val nextPhase = CropData.shared.getNextCropPhase(farmData!!.currentPhase)
                                    this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).playAnimationForPhase(nextPhase)
                                }

                                val gameSceneView = this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview)
                                gameSceneView.visibility = View.VISIBLE

                                this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).setTimeCount(this)
                            }
                            else {
                                Toast.makeText(this, "時間取得失敗", Toast.LENGTH_LONG).show()
                                this.finish()
                            }
                        }
                    }
                }
                else {
                    // A null activity list shows a dialog, and the screen closes when the player
                    // confirms it.
                    runOnUiThread {
                        AlertDialog.Builder(this).setTitle("系統提醒")
                            .setMessage("目前沒有進行中的活動")
                            .setPositiveButton("確定",
                                DialogInterface.OnClickListener { dialog, which ->
                                    this.finish()
                                })
                            .show()
                    }
                }
            }

            // A missing rank entry or score shows as 0 on the game scene.
            ServiceDelegate.APIName.GetActivityRankList -> {
                val actRankData = result as ActivityRank
                CropData.shared.activityRankResult = actRankData

                val score = actRankData.mData?.score ?: 0

                runOnUiThread {
                    this.findViewById<FarmGameSceneView>(R.id.farmgamesceneview).setScore(score.toString())

                }

            }

            // Local farm data is cleared only after the score post succeeds. A failed post goes to
            // serviceDelegateFailed, which closes the screen.
            ServiceDelegate.APIName.PostActivityScore -> {
                CropData.shared.removeLocalFarmData()
            }
        }
    }

    /**
     * Every API failure is handled the same way: a toast, then the activity closes.
     */
    override fun serviceDelegateFailed() {
        runOnUiThread {
            Toast.makeText(this, "活動取得失敗", Toast.LENGTH_LONG).show()
            this.finish()
        }
    }

    /**
     * Runs before setContentView and needs a theme that provides a support action bar, because the
     * !! throws on null.
     */
    private fun hideTopBar() {
        val actionbar: ActionBar? = supportActionBar
        actionbar!!.hide()
    }

}
