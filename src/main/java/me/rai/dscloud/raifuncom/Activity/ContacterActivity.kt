/*
 * Lists the locally stored receivers in a vertical RecyclerView, opens another screen to add one,
 * and deletes a row after confirmation. ReceiverInfoData.shared gets this activity as context
 * before the list is first read. Every refresh re-reads the whole stored list and hands it to the
 * adapter.
 */
package me.rai.dscloud.raifuncom.Activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_contacter.*

import me.rai.dscloud.raifuncom.Adapter.ReceiverAdapter
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.ReceiverInfoData

class ContacterActivity: AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacter)
        //初始化标题、返回键
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "收件人管理"
        //初始化接收人系统
        ReceiverInfoData.shared.setContext(this)
        //初始化RecyclerView
        val mData = ReceiverInfoData.shared.getArrayListFromLocalData()
        val receiverAdapter = ReceiverAdapter(this, true)
        receiverAdapter.mData = mData
        // The adapter attaches this listener, and the clicked view's tag carries the row to
        // delete.
        receiverAdapter.setOnClickListener(deleteClickListener)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = receiverAdapter
        //初始化添加联系人系统
        addReceiver.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@ContacterActivity, NewContacterActivity::class.java)
                // No result is read here; the new receiver appears because onResume reloads the
                // list on return.
                startActivityForResult(intent, 0)
            }
        })
    }

    override fun onResume()
    {
        super.onResume()
        reloadData()
    }

    /**
     * Requires the adapter set in onCreate, since the cast and the non-null assertion fail
     * otherwise; it redraws every row rather than the changed one.
     */
    fun reloadData()
    {
        val mData = ReceiverInfoData.shared.getArrayListFromLocalData()
        (mRecyclerView.adapter as ReceiverAdapter).mData = mData
        mRecyclerView.adapter!!.notifyDataSetChanged()
    }

    /**
     * Any menu item, including the home arrow, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        finish()
        return true
    }

    private val deleteClickListener = object : View.OnClickListener
    {
        override fun onClick(view: View?)
        {
            val builder = AlertDialog.Builder(this@ContacterActivity)
            builder.setTitle("系統提醒")
            builder.setMessage("是否刪除此收件人")
            builder.setCancelable(true)
            // The only button confirms deletion; cancelling relies on setCancelable(true) via back
            // or an outside tap.
            builder.setNegativeButton("確定", object : DialogInterface.OnClickListener
            {
                override fun onClick(dialog: DialogInterface?, which: Int)
                {
                    // The tag must be an Int row index, or the cast throws.
                    val deleteRow = view!!.tag as Int
                    ReceiverInfoData.shared.removeLocalDataWithRow(deleteRow)
                    reloadData()
                }
            })
            builder.show()
        }
    }
}
