package me.rai.dscloud.raifuncom.Activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.rai.dscloud.raifuncom.Adapter.CartListAdapter
import me.rai.dscloud.raifuncom.Adapter.CartListItemAdapter
import me.rai.dscloud.raifuncom.Adapter.OnCartListClickListener
import me.rai.dscloud.raifuncom.Adapter.OnCartListItemClickListener
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.RaiTools.GoShoppingController
import me.rai.dscloud.raifuncom.ViewModel.CartlistItemViewModel
import me.rai.dscloud.raifuncom.data.CartItemData
import me.rai.dscloud.raifuncom.data.CartListData
import me.rai.dscloud.raifuncom.data.CartListType
import me.rai.dscloud.raifuncom.data.CartNewDataController

/**
 * The cart of CartNewDataController. It first lists the cart sections (preorder, menu order);
 * tapping a section lists its items with select, +, - and remove, the total of the selected items,
 * and the checkout button that opens CheckPayActivity with the section's type as "itemType".
 */
class CartNewActivity : AppCompatActivity() {

    private val listAdapter = CartListAdapter()
    private val itemAdapter = CartListItemAdapter()
    private var mViewModel = CartlistItemViewModel()

    /**
     * is_pre_buy of the open section's entries, the type getCartDetailDataWithSelectFromType and
     * CheckPayActivity's removeCartDataWithType take. -1 while the section list is shown.
     */
    private var mItemType = -1

    lateinit var mCartListRecyclerView: RecyclerView
    lateinit var mEmptyView: View
    lateinit var mCartDetailView: View
    lateinit var mTotalPriceTextView: TextView
    lateinit var mCheckoutBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_new)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "購物車"

        mCartListRecyclerView = findViewById(R.id.cartListRecyclerView)!!
        mEmptyView = findViewById(R.id.emptyView)!!
        mCartDetailView = findViewById(R.id.cartDetailView)!!
        mTotalPriceTextView = findViewById(R.id.totalPriceTextView)!!
        mCheckoutBtn = findViewById(R.id.checkoutBtn)!!

        // The adapters read their data unguarded, so both get it before they are attached.
        listAdapter.setData(CartNewDataController.shared.getDefaultListData())
        listAdapter.setOnItemClickListener(cartListClickListener)
        itemAdapter.setViewModel(mViewModel)
        itemAdapter.setOnItemClickListener(cartListItemClickListener)

        val lm = LinearLayoutManager(this)
        lm.orientation = LinearLayoutManager.VERTICAL
        mCartListRecyclerView.layoutManager = lm
        mCartListRecyclerView.adapter = listAdapter

        val itemLm = LinearLayoutManager(this)
        itemLm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.cartItemRecyclerView)!!.apply {
            layoutManager = itemLm
            adapter = itemAdapter
        }

        mCheckoutBtn.setOnClickListener(checkoutBtnEvt)
        findViewById<View>(R.id.goShoppingBtn)!!.setOnClickListener(goShoppingBtnEvt)
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the way back from CheckPayActivity, whose removeCartDataWithType takes the
        // paid rows out of the shared list this view model holds.
        reloadData()
    }

    /**
     * Keeps the open section (with its selection) while it still has items; otherwise shows the
     * rebuilt section list.
     */
    fun reloadData() {
        if (mItemType != -1) {
            mViewModel.updateData()
            // Row 0 is the select-all row, so items remain only above one row.
            if (mViewModel.mData.size > 1) {
                reloadItemView()
                return
            }
        }
        showCartList()
    }

    private fun showCartList() {
        mItemType = -1
        title = "購物車"
        val listData = CartNewDataController.shared.getDefaultListData()
        listAdapter.setData(listData)
        listAdapter.notifyDataSetChanged()

        mCartDetailView.visibility = View.GONE
        // Only the title row means the cart is empty.
        if (listData.size > 1) {
            mEmptyView.visibility = View.GONE
            mCartListRecyclerView.visibility = View.VISIBLE
        } else {
            mCartListRecyclerView.visibility = View.GONE
            mEmptyView.visibility = View.VISIBLE
        }
    }

    private fun showCartDetail(data: CartListData) {
        title = data.title
        mViewModel = CartlistItemViewModel()
        mViewModel.mData = CartNewDataController.shared.getCartDetailDataWithSelectFromType(mItemType)
        // updateData computes the totals and hands the rows to CartNewDataController, where
        // CheckPayActivity reads them.
        mViewModel.updateData()
        itemAdapter.setViewModel(mViewModel)

        mCartListRecyclerView.visibility = View.GONE
        mEmptyView.visibility = View.GONE
        mCartDetailView.visibility = View.VISIBLE
        reloadItemView()
    }

    private fun reloadItemView() {
        itemAdapter.notifyDataSetChanged()
        mTotalPriceTextView.text = "合計 $" + mViewModel.price
        mCheckoutBtn.text = "結帳(" + mViewModel.count + ")"
    }

    private val cartListClickListener = object : OnCartListClickListener<CartListData> {
        override fun onItemClick(data: CartListData, position: Int) {
            // The title row opens nothing.
            if (data.type == CartListType.CartListTitle || data.obj == null || data.obj.isEmpty()) return
            // A section holds entries of one is_pre_buy value (1 for preorder).
            mItemType = data.obj[0].getInt("is_pre_buy")
            showCartDetail(data)
        }
    }

    private val cartListItemClickListener = object : OnCartListItemClickListener<CartItemData> {
        override fun onItemClick(data: CartItemData, position: Int) {
            mViewModel.selectItem(data, position) {
                reloadItemView()
            }
        }

        override fun onItemAdd(data: CartItemData, position: Int) {
            val count = data.count
            mViewModel.addItem(data) {
                // addItem leaves the count as it was at the buy limit.
                if (data.count == count) {
                    Toast.makeText(this@CartNewActivity, "已達限購數量", Toast.LENGTH_SHORT).show()
                }
                reloadItemView()
            }
        }

        override fun onItemReduce(data: CartItemData, position: Int) {
            mViewModel.reduceItem(data) { isReduce ->
                if (isReduce) {
                    reloadItemView()
                } else {
                    // At a count of 1 the item can only be removed.
                    showRemoveDialog(data)
                }
            }
        }
    }

    private fun showRemoveDialog(data: CartItemData) {
        val builder = AlertDialog.Builder(this@CartNewActivity)
        builder.setTitle("系統提醒")
        builder.setMessage("是否刪除此商品")
        builder.setCancelable(true)
        builder.setNegativeButton("確定", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                mViewModel.forceReduceItem(data) {
                    reloadData()
                }
            }
        })
        builder.show()
    }

    private val checkoutBtnEvt = View.OnClickListener {
        mViewModel.updateData()
        if (mViewModel.count == "0") {
            Toast.makeText(this@CartNewActivity, "請選擇商品", Toast.LENGTH_SHORT).show()
            return@OnClickListener
        }
        // CheckPayActivity lists the rows of CartNewDataController.getCartItemData and, after
        // payment, removes the selected ones of this type from the cart.
        val intent = Intent(this@CartNewActivity, CheckPayActivity::class.java)
        intent.putExtra("itemType", mItemType)
        startActivity(intent)
    }

    // MainActivity.onResume switches to the mall tab when the flag is set.
    private val goShoppingBtnEvt = View.OnClickListener {
        GoShoppingController.shared.shouldGoShopping = true
        finish()
    }

    /**
     * From a section the arrow goes back to the section list; from the section list it closes the
     * cart.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (mItemType != -1) {
            showCartList()
        } else {
            finish()
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && mItemType != -1) {
            showCartList()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
