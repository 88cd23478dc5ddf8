/*
 * Holds one ranking row: a user id, name, integer score and rank, all set by the constructor.
 */
package me.rai.dscloud.raifuncom.AdapterData

class ActivityRankInfo{
    var user_id:String
    var name:String
    var score:Int
    var rank:Int
    constructor(userID: String, name: String, score: Int, rank: Int) {
        this.user_id = userID
        this.name = name
        this.score = score
        this.rank = rank
    }
}
