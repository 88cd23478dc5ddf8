/*
 * Holds one activity record: numeric id and status, text fields including start and stop times
 * kept as unparsed strings, and lists of product and action entries, all set by the single
 * constructor.
 */
package me.rai.dscloud.raifuncom.AdapterData

import java.util.ArrayList

class ActivityAPIData{
    var id:Int
    var name:String
    var description:String
    var award_notes:String
    var start_time:String
    var stop_time:String
    var status:Int
    var product:ArrayList<ActivityAPIProductData>
    var action:ArrayList<ActivityAPIActionData>
    constructor(
        id: Int,
        name: String,
        description: String,
        award_notes: String,
        start_time: String,
        stop_time: String,
        status: Int,
        product: ArrayList<ActivityAPIProductData>,
        action: ArrayList<ActivityAPIActionData>
    ) {
        this.id = id
        this.name = name
        this.description = description
        this.award_notes = award_notes
        this.start_time = start_time
        this.stop_time = stop_time
        this.status = status
        // The passed lists are stored as references, so later changes by the caller show up here.
        this.product = product
        this.action = action
    }
}
