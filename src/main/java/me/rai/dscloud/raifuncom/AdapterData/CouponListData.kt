/*
 * Holds one coupon list entry: id, three text fields, an integer amount and a selection flag.
 */
package me.rai.dscloud.raifuncom.AdapterData

class CouponListData{
    var id:Int
    /**
     * These empty defaults are always overwritten, since the only constructor assigns every
     * property.
     */
    var date:String=""
    var discount:String=""
    var describe:String=""
    var amt:Int
    var select:Boolean
    constructor(
        id: Int,
        date: String,
        discount: String,
        describe: String,
        amt: Int,
        select: Boolean
    ) {
        this.id = id
        this.date = date
        this.discount = discount
        this.describe = describe
        this.amt = amt
        this.select = select
    }
}
