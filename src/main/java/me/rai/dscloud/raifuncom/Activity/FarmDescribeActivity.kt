/*
 * Shows a three-tab information screen for a farm event: a description panel, a prize-notes panel
 * and a leaderboard. onCreate reads the starting tab code from the launching intent and picks the
 * first panel through setViewControlWithIntentType. It then wires the three tab buttons to
 * showViewControlWithViewType and fills the leaderboard and prize panels from the shared CropData
 * results. showViewControlWithViewType is the only place that changes which panel is shown and how
 * the tabs look, so the tab state stays in step with the visible panel.
 */
package me.rai.dscloud.raifuncom.Activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import me.rai.dscloud.raifuncom.Adapter.FarmBoardAdapter
import me.rai.dscloud.raifuncom.AdapterData.ActivityRankInfo
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmBoardView
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmDescribeView
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmPrizeDescribeView
import me.rai.dscloud.raifuncom.CropData
import me.rai.dscloud.raifuncom.R

class FarmDescribeActivity: AppCompatActivity() {
    /**
     * Tab code taken from the intent; it is only read once, to choose the opening tab.
     */
    var mType: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The action bar is hidden before the layout is set, so the layout is shown without a top
        // bar.
        hideTopBar()

        setContentView(R.layout.activity_farmdescribe)

        // The launching intent must carry a Bundle extra named "bundle" holding "mType"; if either
        // is missing, mType is null and the mType!! below throws.
        val bundle = intent.getBundleExtra("bundle")
        mType = bundle?.getString("mType")

        // This must run after setContentView, because the method looks up the panels and tab
        // buttons with findViewById.
        setViewControlWithIntentType(mType!!)
        findViewById<ImageView>(R.id.back).setOnClickListener(popViewEvt)
        findViewById<Button>(R.id.describeBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                showViewControlWithViewType(ViewType.Describe)
            }
        })
        findViewById<Button>(R.id.prizeBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                showViewControlWithViewType(ViewType.Prize)
            }
        })
        findViewById<Button>(R.id.boardBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                showViewControlWithViewType(ViewType.Board)
            }
        })

        //設定排行榜資料.
        var boardTempList = ArrayList<ActivityRankInfo>()
        // The adapter is only attached when rankData is present; the entries are copied into a new
        // list first, so the adapter holds its own list.
        CropData.shared.activityRankResult?.rankData?.let {
            for(data in it){
                boardTempList.add(data)
            }
            val adapter = FarmBoardAdapter(
                this,
                boardTempList
            )

            findViewById<FarmBoardView>(R.id.farmboardview).setAdapter(
                adapter
            )
        }
        // The board's summary data is set on its own, so it can show even when no rank list
        // exists.
        val data = CropData.shared.activityRankResult?.mData
        if(data != null){
            findViewById<FarmBoardView>(R.id.farmboardview).setData(data)
        }

        //設定活動敘述資料.
        findViewById<FarmPrizeDescribeView>(R.id.farmprizedescribeview).setData(
            CropData.shared.activityResult?.award_notes ?: "獎勵說明"
        )

    }

    /**
     * Maps the intent's tab code to a panel, for example "101" opens Prize and "102" opens Board.
     * Both "100" and any unknown or empty code fall back to Describe.
     */
    fun setViewControlWithIntentType(type:String){
        when (type) {
            "100" -> {
                showViewControlWithViewType(ViewType.Describe)
            }
            "101" -> {
                showViewControlWithViewType(ViewType.Prize)
            }
            "102" -> {
                showViewControlWithViewType(ViewType.Board)
            }
            else -> {
                showViewControlWithViewType(ViewType.Describe)
            }
        }
    }

    /**
     * Exactly one panel becomes VISIBLE and the other two INVISIBLE, which keeps their layout
     * space rather than collapsing it. The matching tab gets the tab_active background and dark
     * text (#3f2d15), and the other two get the tab background and white text.
     */
    fun showViewControlWithViewType(type: ViewType){
        when(type){
            ViewType.Describe -> {
                findViewById<FarmDescribeView>(R.id.farmdescribeview).apply {
                    this.visibility = View.VISIBLE
                }
                findViewById<FarmPrizeDescribeView>(R.id.farmprizedescribeview).apply {
                    this.visibility = View.INVISIBLE
                }
                findViewById<FarmBoardView>(R.id.farmboardview).apply {
                    this.visibility = View.INVISIBLE
                }
                findViewById<Button>(R.id.describeBtn).setBackgroundResource(R.drawable.tab_active)
                findViewById<Button>(R.id.prizeBtn).setBackgroundResource(R.drawable.tab)
                findViewById<Button>(R.id.boardBtn).setBackgroundResource(R.drawable.tab)

                findViewById<Button>(R.id.describeBtn).setTextColor(Color.parseColor("#3f2d15"))
                findViewById<Button>(R.id.prizeBtn).setTextColor(Color.parseColor("#ffffff"))
                findViewById<Button>(R.id.boardBtn).setTextColor(Color.parseColor("#ffffff"))
            }
            ViewType.Prize -> {
                findViewById<FarmDescribeView>(R.id.farmdescribeview).apply {
                    this.visibility = View.INVISIBLE
                }
                findViewById<FarmPrizeDescribeView>(R.id.farmprizedescribeview).apply {
                    this.visibility = View.VISIBLE
                }
                findViewById<FarmBoardView>(R.id.farmboardview).apply {
                    this.visibility = View.INVISIBLE
                }
                findViewById<Button>(R.id.describeBtn).setBackgroundResource(R.drawable.tab)
                findViewById<Button>(R.id.prizeBtn).setBackgroundResource(R.drawable.tab_active)
                findViewById<Button>(R.id.boardBtn).setBackgroundResource(R.drawable.tab)

                findViewById<Button>(R.id.describeBtn).setTextColor(Color.parseColor("#ffffff"))
                findViewById<Button>(R.id.prizeBtn).setTextColor(Color.parseColor("#3f2d15"))
                findViewById<Button>(R.id.boardBtn).setTextColor(Color.parseColor("#ffffff"))
            }
            ViewType.Board -> {
                findViewById<FarmDescribeView>(R.id.farmdescribeview).apply {
                    this.visibility = View.INVISIBLE
                }
                findViewById<FarmPrizeDescribeView>(R.id.farmprizedescribeview).apply {
                    this.visibility = View.INVISIBLE
                }
                findViewById<FarmBoardView>(R.id.farmboardview).apply {
                    this.visibility = View.VISIBLE
                }
                findViewById<Button>(R.id.describeBtn).setBackgroundResource(R.drawable.tab)
                findViewById<Button>(R.id.prizeBtn).setBackgroundResource(R.drawable.tab)
                findViewById<Button>(R.id.boardBtn).setBackgroundResource(R.drawable.tab_active)

                findViewById<Button>(R.id.describeBtn).setTextColor(Color.parseColor("#ffffff"))
                findViewById<Button>(R.id.prizeBtn).setTextColor(Color.parseColor("#ffffff"))
                findViewById<Button>(R.id.boardBtn).setTextColor(Color.parseColor("#3f2d15"))
            }
        }
    }

    /**
     * supportActionBar!! throws if the activity's theme provides no action bar.
     */
    fun hideTopBar(){
        supportActionBar!!.hide()
    }

    /**
     * Created with the activity instance, so it already exists when onCreate attaches it to the
     * back image.
     */
    val popViewEvt = object : View.OnClickListener{
        override fun onClick(p0: View?) {
            finish()
        }
    }

    enum class ViewType{
        Describe,
        Prize,
        Board
    }

}
