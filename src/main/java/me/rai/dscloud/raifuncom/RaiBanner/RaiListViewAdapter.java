/*
 * List adapter that shows each RaiListViewData as one text row and reuses rows through a holder
 * kept in the view's tag. A null list counts as zero rows. It also holds a public select index
 * that RaiListView sets on tap, starting at -1 for none.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.rai.dscloud.raifuncom.R;

public class RaiListViewAdapter extends BaseAdapter {

    List<RaiListViewData> mListData = new ArrayList<>();
    private LayoutInflater myInflater;

    public int select = -1;
    public RaiListViewAdapter(Context context, List<RaiListViewData> data) {
        myInflater = LayoutInflater.from(context);
        mListData = data;
    }

    @Override
    public int getCount() {
        if (mListData == null)
            return 0;

        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index of an equal item, so the same object placed twice in the list
        // gets the id of its first occurrence.
        return mListData.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the layout root's own layout parameters are not applied.
            convertView = myInflater.inflate(R.layout.qa_list_item, null);
            // The holder caches the row's text view so recycled rows skip findViewById.
            viewHolder = new ViewHolder(convertView.findViewById(R.id.select1_text));
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RaiListViewData data = (RaiListViewData)getItem(position);

        //========分行
        String strText = "";
        int count = 0;
        // Builds strText with a line break after every second character but never after the last
        // one. Example: "abcde" becomes "ab\ncd\ne", and "abcd" becomes "ab\ncd".
        for (int index = 0; index < data.getTypeText().length() ; index++)
        {
            count++;
            strText = strText + data.getTypeText().charAt(index);
            if( count == 2  && index < data.getTypeText().length() - 1  )
            {
                strText = strText + "\n";
                count = 0;
            }
        }

        // The row shows only getText, prefixed with one space.
        viewHolder.text.setText(" " + data.getText());

        return convertView;
    }

    private class ViewHolder {
        TextView text;

        public ViewHolder(TextView txt) {

            text = txt;
            // Rows get a 25 sp text size only on devices whose board name is rk30sdk; elsewhere
            // the layout's size stays.
            if( Build.BOARD.equals("rk30sdk") )
                text.setTextSize(25);
        }
    }

}
