/*
 * Supplies a fixed catalogue of stores, grouped under region keys, each with a name, address and
 * code, and turns it into lookups and a tappable ConstraintLayout list. The constructor parses the
 * embedded JSON once into jsonItemData, which the other methods only read. The two lookups scan
 * every group for a matching code, and getAllName flattens all stores into labels. Both initCL
 * overloads rebuild a layout from scratch: they add TextViews first, then clone the layout into a
 * ConstraintSet, chain each view under the one before, and apply the set. Each store view carries
 * its code as its tag, so a click handler can read which store was picked.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CabinetView {
    /**
     * Maps each region key to a JSONArray of store objects; it is assigned only in the
     * constructor.
     */
    JSONObject jsonItemData;
    public CabinetView(){
        // Every store entry carries the three string fields name, address and code that the
        // methods below read with getString.
        String strJson = "{\"南投縣\":[{\"name\":\"水里店\",\"address\":\"範例路1號\",\"code\":\"FC0101759\"},{\"name\":\"竹山店\",\"address\":\"範例路2號\",\"code\":\"FC0101758\"},{\"name\":\"草屯店\",\"address\":\"範例路3號\",\"code\":\"FC0101682\"}],\"彰化縣\":[{\"name\":\"二林店\",\"address\":\"範例路4號\",\"code\":\"FC0101763\"},{\"name\":\"和美店\",\"address\":\"範例路5號\",\"code\":\"FC0101760\"},{\"name\":\"鹿港店\",\"address\":\"範例路6號\",\"code\":\"FC0101761\"},{\"name\":\"溪湖店\",\"address\":\"範例路7號\",\"code\":\"FC0101762\"},{\"name\":\"金馬店\",\"address\":\"範例路8號\",\"code\":\"FC0101683\"}],\"台中市\":[{\"name\":\"大里店\",\"address\":\"範例路9號\",\"code\":\"FC0101755\"},{\"name\":\"后里店\",\"address\":\"範例路10號\",\"code\":\"FC0101749\"},{\"name\":\"青海店\",\"address\":\"範例路11號\",\"code\":\"FC0101752\"},{\"name\":\"南屯店\",\"address\":\"範例路12號\",\"code\":\"FC0101754\"},{\"name\":\"福星店\",\"address\":\"範例路13號\",\"code\":\"FC0101753\"},{\"name\":\"敦化店\",\"address\":\"範例路14號\",\"code\":\"FC0101751\"},{\"name\":\"潭子店\",\"address\":\"範例路15號\",\"code\":\"FC0101750\"},{\"name\":\"霧峰店\",\"address\":\"範例路16號\",\"code\":\"FC0101756\"},{\"name\":\"三民店\",\"address\":\"範例路17號\",\"code\":\"FC0101607\"},{\"name\":\"大慶店\",\"address\":\"範例路18號\",\"code\":\"FC0101564\"},{\"name\":\"中科店\",\"address\":\"範例路19號\",\"code\":\"FC0101678\"},{\"name\":\"天津店\",\"address\":\"範例路20號\",\"code\":\"FC0101608\"},{\"name\":\"成功店\",\"address\":\"範例路21號\",\"code\":\"FC0101680\"},{\"name\":\"高鐵店\",\"address\":\"範例路22號\",\"code\":\"FC0101679\"},{\"name\":\"清水店\",\"address\":\"範例路23號\",\"code\":\"FC0101686\"},{\"name\":\"東山店\",\"address\":\"範例路24號\",\"code\":\"FC0101609\"}]}";
        try {
            jsonItemData = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the first store whose code equals the argument exactly, searching groups
     * in the object's key iteration order; an unknown or null code gives the empty string.
     */
    public String getNameByCode(String code){
        Iterator<String> jsonTop = jsonItemData.keys();
        while(jsonTop.hasNext()){
            String key = jsonTop.next();
            try {
                JSONArray stores = jsonItemData.getJSONArray(key);
                for(int i = 0 ;i < stores.length();i++){
                    JSONObject item = stores.getJSONObject(i);
                    if(item.getString("code").equals(code))
                        return item.getString("name");
                }
            } catch (JSONException e) {
                // A malformed group is printed and skipped, and the search carries on with the
                // next key.
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Uses the same scan as getNameByCode but returns the address; duplicate codes resolve to the
     * first match, and no match gives the empty string.
     */
    public String getAddressByCode(String code){
        Iterator<String> jsonTop = jsonItemData.keys();
        while(jsonTop.hasNext()){
            String key = jsonTop.next();
            try {
                JSONArray stores = jsonItemData.getJSONArray(key);
                for(int i = 0 ;i < stores.length();i++){
                    JSONObject item = stores.getJSONObject(i);
                    if(item.getString("code").equals(code))
                        return item.getString("address");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds one label per store, with name and code joined by a hyphen, so the entry coded
     * FC0101759 becomes its name followed by "-FC0101759"; groups come in key iteration order and
     * stores in array order.
     */
    public ArrayList<String> getAllName(){
        ArrayList<String> ary = new ArrayList<>();
        Iterator<String> jsonTop = jsonItemData.keys();
        while(jsonTop.hasNext()){
            String key = jsonTop.next();
            try {
                JSONArray stores = jsonItemData.getJSONArray(key);
                for(int i = 0 ;i < stores.length();i++){
                    JSONObject item = stores.getJSONObject(i);
                    ary.add(item.getString("name") + "-" + item.getString("code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ary;
    }



    /**
     * Clears viewgroup and fills it with one vertical column: a title, then for each region a
     * shaded header followed by its stores. onClick is set on store views only, and a store whose
     * code equals nowSelect is highlighted; a null nowSelect highlights nothing.
     */
    public void initCL(ConstraintLayout viewgroup, Context mContext, View.OnClickListener onClick,String nowSelect){
        viewgroup.removeAllViews();
        Iterator<String> jsonTop = jsonItemData.keys();
        int lastData = 0;
        int textsize = 18;
        TextView title = new TextView(mContext);
        title.setTextSize(textsize);
        title.setGravity(Gravity.CENTER);
        title.setText("請選擇店別");
        // Every view needs an id before the ConstraintSet is built, because constraints are
        // addressed by id.
        title.setId(View.generateViewId());
        viewgroup.addView(title);
        ArrayList<TextView> registerView = new ArrayList<>();
        while(jsonTop.hasNext()){
            String key = jsonTop.next();
            // Zero width and height mean match-constraint; the ConstraintSet below turns that into
            // full width between the parent edges and a height that wraps the text.
            ConstraintLayout.LayoutParams headerParam = new ConstraintLayout.LayoutParams(0,0);
            TextView header = new TextView(mContext);
            header.setLayoutParams(headerParam);
            header.setTextSize(textsize - 4);
            header.setText(key);
            header.setGravity(Gravity.LEFT);
            // This tag marks the view as a header, and the layout loop checks it to leave the view
            // unclickable and unhighlighted.
            header.setTag("標題");
            header.setBackgroundColor(Color.parseColor("#d1d0d1"));
            header.setId(View.generateViewId());
            viewgroup.addView(header);
            registerView.add(header);

            try {
                JSONArray stores = jsonItemData.getJSONArray(key);
                for(int i = 0 ;i < stores.length();i++){
                    JSONObject item = stores.getJSONObject(i);
                    // Each store shows two lines, name then address, followed by a trailing
                    // newline.
                    String tmpdata = item.getString("name") + "\n"
                             + item.getString("address") + "\n";
                    ConstraintLayout.LayoutParams tmpparam = new ConstraintLayout.LayoutParams(0,0);
                    TextView tmpitem = new TextView(mContext);
                    tmpitem.setLayoutParams(tmpparam);
                    // The code tag is what nowSelect is compared against, and a click listener can
                    // read it back from the clicked view.
                    tmpitem.setTag(item.getString("code"));
                    // Header and store text is 14, four less than the 18 used for the title.
                    tmpitem.setTextSize(textsize - 4);
                    tmpitem.setText(tmpdata);
                    tmpitem.setGravity(Gravity.CENTER);
                    tmpitem.setId(View.generateViewId());
                    viewgroup.addView(tmpitem);
                    registerView.add(tmpitem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ConstraintSet cs = new ConstraintSet();
        // Cloning must follow every addView so that the set holds entries for all the children
        // just added.
        cs.clone(viewgroup);
        cs.constrainDefaultHeight(title.getId(), ConstraintSet.MATCH_CONSTRAINT_WRAP);
        cs.constrainDefaultWidth(title.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
        cs.connect(title.getId(), ConstraintSet.START, viewgroup.getId(), ConstraintSet.START);
        cs.connect(title.getId(), ConstraintSet.END, viewgroup.getId(), ConstraintSet.END);
        cs.connect(title.getId(),ConstraintSet.TOP, viewgroup.getId(), ConstraintSet.TOP);
        // lastData tracks the id of the view placed last, so that each next view's top hangs from
        // its bottom.
        lastData = title.getId();

        // stack every view below the previous one
        for(int i = 0 ;i < registerView.size();i++){
            TextView v = registerView.get(i);
            // Headers and stores share registerView in insertion order, so this tag test is the
            // only thing that separates them.
            if(!v.getTag().equals("標題")) {
                v.setOnClickListener(onClick);
                // Calling toString on the tag works here because store tags are the Strings set
                // above.
                if(v.getTag().toString().equals(nowSelect))
                    v.setBackgroundColor(Color.parseColor("#f8e71c"));
            }
            cs.constrainDefaultHeight(v.getId(), ConstraintSet.MATCH_CONSTRAINT_WRAP);
            cs.constrainDefaultWidth(v.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
            cs.connect(v.getId(), ConstraintSet.START, viewgroup.getId(), ConstraintSet.START);
            cs.connect(v.getId(), ConstraintSet.END, viewgroup.getId(), ConstraintSet.END);
            // Chaining each top to the previous bottom stacks views in the order they were added:
            // title, header, its stores, then the next header.
            cs.connect(v.getId(),ConstraintSet.TOP, lastData, ConstraintSet.BOTTOM);
            lastData = v.getId();

        }

        // Nothing is repositioned until the set is applied.
        cs.applyTo(viewgroup);


    }

    /**
     * Builds the same layout as the other overload, but from a caller-supplied flat array with no
     * headers; an empty array leaves only the title.
     */
    public void initCL(JSONArray stores, ConstraintLayout viewgroup, Context mContext, View.OnClickListener onClick,String nowSelect){
        viewgroup.removeAllViews();
        int lastData = 0;
        int textsize = 18;
        TextView title = new TextView(mContext);
        title.setTextSize(textsize);
        title.setGravity(Gravity.CENTER);
        title.setText("請選擇店別");
        title.setId(View.generateViewId());
        viewgroup.addView(title);
        ArrayList<TextView> registerView = new ArrayList<>();
        // One try covers the whole loop, so a store missing a field stops the list there while
        // keeping the views already added.
        try {

            for(int i = 0 ;i < stores.length();i++){
                JSONObject item = stores.getJSONObject(i);
                String tmpdata = item.getString("name") + "\n"
                        + item.getString("address") + "\n";
                ConstraintLayout.LayoutParams tmpparam = new ConstraintLayout.LayoutParams(0,0);
                TextView tmpitem = new TextView(mContext);
                tmpitem.setLayoutParams(tmpparam);
                tmpitem.setTag(item.getString("code"));
                tmpitem.setTextSize(textsize - 4);
                tmpitem.setText(tmpdata);
                tmpitem.setGravity(Gravity.CENTER);
                tmpitem.setId(View.generateViewId());
                viewgroup.addView(tmpitem);
                registerView.add(tmpitem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConstraintSet cs = new ConstraintSet();
        cs.clone(viewgroup);
        cs.constrainDefaultHeight(title.getId(), ConstraintSet.MATCH_CONSTRAINT_WRAP);
        cs.constrainDefaultWidth(title.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
        cs.connect(title.getId(), ConstraintSet.START, viewgroup.getId(), ConstraintSet.START);
        cs.connect(title.getId(), ConstraintSet.END, viewgroup.getId(), ConstraintSet.END);
        cs.connect(title.getId(),ConstraintSet.TOP, viewgroup.getId(), ConstraintSet.TOP);
        lastData = title.getId();

        // stack every view below the previous one
        for(int i = 0 ;i < registerView.size();i++){
            TextView v = registerView.get(i);
            // No headers are built in this overload, so every view gets the listener.
            if(!v.getTag().equals("標題")) {
                v.setOnClickListener(onClick);
                if(v.getTag().toString().equals(nowSelect))
                    v.setBackgroundColor(Color.parseColor("#f8e71c"));
            }
            cs.constrainDefaultHeight(v.getId(), ConstraintSet.MATCH_CONSTRAINT_WRAP);
            cs.constrainDefaultWidth(v.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
            cs.connect(v.getId(), ConstraintSet.START, viewgroup.getId(), ConstraintSet.START);
            cs.connect(v.getId(), ConstraintSet.END, viewgroup.getId(), ConstraintSet.END);
            cs.connect(v.getId(),ConstraintSet.TOP, lastData, ConstraintSet.BOTTOM);
            lastData = v.getId();

        }

        cs.applyTo(viewgroup);


    }
}
