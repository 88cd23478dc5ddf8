/*
 * Tracks the device's last location and finds the distance to the nearest store, which decides
 * whether the game is available. setMyLocation stores the location and sets a deadline after which
 * it is stale. getShopsZone starts a CATEGORIES request. Its reply fires one CATEGORIESBYID
 * request per visible zone, and ServiceDelegateSendData gathers their store coordinates. After the
 * last of those replies, closestDistance is computed, and isGameAvailable checks it together with
 * the location and the deadline.
 */
package me.rai.dscloud.raifuncom

import android.content.Context
import android.location.Location
import android.util.Log
import java.util.Calendar
import java.util.Date
import me.rai.dscloud.raifuncom.RaiTools.RaiTools
import org.json.JSONObject

/**
 * Lazily created singleton. setContext must run before getShopsZone, since mApiService is used
 * with !!.
 */
class LocationController : ServiceDelegate {
    /**
     * Created in setContext with this object as its delegate, so every API reply comes back
     * through ServiceDelegateSendData.
     */
    private var mApiService: ApiService? = null
    private var mLocation : Location? = null
    /**
     * Ids of the zones whose visibility is 1, refilled on each CATEGORIES reply.
     */
    private val zoneIDArray = ArrayList<Int>()

    /**
     * Coordinates gathered across all CATEGORIESBYID replies of one round; cleared only when a new
     * CATEGORIES reply arrives.
     */
    private var coordinateArray = ArrayList<StoreCoordinate>()

    /**
     * -1.0 means no distance yet; it is reset at the start of every round and set only after all
     * zone replies are counted.
     */
    var closestDistance : Double = -1.0
        private set
    /**
     * Number of zone replies still expected in the current round.
     */
    private var executeCount = 0
    /**
     * Epoch seconds after which the stored location is stale; 0 means no location was ever set.
     */
    private var locationTimeCount: Long = 0

    fun setContext(context: Context) {
        mApiService = ApiService(context)
        mApiService!!.delegate = this
    }


    fun setMyLocation(location: Location) {
        mLocation = location
        if (location != null) {
            val calendar: Calendar = Calendar.getInstance()
            val time : Date = calendar.time
            // The deadline is now plus 300 seconds: a location set at second 1000 stays usable
            // until before second 1300.
            locationTimeCount = time.getTime() / 1000 + 300
        }
    }

    fun getShopsZone() {
        // With no location no round starts, so closestDistance keeps its value from any earlier
        // round.
        if (mLocation == null) {
            return
        }
        mApiService!!.getCategories()
    }

    fun isGameAvailable() : Boolean {
        if (closestDistance == (-1.0)) {
            return false
        }
        // The distance must be strictly below 0.5, in the units computed in
        // ServiceDelegateSendData.
        return ((mLocation != null) && (closestDistance < 0.5) && isTimeAvailable())
    }

    fun isTimeAvailable() : Boolean {
        val calendar: Calendar = Calendar.getInstance()
        val time : Date = calendar.time
        val nowTime : Long = time.getTime() / 1000

        // Strict comparison, so at exactly the deadline second the location already counts as
        // expired.
        return ((locationTimeCount != 0.toLong()) && (nowTime < locationTimeCount))
    }

    override fun ServiceDelegateSendData(obj: JSONObject?) {
        if (obj != null) {
            when(obj.getString("APIName")) {
                "CATEGORIES" -> {
                    // Each CATEGORIES reply starts a fresh round, dropping old zones, coordinates
                    // and distance.
                    zoneIDArray.clear()
                    coordinateArray.clear()
                    closestDistance = -1.0
                    var dataArray = obj.getJSONArray("data")
                    var len = dataArray.length()
                    for (index in 0 until len) {
                        var dataObj = dataArray.getJSONObject(index)
                        if (dataObj.getInt("visibility") == 1) {
                            zoneIDArray.add(dataObj.getInt("id"))
                        }

                    }
                    // The counter is set before any request goes out; with no visible zones
                    // nothing is sent and closestDistance stays -1.0, so the game stays
                    // unavailable.
                    executeCount = zoneIDArray.size
                    for (zoneId in zoneIDArray) {
                        mApiService!!.getCategories(zoneId.toString())
                    }
                }
                "CATEGORIESBYID" -> {
                    var dataArray = obj.getJSONArray("data")
                    var len = dataArray.length()
                    for (index in 0 until len) {
                        var dataObj = dataArray.getJSONObject(index)
                        // An entry without numeric latitude or longitude throws and is skipped; a
                        // missing name throws only after the coordinate was added, so that
                        // coordinate is kept.
                        try {
                            var latitude = dataObj.getDouble("latitude")
                            var longitude = dataObj.getDouble("longitude")
                            var storeCoordinate = StoreCoordinate(latitude, longitude)
                            coordinateArray.add(storeCoordinate)
                            Log.d("distance", dataObj.getString("name"))
                        } catch (ex: Exception) {

                        }

                    }
                    // Replies are counted whichever zone they belong to; the nearest distance is
                    // computed only on the reply that brings the count to exactly 0.
                    executeCount--
                    if (executeCount == 0) {
                        for (coor in coordinateArray) {
                            val clatitude = mLocation!!.latitude
                            val clongitude = mLocation!!.longitude
                            val latitude = coor.latitude
                            val longitude = coor.longitude

                            // gps2m's result divided by 1000; this is the value compared with 0.5
                            // in isGameAvailable.
                            val distance = RaiTools.gps2m(clatitude, clongitude, latitude, longitude) / 1000

                            Log.d("distance", distance.toString())

                            // The first coordinate always replaces the sentinel, and later ones
                            // only if nearer: 0.8, 0.3, 0.6 leaves 0.3.
                            if ((distance < closestDistance) || (closestDistance == -1.0)) {
                                closestDistance = distance
                            }
                        }
                    }
                }
            }
        }
    }

    override fun ServiceDelegateSendDataFail(msg: String?, type: ServiceDelegate.APIName?) {
        TODO("Not yet implemented")
    }

    companion object {
        /**
         * The instance is created on first access to shared; Kotlin's default lazy mode
         * synchronizes that creation.
         */
        val shared: LocationController by lazy { LocationController() }
    }

}
