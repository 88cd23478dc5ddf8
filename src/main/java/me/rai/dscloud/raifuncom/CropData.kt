/*
 * Keeps a single shared instance, reached through `shared`, that holds the farm game's crop type
 * and phase and turns them into drawable resource ids for the crop icon and the field scene.
 * Activity and rank data from the server are kept in companion fields. setOriginalFarmData and
 * setNewActionInterval combine that activity data with the current phase to work out the next
 * phase deadline, then store a FarmData record as JSON in per-user SharedPreferences. farmData
 * reads that record back, and score looks up a product score by the stored product name.
 * setContext must be called first, because every preference access force-unwraps mContext.
 */
package me.rai.dscloud.raifuncom

import android.content.Context
import com.google.gson.Gson
import java.text.SimpleDateFormat
import me.rai.dscloud.raifuncom.AdapterData.ActivityAPIData
import me.rai.dscloud.raifuncom.AdapterData.ActivityRank
import me.rai.dscloud.raifuncom.AdapterData.FarmData

/**
 * The private constructor makes `shared` the only way to get an instance.
 */
class CropData private constructor(){

    var mContext: Context? = null
    fun setContext(context: Context) {
        mContext = context
    }

    enum class CropType{
        cabbage,
        paddy
    }

    enum class CropPhase {
        Seeding,
        Irrigation,
        Weeding,
        Fertilize,
        Harvest
    }

    var mCropType: CropType? = null

    var cropType: CropType?
        get() = mCropType
        set(type) { mCropType = type }

    val USER_DEFAULT_FARM_DATA_KEY = "FarmDataKey"

    var mCropPhase: CropPhase? = null
    /**
     * Falls back to Seeding when no phase has been set, so callers never get null.
     */
    var cropPhase: CropPhase
        get() = mCropPhase ?: CropPhase.Seeding
        set(phase) { mCropPhase = phase }

    /**
     * Cycles through the five phases, and Harvest wraps back to Seeding. For example, Fertilize
     * gives Harvest, and Harvest gives Seeding.
     */
    fun getNextCropPhase(cropPhase: CropPhase): CropPhase {
        var result: CropPhase

        when(cropPhase) {
            CropPhase.Seeding -> result = CropPhase.Irrigation
            CropPhase.Irrigation -> result = CropPhase.Weeding
            CropPhase.Weeding -> result = CropPhase.Fertilize
            CropPhase.Fertilize -> result = CropPhase.Harvest
            CropPhase.Harvest -> result = CropPhase.Seeding
        }
        return result
    }

    /**
     * Works on the stored cropPhase rather than an argument. Seeding has no earlier phase, so it
     * stays Seeding instead of wrapping as getNextCropPhase does.
     */
    fun getPreviewCropPhase(): CropPhase {

        var result: CropPhase

        when(cropPhase) {
            CropPhase.Irrigation -> result = CropPhase.Seeding
            CropPhase.Weeding -> result = CropPhase.Irrigation
            CropPhase.Fertilize -> result = CropPhase.Weeding
            CropPhase.Harvest -> result = CropPhase.Fertilize
            else -> result = CropPhase.Seeding
        }
        return result
    }

    /**
     * Returns 0 when cropType is null, and 0 is not a drawable id.
     */
    val currentPhase: Int get() {
        var value: Int = 0

        when(cropType) {
            CropType.cabbage -> {
                when(cropPhase) {
                    CropPhase.Seeding -> { value = R.drawable.cabbage1 }
                    CropPhase.Irrigation -> { value = R.drawable.cabbage2 }
                    CropPhase.Weeding -> { value = R.drawable.cabbage3 }
                    CropPhase.Fertilize -> { value = R.drawable.cabbage4 }
                    CropPhase.Harvest -> { value = R.drawable.cabbage5 }
                }
            }
            CropType.paddy -> {
                when(cropPhase) {
                    CropPhase.Seeding -> { value = R.drawable.paddy1 }
                    CropPhase.Irrigation -> { value = R.drawable.paddy2 }
                    CropPhase.Weeding -> { value = R.drawable.paddy3 }
                    CropPhase.Fertilize -> { value = R.drawable.paddy4 }
                    CropPhase.Harvest -> { value = R.drawable.paddy5 }
                }
            }
            else -> {}
        }

        return value
    }

    /**
     * Maps the five action names used in the activity data to phases. Any other name becomes
     * Seeding, so an unknown action matches whenever the current phase is Seeding.
     */
    fun getCurrentCropPhaseWithName(name: String): CropPhase {
        var phase: CropPhase

        when(name) {
            "播種" -> phase = CropPhase.Seeding
            "灌溉" -> phase = CropPhase.Irrigation
            "除草" -> phase = CropPhase.Weeding
            "施肥" -> phase = CropPhase.Fertilize
            "收成" -> phase = CropPhase.Harvest
            else -> {
                phase = CropPhase.Seeding
            }
        }

        return phase
    }

    /**
     * There is no Harvest scene, so Harvest returns 0.
     */
    fun getCurrentScene(currentCropType: CropType): Int {
        var value = 0

        when(currentCropType) {
            CropType.cabbage -> {
                when(cropPhase) {
                    CropPhase.Seeding -> { value = R.drawable.scene_cabbage_field1 }
                    CropPhase.Irrigation -> { value = R.drawable.scene_cabbage_field2 }
                    CropPhase.Weeding -> { value = R.drawable.scene_cabbage_field3 }
                    CropPhase.Fertilize -> { value = R.drawable.scene_cabbage_field4 }
                    else -> {}
                }
            }
            CropType.paddy -> {
                when(cropPhase) {
                    CropPhase.Seeding -> { value = R.drawable.scene_paddy_field1 }
                    CropPhase.Irrigation -> { value = R.drawable.scene_paddy_field2 }
                    CropPhase.Weeding -> { value = R.drawable.scene_paddy_field3 }
                    CropPhase.Fertilize -> { value = R.drawable.scene_paddy_field4 }
                    else -> {}
                }
            }
        }

        return value
    }

