/*
 * Shows product search results in a two-column grid and keeps a history of search terms. onCreate
 * reads the "search" extra, loads the stored history into the search bar, records the term and
 * asks ApiService for results. The service's delegate filters the returned items and swaps them
 * into the adapter on the UI thread. Tapping an item opens CommodityViewItemsActivity. The history
 * lives in lastSearches and is stored in RaiUserData as a List.toString() string, both when a new
 * term is added and again in onDestroy.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mancj.materialsearchbar.MaterialSearchBar;

import java.util.ArrayList;
import java.util.List;

import me.rai.dscloud.raifuncom.Adapter.MallViewAdapter;
import me.rai.dscloud.raifuncom.AdapterData.MallViewAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowSearchitemActivity extends AppCompatActivity implements MaterialSearchBar.OnSearchActionListener {

    ApiService mApiService;
    /**
     * RecyclerView 共用
     */
    private RecyclerView mRecyclerView;
    /**
     * 物品顯示貨架
     */
    public MallViewAdapter adapter;
    GridLayoutManager gridLayoutManager;

    SwipeRefreshLayout mRefreshLayout;

    private MaterialSearchBar searchBar;

    /**
     * Trimmed history entries shared by checkText and the search bar's suggestions; new terms are
     * appended here.
     */
    private List<String> lastSearches;

    RaiUserData mUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_searchitem);

        Intent it = getIntent();
        String search = it.getStringExtra("search");

        mApiService = new ApiService(this);
        // The delegate is assigned before the first searchProducts call at the end of onCreate.
        mApiService.delegate = apiServiceDelegate;


        getSupportActionBar().hide();

        mUserData = new RaiUserData(this);

        searchBar = findViewById(R.id.searchBar);

        searchBar.setCardViewElevation(10);
        searchBar.setSpeechMode(false);
        searchBar.setOnSearchActionListener(this);

        // This must run after mUserData is created and before checkText(search), which walks this
        // list.
        lastSearches = loadSearchSuggestionFromDisk();
        searchBar.setLastSuggestions(lastSearches);

        searchBar.setText(search);
        searchBar.setPlaceHolder(search);




        mRecyclerView = findViewById(R.id.rv_list);
        gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        ArrayList<MallViewAdapterData> list = new ArrayList<>();

        adapter = new MallViewAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // With no header rows, a clicked position is also the index into mDataList.
        adapter.mHeaderCount = 0;
        adapter.setOnItemClickListener(itemListClick);
        // The delegate later clears and refills this same list rather than replacing it.
        adapter.mDataList = list;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and bottom views take both columns, while each product takes one, so
                // products sit two to a row.
                return (adapter.isHeaderView(position) || (adapter.isBottomView(position)))
                        ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh only stops the spinner; it does not reload the results.
                mRefreshLayout.setRefreshing(false);
            }
        });



        checkText(search);
        mApiService.searchProducts(search);
    }

    AdapterView.OnItemClickListener itemListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Stops repeated fast taps from opening the same item more than once.
            if (RaiUtils.isFastDoubleClick()) {
                // 禁止多次连续点击
                return;
            }
            // Subtracts the header count to map the position to a data index; with mHeaderCount at
            // 0, position 3 reads mDataList.get(3).
            MallViewAdapterData data = adapter.mDataList.get(i-adapter.mHeaderCount);
            openItem(data);
        }
    };

    private void openItem(MallViewAdapterData data) {

        // Starts the detail screen on the UI thread, passing the item's serialized object under
        // "obj".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(ShowSearchitemActivity.this, CommodityViewItemsActivity.class);
                it.putExtra("obj", data.getObjStr());
                startActivity(it);
            }
        });
    }


    private List<String> loadSearchSuggestionFromDisk() {
        List<String> test = new ArrayList<>();
        String str = mUserData.getSearchHistory();
        // The length check skips "[]" (length 2) and an empty stored value, so both give an empty
        // list; "[shoes, bag]" becomes "shoes, bag" and then ["shoes", "bag"].
        if (str.length() > 2) {
            // stored as List.toString(): strip the surrounding brackets
            str = str.substring(1, str.length() - 1);
            if (!str.equals("")) {
                String[] ss = str.split(",");
                for (int i = 0; i < ss.length; i++)
                    test.add(ss[i].trim());
            }
        }
        return test;
    }

    private void saveSearchSuggestionToDisk(List list) {
        // Writes the List.toString() form that loadSearchSuggestionFromDisk parses back.
        String str = list.toString();
        mUserData.setSearchHistory(str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the search bar's own suggestion list, which overwrites whatever checkText last
        // stored.
        saveSearchSuggestionToDisk(searchBar.getLastSuggestions());
    }


    @Override
    public void onSearchConfirmed(CharSequence text) {
        // Records the term before searching and shows it as the placeholder once the bar closes.
        checkText(text);
        mApiService.searchProducts(text.toString());
        searchBar.setPlaceHolder(text.toString());
    }

    /**
     * Compares trimmed text against each trimmed entry but stores the untrimmed text; with a
     * history of ["bag"], " bag " is treated as a duplicate and nothing is saved.
     */
    private void checkText(CharSequence text) {
        String txt = text.toString().trim();
        boolean sign = true;
        for (int i = 0; i < lastSearches.size(); i++) {
            if (txt.equals(lastSearches.get(i).toString().trim()))
                sign = false;
        }
        if (sign) {
            lastSearches.add(text.toString());
            saveSearchSuggestionToDisk(lastSearches);
        }
    }

    @Override
    public void onButtonClicked(int buttonCode) {
        // Code 2 closes the screen. Code 3 first closes an open search field and only finishes
        // when the field is already closed. Code 5 searches again with the bar's current text.
        switch (buttonCode) {
            case 2:
                finish();
                break;
            case 3:
                if (searchBar.isSearchEnabled()) {
                    searchBar.disableSearch();
                } else {
                    finish();
                }
                break;
            case 5:
                // Unlike onSearchConfirmed, this path does not add the term to the history.
                mApiService.searchProducts(searchBar.getText());
                searchBar.setPlaceHolder(searchBar.getText());
                searchBar.disableSearch();
        }
    }

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(org.json.JSONObject data) throws JSONException {
            // Results are routed by the "APIName" field; only SEARCHPRODUCTS is handled, and other
            // names are ignored.
            String name = data.getString("APIName");
            switch (name) {
                case "SEARCHPRODUCTS":
                    ArrayList<MallViewAdapterData> list = new ArrayList<>();
                    // Results are collected into a fresh list and copied into the adapter's list
                    // on the UI thread, so they replace the previous search rather than appending.
                    JSONArray jsArry = data.getJSONArray("data");
                    for (int i = 0; i < jsArry.length(); i++) {
                        // Only items that RaiFuncomJsonParse.isShow accepts reach the grid.
                        if (RaiFuncomJsonParse.isShow(jsArry.getJSONObject(i))) {
                            JSONObject jsOb = jsArry.getJSONObject(i);
                            list.add(new MallViewAdapterData(jsOb));
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.mDataList.clear();
                            adapter.mDataList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;

            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String data, ServiceDelegate.APIName APIName) {
            // There are no failure cases, so a failed request leaves the current results on
            // screen.
            switch (APIName) {

            }
        }
    };

    @Override
    public void onSearchStateChanged(boolean enabled) {
    }
}
