/*
 * Shows a message centre: it inflates its own layout, lists message types as a MagicIndicator tab
 * strip and as a four-column grid of TextView buttons, and lists messages in a RecyclerView
 * through MessageCenterAdapter. A caller sets mInterface, then calls initTitleData to build the
 * tabs and the grid, and setRecyclerViewData to show messages. A tab tap, a grid tap or a rebuild
 * all reach typeViewSelect, which moves the indicator, recolours the buttons and reports the
 * chosen type. Tapping an unread message marks it read and reports its id; a long press reports
 * the id and removes the row.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.view_message_center.view.*

import me.rai.dscloud.raifuncom.Adapter.MessageCenterAdapter
import me.rai.dscloud.raifuncom.MessageData
import me.rai.dscloud.raifuncom.MessageTypeData
import me.rai.dscloud.raifuncom.R

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.json.JSONException

class MessageCenterView : ConstraintLayout {
    /**
     * Read without any check by loadRight and both item listeners, so it must be assigned before
     * initTitleData gets a non-empty list and before any message is tapped.
     */
    lateinit var mInterface: MessageCenterViewInterface
    var mContext: Context? = null
    var mView: View? = null
    var commonNavigator: CommonNavigator? = null
    /**
     * The type most recently reported by loadRight.
     */
    var select: MessageTypeData? = null
    /**
     * initTitleData replaces this reference; setTypeView builds one button per entry, and list
     * indexes match button tags.
     */
    var mTitleTypeDataList = arrayListOf<MessageTypeData>()
    /**
     * The same list object is handed to the adapter as mData, so removeAt in the long-click
     * listener shows up after notifyDataSetChanged.
     */
    var mMessageData = arrayListOf<MessageData>()
    var adapter: MessageCenterAdapter? = null
    /**
     * Entry i is the grid button whose tag is i, so typeViewSelect can recolour by position.
     */
    var btnArr = arrayListOf<TextView>()
    /**
     * One listener is shared by every grid button; it tells them apart by tag.
     */
    var typeViewBtnEvt: View.OnClickListener = TypeViewBtnEvt(this)

    /**
     * With only secondary constructors, every property initializer runs before the constructor
     * body, including the listener fields declared at the end of the class, so showView can pass
     * them to the adapter.
     */
    constructor(context: Context) : super(context) {
        showView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        showView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        showView(context)
    }

    fun showView(context: Context) {
        mContext = context
        // Inflating with this view as root attaches the layout's children here, which is what
        // makes mRecyclerView, showBtn, typeview and magic_indicator reachable.
        mView = View.inflate(context, R.layout.view_message_center, this)

        //添加標題
        commonNavigator = CommonNavigator(mContext)
        //添加訊息內容
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = layoutManager
        // commonNavigator is created just above but gets its adapter only in initMagicIndicator.
        adapter = MessageCenterAdapter(mContext!!)
        adapter!!.mData = mMessageData
        adapter!!.setOnItemClickListener(mOnItemClickListener)
        adapter!!.setOnItemLongClickListener(mOnItemLongClickListener)
        mRecyclerView.adapter = adapter

        // 按鈕點擊
        showBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The button toggles showTypeView and swaps its background, close_1 while the grid
                // is open and open while it is hidden.
                if (showTypeView.visibility == View.GONE) {
                    showTypeView.visibility = View.VISIBLE
                    showBtn.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.close_1)
                } else {
                    showTypeView.visibility = View.GONE
                    showBtn.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.open)
                }
            }
        })
    }

    /**
     * The grid is built first, and building it already selects index 0; the tab strip is attached
     * afterwards.
     */
    fun initTitleData(data: ArrayList<MessageTypeData>) {
        mTitleTypeDataList = data

        setTypeView()
        initMagicIndicator(magic_indicator, data, commonNavigator!!)
    }

    fun setRecyclerViewData(data: ArrayList<MessageData>) {
        // Both the view and the adapter must point at the same list, because the item listeners
        // index mMessageData with adapter positions.
        mMessageData = data
        adapter!!.mData = mMessageData
        adapter!!.notifyDataSetChanged()

    }

    /**
     * The list is untyped here, and getTitleView casts each entry to MessageTypeData.
     */
    private fun initMagicIndicator(
        setmagicIndicator: MagicIndicator,
        list: ArrayList<*>,
        commonNavigator: CommonNavigator
    ) {
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return list?.size ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView =
                    ColorTransitionPagerTitleView(context)
                // Padding is in raw pixels, not converted through dpToPx.
                commonPagerTitleView.setPadding(50, 0, 50, 0)
                commonPagerTitleView.normalColor =
                    mContext!!.resources.getColor(R.color.warmGrey)
                commonPagerTitleView.selectedColor =
                    mContext!!.resources.getColor(R.color.classItem)
                commonPagerTitleView.text = (list[index] as MessageTypeData).type

                // A tab tap drives the indicator through a settling-then-idle cycle on the
                // selected page, then typeViewSelect runs the same cycle on magic_indicator and
                // does the rest of the selection.
                commonPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // scroll state: 2 = settling, 0 = idle
                        setmagicIndicator.onPageScrollStateChanged(2)
                        setmagicIndicator.onPageSelected(index)
                        setmagicIndicator.onPageScrolled(index, 0f, 0)
                        setmagicIndicator.onPageScrollStateChanged(0)

                        typeViewSelect(index)
                    }
                })

                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // The only shown caller passes magic_indicator, so the LinePagerIndicator branch
                // is the one used; any other MagicIndicator would get a filled WrapPagerIndicator.
                if (setmagicIndicator !== magic_indicator) {
                    val indicator = WrapPagerIndicator(context)
                    indicator.fillColor =
                        mContext!!.resources.getColor(R.color.classItem)
                    indicator.horizontalPadding = 50
                    return indicator
                } else {
                    val indicator = LinePagerIndicator(context)
                    indicator.lineHeight = 4F
                    indicator.lineWidth = 5F
                    indicator.setColors(
                        mContext!!.resources.getColor(R.color.classItem)
                    )
                    indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT

                    return indicator
                }
            }
        }

        setmagicIndicator.setNavigator(commonNavigator)
    }

    /**
     * count is a type index, coming from a tab, from a button tag or from setTypeView.
     */
    internal fun typeViewSelect(count: Int) {
        // scroll state: 2 = settling, 0 = idle
        magic_indicator.onPageScrollStateChanged(2)
        magic_indicator.onPageSelected(count)
        magic_indicator.onPageScrolled(count, 0F, 0)
        magic_indicator.onPageScrollStateChanged(0)

        // A JSONException thrown while reporting the selection is only printed, so the button
        // colours below still update.
        try {
            loadRight(count)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The selected index gets classItem and every other button warmGrey; with no buttons the
        // range 0..-1 is empty and nothing happens.
        for (i in 0..btnArr.size - 1) {
            if (i == count) {
                btnArr[i].setTextColor(resources.getColor(R.color.classItem))
            } else {
                btnArr[i].setTextColor(resources.getColor(R.color.warmGrey))
            }
        }
    }

    /**
     * Rebuilds the grid: it drops the previous buttons, adds one button per type, then lays them
     * out four to a row with the columns split by line1, line2 and line3.
     */
    private fun setTypeView() {
        for (i in 0..btnArr.size - 1) {
            typeview.removeView(btnArr[i])
        }

        btnArr.clear()

        val set = ConstraintSet()
        var btn: TextView? = null

        for (i in 0..mTitleTypeDataList.size - 1) {
            val para = LayoutParams(
                LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT
            )
            btn = TextView(mContext)
            btn.layoutParams = para
            btn.text = mTitleTypeDataList[i].type
            btn.tag = i
            btn.setMarqueeRepeatLimit(-1)
            btn.setSingleLine(true)
            btn.setGravity(Gravity.CENTER)
            btn.setSelected(true)
            btn.setEllipsize(TextUtils.TruncateAt.MARQUEE)

            // ConstraintSet keys constraints by view id, so each button needs its own generated
            // id.
            btn.id = generateViewId()
            btn.setOnClickListener(typeViewBtnEvt)

            typeview.addView(btn)
            btnArr.add(btn)
        }

        // Placeholder only; at i == 0 it is never read, and from then on it holds the previous
        // button.
        var preBtn = TextView(mContext)

        // Cloning copies the constraints typeview's children already have, so applyTo keeps the
        // line views in place.
        set.clone(typeview)
        for (i in 0..btnArr.size - 1) {
            val oriBtn = btnArr.get(i)
            set.constrainDefaultHeight(oriBtn.id, ConstraintSet.MATCH_CONSTRAINT_WRAP)
            set.constrainDefaultWidth(oriBtn.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
            // For example, i = 4 gives column 0, so button 4 starts a new row 10 dp below button
            // 3; i = 5 gives column 1, so button 5 sits between line1 and line2, top-aligned with
            // button 4.
            when (i % 4) {
                0 -> {
                    set.connect(oriBtn.id, ConstraintSet.START, typeview.id, ConstraintSet.START)
                    set.connect(oriBtn.id, ConstraintSet.END, line1.id, ConstraintSet.START)
                    if (i > 0) {
                        set.connect(
                            oriBtn.id,
                            ConstraintSet.TOP,
                            preBtn.id,
                            ConstraintSet.BOTTOM,
                            dpToPx(10)
                        )
                    } else {
                        set.connect(
                            oriBtn.id,
                            ConstraintSet.TOP,
                            typeview.id,
                            ConstraintSet.TOP,
                            dpToPx(10)
                        )
                    }
                }
                1 -> {
                    set.connect(oriBtn.id, ConstraintSet.START, line1.id, ConstraintSet.END)
                    set.connect(oriBtn.id, ConstraintSet.END, line2.id, ConstraintSet.START)

                    set.connect(oriBtn.id, ConstraintSet.TOP, preBtn.id, ConstraintSet.TOP)
                }
                2 -> {
                    set.connect(oriBtn.id, ConstraintSet.START, line2.id, ConstraintSet.END)
                    set.connect(oriBtn.id, ConstraintSet.END, line3.id, ConstraintSet.START)
                    set.connect(oriBtn.id, ConstraintSet.TOP, preBtn.id, ConstraintSet.TOP)
                }
                3 -> {
                    set.connect(oriBtn.id, ConstraintSet.START, line3.id, ConstraintSet.END)
                    set.connect(oriBtn.id, ConstraintSet.END, typeview.id, ConstraintSet.END)

                    set.connect(oriBtn.id, ConstraintSet.TOP, preBtn.id, ConstraintSet.TOP)
                }
            }
            preBtn = oriBtn;
        }
        // Ties the last button to the bottom of typeview with a 10 dp margin.
        set.connect(preBtn.id, ConstraintSet.BOTTOM, typeview.id, ConstraintSet.BOTTOM, dpToPx(10))
        set.applyTo(typeview)

        // Every rebuild resets the selection to the first type and, when the list is non-empty,
        // reports it through mInterface.
        typeViewSelect(0)
    }

    private fun loadRight(count: Int) {
        // Indexes past the end of the list are ignored, so nothing is reported and select keeps
        // its old value.
        if (mTitleTypeDataList.size > count) {
            select = mTitleTypeDataList[count]
            mInterface.didSelectType(select!!.type)
        }
    }

    /**
     * Reads back the tag that setTypeView stored as the button's index.
     */
    private class TypeViewBtnEvt(view: MessageCenterView) : View.OnClickListener {
        private val parent: MessageCenterView = view

        override fun onClick(v: View?) {
            parent.typeViewSelect(v!!.tag as Int)
        }

    }

    /**
     * Only a message with isRead 0 is changed and reported; tapping a message already read does
     * nothing.
     */
    var mOnItemClickListener: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent, view, position, id ->
            val data = mMessageData[position]

            if (data.isRead == 0) {
                data.isRead = 1
                mMessageData[position] = data
                adapter!!.mData = mMessageData

                adapter!!.notifyDataSetChanged()

                mInterface.didSelectMessageWithId(data.id.toString())
            }
        }

    /**
     * The id is read and reported before the row is removed; returning true consumes the long
     * press.
     */
    var mOnItemLongClickListener: AdapterView.OnItemLongClickListener =
        AdapterView.OnItemLongClickListener { parent, view, position, id ->
            mInterface.didLongSelectMessageWithId(mMessageData[position].id.toString())
            mMessageData.removeAt(position)
            adapter!!.notifyDataSetChanged()
            true
        }

    /**
     * Scales by densityDpi / 160 and rounds; for example 10 dp at 420 dpi gives 10 × 2.625 =
     * 26.25, which rounds to 26 px.
     */
    fun dpToPx(dp: Int): Int {
        return Math.round(
            dp *
                    (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        )
    }
}
