package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Adapter.LinkAdapter;
import me.rai.dscloud.raifuncom.AdapterData.LinkAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of the about links. It requests them (ABOUTLINK) as soon as it is built; each row opens its
 * url when tapped (FuncomHolder.LinkViewHolder). The context must be an Activity, because the
 * reply is shown through runOnUiThread.
 */
public class LinkView extends ConstraintLayout {
    public LinkAdapter adapter;
    private RecyclerView mRecyclerView;
    Context mContext;
    ApiService mApiService;

    public LinkView(Context context) {
        super(context);
        init(context);
    }

    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        View view_contain = inflate(context, R.layout.view_link, this);

        mRecyclerView = view_contain.findViewById(R.id.link_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new LinkAdapter(context);
        mRecyclerView.setAdapter(adapter);

        mApiService = new ApiService(context);
        mApiService.delegate = apiServiceDelegate;
        mApiService.Link();
    }

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject json) throws JSONException {
            switch (json.getString("APIName")) {
                case "ABOUTLINK":
                    // Built off the UI thread and handed to the adapter there, so the list the
                    // adapter draws never changes under it.
                    final ArrayList<LinkAdapterData> dataList = new ArrayList<>();
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        dataList.add(new LinkAdapterData(array.getJSONObject(i)));
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.mDataList = dataList;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String error, APIName api) {
            // A failed request leaves the list as it is, empty on the first load.
        }
    };
}
