/*
 * Keeps the cart rows with their total price and selected-row count. Each action finds rows by
 * funNumber, copies the change into CartNewDataController.shared, and usually calls updateData,
 * which recomputes both totals and sends the whole list back to the controller before the callback
 * runs.
 */
package me.rai.dscloud.raifuncom.ViewModel

import me.rai.dscloud.raifuncom.data.CartItemData
import me.rai.dscloud.raifuncom.data.CartNewDataController
import org.json.JSONObject

class CartlistItemViewModel {
    /**
     * Only getTotalPrice and getItemCount set price and count, and both store them as strings.
     */
    var price = "0"
    var count = "0"
    var mData = arrayListOf<CartItemData>()

    /**
     * Flips every row whose funNumber matches item; at index 0 it flips row 0 and copies that
     * state to every row, ignoring item.
     */
    fun selectItem(item: CartItemData, index: Int, block: (Boolean) -> Unit) {
        val cartItemData = mData[index]
        // The first row toggles the selection of every item
        if (index == 0) {
            cartItemData.select = !cartItemData.select
        }
        for (data in mData) {
            if (index == 0) {
                data.select = cartItemData.select
            } else {
                if (item.funNumber == data.funNumber) {
                    data.select = !data.select
                }
            }
        }
        updateData()
        block(true)
    }

    fun addItem(item: CartItemData, block: (Boolean) -> Unit) {
        for (data in mData) {
            if (item.funNumber == data.funNumber) {
                // Does nothing once the count reaches the controller's buy limit; obj must not be
                // null or the !! throws.
                if (data.count < CartNewDataController.shared.getBuyLimit(data.obj!!)) {
                    data.count = data.count + 1
                    data.obj?.put("count", data.count.toString())
                    CartNewDataController.shared.addItemJsonObject(data.obj)
                }
            }
        }
        updateData()
        block(true)
    }

    fun reduceItem(item: CartItemData, block: (Boolean) -> Unit) {
        for (data in mData) {
            if (item.funNumber == data.funNumber) {
                // block runs once for each matching row, with false when the count is already 1,
                // so the count never drops to 0; if no row matches, block is never called.
                if (data.count > 1) {
                    data.count = data.count - 1
                    CartNewDataController.shared.reduceItemJsonObject(data.obj!!, data.count)
                    updateData()
                    block(true)
                } else {
                    updateData()
                    block(false)
                }
            }
        }
    }

    /**
     * Removing through the iterator lets the list shrink during the loop; price and count are not
     * recomputed here.
     */
    fun forceReduceItem(itemData: CartItemData, block: (Boolean) -> Unit) {
        val iterator = mData.iterator()
        while (iterator.hasNext()) {
            val cartItemData = iterator.next()
            if (cartItemData.funNumber == itemData.funNumber) {
                CartNewDataController.shared.removeItemJsonObject(cartItemData.obj!!)
                iterator.remove()
            }
        }
        block(true)
    }

    fun updateData() {
        getTotalPrice()
        getItemCount()
        CartNewDataController.shared.setCartItemData(mData)
    }

    fun getTotalPrice() {
        var price = 0
        for (data in mData) {
            if (data.select && data.obj != null) {
                val itemPrice = CartNewDataController.shared.getItemTotalPrice(data.obj)
                // Only selected rows add to the total; for example, count 2 at item price 150 adds
                // 300.
                price += data.count * itemPrice
            }
        }
        this.price = price.toString()
    }

    fun getItemCount() {
        var count = 0
        // Counts selected rows, not units: rows with counts 3 and 1 give "2".
        for (data in mData) {
            if (data.select && data.obj != null) {
                count+=1
            }
        }
        this.count = count.toString()
    }
}
