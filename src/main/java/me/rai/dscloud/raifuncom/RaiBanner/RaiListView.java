/*
 * Compound view that inflates a layout containing a ListView and drives it with a
 * RaiListViewAdapter. A tap stores its position as the adapter's selection, refreshes the list and
 * passes the position and its data to the optional delegate. setAdapter must be called before any
 * tap, because the click handler reads the adapter field.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.List;

import me.rai.dscloud.raifuncom.R;

public class RaiListView extends FrameLayout {

    private RaiListViewAdapter mAdapter;
    ListView mListView;
    public RaiListViewInterface delegate;

    public RaiListView(Context context) {
        super(context);
        init();
    }

      //如果要用在XML上,需要填充layout
    public RaiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RaiListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.rai_list_view, this);

        mListView = findViewById(R.id.dataListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                mAdapter.select = pos;
                mAdapter.notifyDataSetChanged();
                // Without a delegate only the callback is skipped; the selection is still stored
                // and the list refreshed.
                if( delegate != null )
                    delegate.RaiListViewInterfaceItemClickListener(pos, mAdapter.mListData.get(pos));

            }
        });
    }

    /**
     * Each call builds a new adapter, so any earlier select value is dropped and the list starts
     * with no selection (-1).
     */
    public void setAdapter(Context context, List<RaiListViewData> data ) {
        mAdapter = new RaiListViewAdapter(context, data);

        mListView.setAdapter(mAdapter);
    }

}
