/*
 * Holds one board row: an index, a name and a score kept as text.
 */
package me.rai.dscloud.raifuncom.AdapterData

class FarmBoardAdapterData{
    var index:Int
    var name:String
    var score:String
    constructor(index: Int, name: String, score: String) {
        this.index = index
        this.name = name
        this.score = score
    }
}
