/*
 * Tracks the state of one farm activity: its id, the unlock, end and next-phase times as Long
 * values, the product name, and the current crop type and phase from CropData. Every field is
 * mutable and all seven are set together by the single constructor, so there is no partially built
 * instance.
 */
package me.rai.dscloud.raifuncom.AdapterData

import me.rai.dscloud.raifuncom.CropData

class FarmData{
    var activityID:Int
    var activityStartTime:Long  //解鎖時間
    var activityStopTime:Long   //結束時間
    var productName:String      //產品名稱
    var nextPhaseTime:Long      //下個階段時間
    var currentCrop:CropData.CropType       //現在的作物
    var currentPhase:CropData.CropPhase     //現在進行到哪一步

    constructor(activityID: Int, activityStartTime: Long, activityStopTime: Long,
                productName: String, nextPhaseTime: Long, currentCrop: CropData.CropType,
                currentPhase: CropData.CropPhase) {
        this.activityID = activityID
        this.activityStartTime = activityStartTime
        this.activityStopTime = activityStopTime
        this.productName = productName
        this.nextPhaseTime = nextPhaseTime
        this.currentCrop = currentCrop
        this.currentPhase = currentPhase
    }
}
