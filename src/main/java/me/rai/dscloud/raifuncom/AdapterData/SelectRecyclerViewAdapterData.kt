/*
 * Describes one row of a selectable list, filled by either of two constructors. The first sets
 * title, subtitle, city, zone, phone and sort. The second sets index, date, discount, describe,
 * limit_money and amt. Both set select and type, and any field a constructor skips keeps its
 * default: an empty string, 0 or false.
 */
package me.rai.dscloud.raifuncom.AdapterData

class SelectRecyclerViewAdapterData{
    var city:String = ""
    var zone:String = ""
    var title:String = ""
    var subtitle:String = ""
    /**
     * Nullable, and the first constructor may store null here, replacing the default 0.
     */
    var sort:Int?=0
    var phone:String=""
    var date:String=""
    var discount:String=""
    var describe:String=""
    var select:Boolean=false
    /**
     * Never left uninitialized, since both constructors assign type.
     */
    lateinit var type:DataType
    var index:Int=0
    var limit_money:Int=0
    var amt:Int=0
    constructor(
        title: String,
        subtitle: String,
        select: Boolean,
        type: DataType,
        city: String,
        zone: String,
        phone: String,
        sort: Int?
    ) {
        this.title = title
        this.subtitle = subtitle
        this.select = select
        this.type = type
        this.city = city
        this.zone = zone
        this.phone = phone
        this.sort = sort

    }
    constructor(
        type: DataType,
        index:Int,
        date: String,
        discount: String,
        describe: String,
        limit_money:Int,
        amt:Int,
        select: Boolean
    ) {
        this.type = type
        this.index = index
        this.date = date
        this.discount = discount
        this.describe = describe
        this.limit_money = limit_money
        this.amt = amt
        this.select = select
    }
    enum class DataType{
        SelectRecyclerAdapterTitle,SelectRecyclerAdapterContent,SelectRecyclerAdapterCoupon
    }
}
