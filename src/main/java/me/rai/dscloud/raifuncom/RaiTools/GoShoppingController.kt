/*
 * Process-wide flag holder whose shared instance is created lazily on first access.
 */
package me.rai.dscloud.raifuncom.RaiTools

class GoShoppingController {

    var shouldGoShopping: Boolean = false

    companion object {
        val shared: GoShoppingController by lazy { 
            GoShoppingController()
        }
    }

}
