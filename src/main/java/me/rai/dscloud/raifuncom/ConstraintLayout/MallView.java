/*
 * Shows a product mall screen: top-level categories appear both as a scrolling tab strip and as a
 * toggleable four-column grid of text buttons, the chosen category's visible children appear as a
 * second tab strip, and the chosen child's products fill a two-column RecyclerView. Data comes in
 * through one ApiService whose delegate switches on the response's "APIName". The category branch
 * rebuilds mTitleDataList from objlist and lays out the grid, which selects index 0; selecting a
 * top category fills mSubTitleDataList and requests products for one of its entries; product
 * responses replace the adapter's list on the UI thread. mProductsCategoriesid and
 * productCategoriesPage are the request parameters shared by pull-to-refresh, tab clicks and the
 * scroll-end loader. The view needs an Activity context, because every UI update is posted through
 * Activity.runOnUiThread.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Activity.RaiView;
import me.rai.dscloud.raifuncom.Adapter.MallViewAdapter;
import me.rai.dscloud.raifuncom.AdapterData.ClassificationAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.LeftClassificationAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.MallViewAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallView extends RaiView {
    Context mContext;
    MagicIndicator magicIndicator;
    MagicIndicator submagicIndicator;
    CommonNavigator subcommonNavigator;
    CommonNavigator commonNavigator;
    ApiService mApiService;
    public MallViewAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Visible top-level (layer 0) categories in response order; index i matches top tab i, grid
     * button i and the tag on that button.
     */
    ArrayList<LeftClassificationAdapterData> mTitleDataList = new ArrayList<>();
    /**
     * Child tabs of the selected top category; when a category is selected, entry 0 is a
     * placeholder built from the parent id and real layer-1 children start at index 1.
     */
    ArrayList<ClassificationAdapterData> mSubTitleDataList = new ArrayList<>();
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Grid buttons made by setTypeView, in mTitleDataList order; kept so the next rebuild can
     * remove them and typeViewSelect can recolor them.
     */
    ArrayList<TextView> btnArr = new ArrayList<>();
    ConstraintLayout showTypeView;
    ConstraintLayout typeview;
    Button showBtn;
    Guideline line1;
    Guideline line2;
    Guideline line3;
    /**
     * Raw category array from the last category response; loadRight scans it again for children,
     * so it must be set before any selection.
     */
    JSONArray objlist;
    LeftClassificationAdapterData select;
    GridLayoutManager gridLayoutManager;
    /**
     * Category id sent with every product request; set by loadRight and by child tab clicks.
     */
    int mProductsCategoriesid = 0;
    int productCategoriesPage = 500;
    /**
     * Gate for the scroll-end loader: the loader fires only while this is true and clears it
     * before requesting, so one idle event issues at most one request.
     */
    boolean shouldLoadMoreData = false;

    public MallView(Context context) {
        super(context);
        init(context);
    }

    public MallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        mApiService = new ApiService(mContext);
        // The delegate is attached before callAPI so the category response reaches
        // apiServiceDelegate.
        mApiService.delegate = apiServiceDelegate;
        inflate(context, R.layout.mall_view, this);

        showTypeView = findViewById(R.id.showTypeView);
        showBtn = findViewById(R.id.showBtn);
        typeview = findViewById(R.id.typeview);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        magicIndicator = findViewById(R.id.magic_indicator);
        submagicIndicator = findViewById(R.id.sub_magic_indicator);
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh re-requests products for the current category id rather than reloading
                // the category list; the spinner is stopped right after the request is issued, not
                // when the delegate reports data.
                mApiService.getProductsCategories(mProductsCategoriesid+"",productCategoriesPage+"");
                mRefreshLayout.setRefreshing(false);
            }
        });

        showBtn.setOnClickListener(showBtnEvt);

        commonNavigator = new CommonNavigator(context);
        subcommonNavigator = new CommonNavigator(context);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);

        subcommonNavigator.setRightPadding(10);
        subcommonNavigator.setLeftPadding(20);
        // Both strips read the live lists by reference, so later clear and add calls show up after
        // notifyDataSetChanged without new adapters.
        initMagicIndicator(magicIndicator,mTitleDataList,commonNavigator);
        initMagicIndicator(submagicIndicator,mSubTitleDataList,subcommonNavigator);

        callAPI();

        //@region RecyclerView Start

        mRecyclerView = findViewById(R.id.rv_list);
        gridLayoutManager = new GridLayoutManager(context, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        ArrayList<MallViewAdapterData> testArr = new ArrayList<>();
        adapter = new MallViewAdapter(mContext);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(scrollListener);
        adapter.setOnItemClickListener(itemListClick);
        // An empty list is installed so the delegate's clear and addAll calls have a list to work
        // on.
        adapter.mDataList = testArr;
        //@region RecyclerView End
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and bottom rows span both columns; product cards take one column each, so
                // products sit two per row.
                return adapter.isHeaderView(position) || adapter.isBottomView(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Starts with page size 500 and the scroll loader disabled.
        resetSearchCondition();
    }

    void callAPI(){
        mApiService.getProductCategories();
    }
    //@region OnClick Event Start

    View.OnClickListener typeViewBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the button's index in mTitleDataList, set in setTypeView.
            int pos = (int)view.getTag();
            typeViewSelect(pos);
        }
    };

    /**
     * Selects top category pos everywhere: moves the tab indicator, rebuilds the child list and
     * starts its product request through loadRight, then colors grid button pos with classItem and
     * the rest grey. No ViewPager drives the indicator, so the calls below feed it the scroll
     * events a pager would send, with offset 0 landing exactly on pos.
     */
    private void typeViewSelect(int pos){
        // settling, then idle
        magicIndicator.onPageScrollStateChanged(2);
        magicIndicator.onPageSelected(pos);
        magicIndicator.onPageScrolled(pos,0,0);
        magicIndicator.onPageScrollStateChanged(0);

        // Cleared here rather than in loadRight, so loadRight appends to an empty list; if pos is
        // out of range the list stays empty.
        mSubTitleDataList.clear();

        // A malformed category entry stops loadRight partway; the error is only printed, and the
        // button colors below are still updated.
        try {
            loadRight(pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for(int i=0;i<btnArr.size();i++){
            TextView b = btnArr.get(i);
            if(i == pos){
                b.setTextColor(getResources().getColor(R.color.classItem));
            }else{
                b.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * reset search result reply data
     */
    private void resetSearchCondition() {
        productCategoriesPage = 500;
        shouldLoadMoreData = false;
    }

    View.OnClickListener showBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the grid panel; the button's drawable switches between close_1 and open to
            // match.
            if(showTypeView.getVisibility() == View.GONE){
                showTypeView.setVisibility(View.VISIBLE);
                showBtn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.close_1));
            }else{
                showTypeView.setVisibility(View.GONE);
                showBtn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.open));
            }
        }
    };

    AdapterView.OnItemClickListener itemListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Repeated taps within RaiUtils' double-click window are dropped so the detail screen
            // opens once.
            if (RaiUtils.isFastDoubleClick()) {
                return;
            }
            // The click position counts header rows, so mHeaderCount is subtracted; with one
            // header, position 3 reads mDataList index 2.
            MallViewAdapterData data = adapter.mDataList.get(position - adapter.mHeaderCount);
            openItem(data);
        }
    };

    // 當向上滑動時，載入更多資料
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Direction of the latest scroll step: true when dy > 0, meaning the list moved toward its
        // end.
        boolean isUpScroll = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast works for the GridLayoutManager set in init, since it extends
            // LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                int totalItemCount = layoutManager.getItemCount();
                // Loads more only when scrolling has stopped, the very last item is fully visible,
                // the last step was toward the end and the gate is open. Example: with 20 items,
                // position 19 must be completely on screen.
                if (layoutManager.findLastCompletelyVisibleItemPosition()==(totalItemCount-1) && isUpScroll && shouldLoadMoreData ){

                    shouldLoadMoreData = false;
                    mApiService.getProductsCategories(mProductsCategoriesid+"",productCategoriesPage+"");

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(dy > 0){
                isUpScroll = true;
            }else {
                isUpScroll = false;
            }
        }
    };

    //@endregion

    ServiceDelegate apiServiceDelegate = new ServiceDelegate () {
        @Override
        public void ServiceDelegateSendData(JSONObject jObject) throws JSONException {
            JSONArray datalist;
            // Unknown API names match no case and are ignored; a missing "APIName" key throws
            // JSONException to the caller.
            switch (jObject.getString("APIName")) {
                case "PRODUCTSCATEGORIES": {
                    // Kept whole, including hidden and child entries, because loadRight filters it
                    // again later.
                    objlist = jObject.getJSONArray("data");

                    mTitleDataList.clear();
                    for (int i = 0; i < objlist.length(); i++) {
                        JSONObject data = objlist.getJSONObject(i);
                        // Only visible top-level entries become tabs; getInt throws if a key is
                        // missing, leaving mTitleDataList partly filled and skipping the UI
                        // refresh below.
                        if (data.getInt("visibility") == 1 &&
                            data.getInt("layer") == 0) {

                            mTitleDataList.add(new LeftClassificationAdapterData(data.getString("name"),1,R.drawable.item_text_underline_select,Color.parseColor("#ffffff"),R.drawable.unselect_item_text_underline_select,Color.parseColor("#000000"),data.getInt("id"),data.getInt("layer"),data.getInt("parent_id"),data.getInt("sort"), data.getInt("is_lock")));
                        }
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Refreshes the tab strip and rebuilds the grid on the UI thread;
                            // setTypeView ends by selecting category 0, which sends the first
                            // product request.
                            commonNavigator.notifyDataSetChanged();
                            setTypeView();
                        }
                    });
                }
                    break;
                case "PRODUCTSCATEGORIESITEM": {
                    // Filtered into a fresh list first so the adapter's list is only swapped on
                    // the UI thread.
                    final ArrayList<MallViewAdapterData> testArr = new ArrayList<>();
                    datalist = jObject.getJSONArray("data");
                    for (int i = 0; i < datalist.length(); i++) {
                        JSONObject data = datalist.getJSONObject(i);
                        // An item is kept only when RaiFuncomJsonParse accepts both checks.
                        if (RaiFuncomJsonParse.isShow(data)
                            && RaiFuncomJsonParse.getIsShowOnTime(data)) {
                            MallViewAdapterData adapterData = new MallViewAdapterData(data);
                            testArr.add(adapterData);
                        }
                    }

                    // Sorts by the category's "sort" value as strings, so order is lexicographic:
                    // "10" comes before "9" because '1' < '9'. A value that cannot be read stays
                    // "0", and Collections.sort is stable, so ties keep response order.
                    Collections.sort(testArr, new Comparator<MallViewAdapterData>(){
                        @Override
                        public int compare(MallViewAdapterData mallViewAdapterData, MallViewAdapterData t1) {
                            JSONObject json = mallViewAdapterData.getCategory();
                            JSONObject jsonObject = t1.getCategory();

                            String sort = "0";
                            String sort2 = "0";
                            try {
                                sort = json.getString("sort");
                                sort2 = jsonObject.getString("sort");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return sort.compareTo(sort2);
                        }
                    });

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clear, fill and notify run together on the UI thread, replacing the
                            // whole list rather than appending.
                            adapter.mDataList.clear();
                            adapter.mDataList.addAll(testArr);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                    break;
                case "PRODUCTS": {
                    // Same filtering as the branch above but without sorting, so response order is
                    // kept.
                    final ArrayList<MallViewAdapterData> testArr = new ArrayList<>();
                    datalist = jObject.getJSONArray("data");
                    for (int i = 0; i < datalist.length(); i++) {
                        JSONObject data = datalist.getJSONObject(i);
                        if (RaiFuncomJsonParse.isShow(data)
                            && RaiFuncomJsonParse.getIsShowOnTime(data)) {
                            MallViewAdapterData adapterData = new MallViewAdapterData(data);
                            testArr.add(adapterData);
                        }
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.mDataList.clear();
                            adapter.mDataList.addAll(testArr);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            }
        }
        @Override
        public void ServiceDelegateSendDataFail (String fail_event, ServiceDelegate.APIName apiName){
            // No failure case takes any action; the views keep their current contents.
            switch (apiName) {
                case PRODUCTSCATEGORIES:
                    break;
            }
        }
    };
    /**
     * build the category button grid, four buttons per row
     */
    private void setTypeView(){
        // Old buttons leave typeview before the list is cleared, so repeated category responses do
        // not stack grids.
        for(int i=0;i<btnArr.size();i++){
            TextView b = btnArr.get(i);
            typeview.removeView(b);
        }

        btnArr.clear();
        TextView lastBtn = null;
        ConstraintSet set = new ConstraintSet();
        for(int i=0;i<mTitleDataList.size();i++){
            // Size 0 by 0 means both dimensions come from the constraints set later.
            ConstraintLayout.LayoutParams btnlp = new ConstraintLayout.LayoutParams(0,0);
            TextView b = new TextView(mContext);
            b.setLayoutParams(btnlp);
            b.setText(mTitleDataList.get(i).title);
            // The tag is the index in mTitleDataList that typeViewBtnEvt passes to typeViewSelect.
            b.setTag(i);
            b.setMarqueeRepeatLimit(-1);
            b.setSingleLine(true);
            b.setGravity(Gravity.CENTER);
            // The selected state lets the marquee scroll long titles, and a repeat limit of -1
            // repeats it indefinitely.
            b.setSelected(true);
            b.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // Generated ids let the ConstraintSet address each new view.
            b.setId(View.generateViewId());
            b.setOnClickListener(typeViewBtnEvt);
            typeview.addView(b);
            btnArr.add(b);
        }
        // Placeholder so lastBtn is non-null; inside the loop it is only read for i > 0, after the
        // first button has replaced it.
        lastBtn = new TextView(mContext);
        // Cloned after all buttons are added so the set includes them; guidelines line1 to line3
        // split the width into four columns.
        set.clone(typeview);
        for (int i = 0; i < btnArr.size(); i++) {
            TextView btn = btnArr.get(i);
            set.constrainDefaultHeight(btn.getId(), ConstraintSet.MATCH_CONSTRAINT_WRAP);
            set.constrainDefaultWidth(btn.getId(), 0);
            // Column is i % 4. Column 0 starts a new row 10 dp below the previous button, the last
            // one of the prior row; columns 1 to 3 align their top with the button before.
            // Example: with six categories, button 4 sits 10 dp under button 3 and button 5 shares
            // button 4's top.
            switch (i % 4) {
                case 0:
                    set.connect(btn.getId(), ConstraintSet.START, typeview.getId(), ConstraintSet.START);
                    set.connect(btn.getId(), ConstraintSet.END, line1.getId(), ConstraintSet.START);
                    if(i > 0) {
                        set.connect(btn.getId(), ConstraintSet.TOP, lastBtn.getId(), ConstraintSet.BOTTOM, dpToPx(10));
                    }else{
                        set.connect(btn.getId(), ConstraintSet.TOP, typeview.getId(), ConstraintSet.TOP, dpToPx(10));
                    }
                    break;
                case 1: {
                    set.connect(btn.getId(), ConstraintSet.START, line1.getId(), ConstraintSet.END);
                    set.connect(btn.getId(), ConstraintSet.END, line2.getId(), ConstraintSet.START);
                    set.connect(btn.getId(), ConstraintSet.TOP, lastBtn.getId(), ConstraintSet.TOP);
                }
                break;
                case 2: {
                    set.connect(btn.getId(), ConstraintSet.START, line2.getId(), ConstraintSet.END);
                    set.connect(btn.getId(), ConstraintSet.END, line3.getId(), ConstraintSet.START);
                    set.connect(btn.getId(), ConstraintSet.TOP, lastBtn.getId(), ConstraintSet.TOP);
                }
                break;
                case 3: {
                    set.connect(btn.getId(), ConstraintSet.START, line3.getId(), ConstraintSet.END);
                    set.connect(btn.getId(), ConstraintSet.END, typeview.getId(), ConstraintSet.END);
                    set.connect(btn.getId(), ConstraintSet.TOP, lastBtn.getId(), ConstraintSet.TOP);
                }
                break;
            }

            lastBtn = btn;
        }

        // Pins the final button to the bottom of typeview with a 10 dp margin so the panel's
        // height wraps all rows.
        set.connect(lastBtn.getId(), ConstraintSet.BOTTOM, typeview.getId(), ConstraintSet.BOTTOM,dpToPx(10));
        set.applyTo(typeview);

        // Selecting index 0 after each rebuild also fetches that category's products.
        typeViewSelect(0);
    }

    /**
     * Uses the logical density dpi. At a densityDpi of 320, 10 dp becomes 20 px.
     */
    public int dpToPx(int i) {
        float densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        // DENSITY_DEFAULT is 160 and Math.round rounds to nearest: at 240 dpi, 10 dp becomes 15
        // px.
        return Math.round(i * (densityDpi/DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * set up the navigator adapter of the given indicator for the given title list
     */
    private void initMagicIndicator(final MagicIndicator setmagicIndicator, final ArrayList list, CommonNavigator navigator) {

        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Count follows the live list, so notifyDataSetChanged on the navigator picks up
                // new entries.
                return list == null ? 0 : list.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // The list is told apart by reference, not content: mTitleDataList entries are
                // LeftClassificationAdapterData, any other list is cast to
                // ClassificationAdapterData.
                if(list == mTitleDataList){
                    colorTransitionPagerTitleView.setPadding(50, 0, 50, 0);
                    colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    colorTransitionPagerTitleView.setSelectedColor(mContext.getResources().getColor(R.color.classItem));
                    colorTransitionPagerTitleView.setText(((LeftClassificationAdapterData) list.get(index)).title);
                }else {
                    colorTransitionPagerTitleView.setPadding(50, 0, 50, 0);
                    colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#ffffff"));
                    colorTransitionPagerTitleView.setText(((ClassificationAdapterData) list.get(index)).title);
                }
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The product grid is emptied at once so old products don't show
                                // while the new request runs.
                                adapter.mDataList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // settling, then idle
                        setmagicIndicator.onPageScrollStateChanged(2);
                        setmagicIndicator.onPageSelected(index);
                        setmagicIndicator.onPageScrolled(index, 0, 0);
                        setmagicIndicator.onPageScrollStateChanged(0);
                        // Top tabs go through typeViewSelect, which rebuilds children and requests
                        // products; child tabs only switch mProductsCategoriesid and request that
                        // category, so tapping child tab 0 uses the placeholder entry's id.
                        if (setmagicIndicator == magicIndicator) {
                            typeViewSelect(index);
                        } else {
                            mProductsCategoriesid = mSubTitleDataList.get(index).id;
                            mApiService.getProductsCategories(mProductsCategoriesid+"",productCategoriesPage+"");
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The top strip gets an underline sized to its title; the child strip gets a
                // filled background behind the selected title.
                if (setmagicIndicator == magicIndicator) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setLineHeight(4.0f);
                    indicator.setLineWidth(5.0f);
                    indicator.setColors(mContext.getResources().getColor(R.color.classItem));
                    indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                    return indicator;
                } else {
                    WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                    indicator.setFillColor(mContext.getResources().getColor(R.color.classItem));
                    indicator.setHorizontalPadding(50);
                    return indicator;
                }
            }
        });
        setmagicIndicator.setNavigator(navigator);
    }

    /**
     * Opens CommodityViewItemsActivity with the item's getObjStr text under the "obj" extra,
     * posted to the UI thread through the Activity.
     */
    private void openItem(final MallViewAdapterData data) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(mContext, CommodityViewItemsActivity.class);
                i.putExtra("obj", data.getObjStr());
                mContext.startActivity(i);
            }
        });
    }

    /**
     * load right ArrayList<ClassificationAdapterData> mSubTitleDataList
     */
    private void loadRight(int pos) throws JSONException {
       // An out-of-range pos, such as 0 with no categories, leaves mSubTitleDataList empty and
       // sends no request.
       if (mTitleDataList.size() > pos){
           select = mTitleDataList.get(pos);
           // The first entry is built from the parent's id and becomes tab 0 of the child strip.
           mSubTitleDataList.add(new ClassificationAdapterData(select.id));
           for (int i = 0; i < objlist.length(); i++) {
               JSONObject data = objlist.getJSONObject(i);
               // Children are visible layer-1 entries whose parent_id matches the selected
               // category, in objlist order.
               if (data.getInt("visibility") == 1 &&
                   data.getInt("layer") == 1 &&
                   data.getInt("parent_id") == select.id) {

                   mSubTitleDataList.add(new ClassificationAdapterData(data.getString("name"),
                           1, R.drawable.item_text, getResources().getColor(R.color.classItem),data.getInt("id"),data.getInt("layer"),data.getInt("parent_id"),data.getInt("sort"), data.getInt("is_lock")));
               }
           }

           // With at least one real child, index 1 (the first child) is requested and highlighted;
           // otherwise the placeholder at index 0 is used. Example: a parent with three children
           // gives four entries and selects index 1.
           if(mSubTitleDataList.size() > 1){
               // set the right defult select index.
               //default 0 is Category Type.
               resetSearchCondition();
               mProductsCategoriesid = mSubTitleDataList.get(1).id;
               mApiService.getProductsCategories(mProductsCategoriesid+"",productCategoriesPage+"");

               ((Activity) mContext).runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       subcommonNavigator.onPageSelected(1);
                       subcommonNavigator.notifyDataSetChanged();
                   }
               });
           }else{
               if(mSubTitleDataList.size() > 0){
                   resetSearchCondition();
                   mProductsCategoriesid = mSubTitleDataList.get(0).id;
                   mApiService.getProductsCategories(mProductsCategoriesid+"",productCategoriesPage+"");
               }

               ((Activity) mContext).runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       subcommonNavigator.onPageSelected(0);
                       subcommonNavigator.notifyDataSetChanged();
                   }
               });
           }
       }
    }

}
