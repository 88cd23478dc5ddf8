/*
 * Pairs a ranking list with one separate entry, mData, which may be null.
 */
package me.rai.dscloud.raifuncom.AdapterData

import java.util.ArrayList

class ActivityRank{
    var rankData:ArrayList<ActivityRankInfo>
    var mData:ActivityRankInfo?
    constructor(
        rankData: ArrayList<ActivityRankInfo>,
        mData:ActivityRankInfo?
    ) {
        this.rankData = rankData
        this.mData = mData
    }

}