    /**
     * Delegates to the companion, so the value is shared with every reader of
     * `CropData.activityResult` and not tied to this instance.
     */
    var activityResult: ActivityAPIData?
        get() = Companion.activityResult
        set(result) { Companion.activityResult = result }

    var activityRankResult: ActivityRank?
        get() = Companion.activityRankResult
        set(result) { Companion.activityRankResult = result }

    companion object {
        var activityResult: ActivityAPIData? = null

        var activityRankResult: ActivityRank? = null

        val shared: CropData by lazy {
            CropData()
        }
    }


    /**
     * Needs activityResult, a stored farmData record and a context; farmData and mContext are
     * force-unwrapped. Uses the interval of the first action whose name maps to the current phase.
     * For example, an interval of 2 gives 7200 seconds, and a serverTime of 1000 gives 8200. If no
     * action matches, the interval stays 0 and the deadline equals serverTime.
     */
    fun setNewActionInterval(serverTime: Long) {
        if (activityResult == null) return
        val activity = activityResult!!

        var timeInterval: Long =0

        for (it in activity.action) {
            val t = getCurrentCropPhaseWithName(it.name)

            if (t == cropPhase) {
                // interval is given in hours, stored times are in seconds
                timeInterval = (it.interval * 60 * 60).toLong()
                break
            }
        }
        val nextPhaseTime: Long = serverTime + timeInterval

        val data = farmData!!
        data.nextPhaseTime = nextPhaseTime
        data.currentPhase = cropPhase

        val gson = Gson()
        val jsonInString = gson.toJson(data, FarmData::class.java)
        // The same key, suffixed with the user's strNo, names both the preferences file and the
        // entry, so each user gets a separate record. apply() writes asynchronously.
        mContext!!.getSharedPreferences(USER_DEFAULT_FARM_DATA_KEY + RaiUserData(mContext).strNo, Context.MODE_PRIVATE).edit().putString(USER_DEFAULT_FARM_DATA_KEY + RaiUserData(mContext).strNo, jsonInString).apply()
    }

    /**
     * Builds the first record for an activity. Start and stop times are parsed with the device's
     * default time zone and divided by 1000 to get seconds, the same unit as the interval. A
     * malformed date string makes parse throw.
     */
    fun setOriginalFarmData(activityResult: ActivityAPIData, gameStartTime: Long) {
        val id = activityResult.id

        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sDate = df.parse(activityResult.start_time)
        val startDurationData = sDate.time / 1000

        val eDate = df.parse(activityResult.stop_time)
        val endDurationData = eDate.time / 1000

        var pName: String = ""

        // Keeps the last product whose name contains the keyword for the crop type. Any type other
        // than cabbage, null included, takes the paddy branch. If nothing matches, pName stays
        // empty.
        activityResult.product.iterator().forEach {
            if (cropType == CropType.cabbage) {
                if (it.name.contains("高麗菜")) {
                    pName = it.name
                }
            }
            else {
                if (it.name.contains("水稻")) {
                    pName = it.name
                }
            }
        }

        var timeInterval: Long = 0

        for (it in activityResult.action) {
            val t = getCurrentCropPhaseWithName(it.name)

            if (t == cropPhase) {
                timeInterval = (it.interval * 60 * 60).toLong()
                break
            }
        }
        val nextPhaseTime: Long = gameStartTime + timeInterval

        // Throws if cropType has not been set.
        val cType = cropType!!
        val cPhase = cropPhase
        val data = FarmData(id, startDurationData, endDurationData, pName, nextPhaseTime, cType, cPhase)

        val gson = Gson()
        val jsonInString = gson.toJson(data, FarmData::class.java)
        mContext!!.getSharedPreferences(USER_DEFAULT_FARM_DATA_KEY + RaiUserData(mContext).strNo, Context.MODE_PRIVATE).edit().putString(USER_DEFAULT_FARM_DATA_KEY + RaiUserData(mContext).strNo, jsonInString).apply()

    }

    val farmData: FarmData? get() {
        val jsonString= mContext!!.getSharedPreferences(USER_DEFAULT_FARM_DATA_KEY + RaiUserData(mContext).strNo, Context.MODE_PRIVATE).getString(USER_DEFAULT_FARM_DATA_KEY + RaiUserData(mContext).strNo, null)

        if (jsonString != null) {
            val gson = Gson()
            val farmData = gson.fromJson(jsonString, FarmData::class.java)
            return farmData
        }

        return null
    }

    /**
     * clear() empties the whole preferences file for the current user, not just the farm entry.
     */
    fun removeLocalFarmData() {
        mContext!!.getSharedPreferences(USER_DEFAULT_FARM_DATA_KEY + RaiUserData(mContext).strNo, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * Returns "0" when there is no activity or no stored record. It also returns "0" when no
     * product name equals the stored productName.
     */
    val score: String get() {
        var score: Int = 0
        if (activityResult == null) {
            return "0"
        }

        val activity = activityResult
        val fdata = farmData

        if (fdata == null) return "0"

        for (it in activity!!.product) {
            if (it.name == fdata.productName) {
                score = it.score
                break
            }
        }

        return score.toString()
    }
}
