/*
 * Renders a settings-style form in a RecyclerView: optional header rows, then one row per
 * UserInfoAdapterData entry, then optional footer rows. getItemViewType maps an adapter position
 * to a header, a footer, or the entry's own type field. onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder copies the entry into that holder. Several holders keep
 * a reference to their entry and write user changes back into it, such as typed text, the sex
 * choice and spinner choices, so mDataList also serves as the form state the caller reads later.
 * Taps on touchable rows and on footers are reported through the listener given to
 * setOnItemClickListener.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Calendar;

import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.UserInfoAdapterData;
import me.rai.dscloud.raifuncom.RaiTools.RaiAddress;
import me.rai.dscloud.raifuncom.RaiTools.RaiTools;

import org.json.JSONArray;
import org.json.JSONException;

public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int Select = 0;
    private Context mContext;
    /**
     * View type constants. An entry's type field must be one of the content values here, because
     * onCreateViewHolder returns null for any number it has no branch for.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_TEXT_SUBTEXT = 1;
    public static final int ITEM_TYPE_TEXT_IMAGE = 2;
    public static final int ITEM_TYPE_EDIT = 3;
    public static final int ITEM_TYPE_BOTTOM = 4;
    public static final int ITEM_TYPE_SEX = 5;
    public static final int ITEM_TYPE_SELECT = 6;
    public static final int ITEM_TYPE_CONTENT_TITLE = 7;
    public static final int ITEM_TYPE_EDIT_ONELY = 8;
    public static final int ITEM_TYPE_DATE_SELECT = 9;
    public static final int ITEM_TYPE_SINGLE_SELECT = 10;

    private LayoutInflater mLayoutInflater;
    /**
     * The constructor replaces this with the caller's list reference. The caller and the adapter
     * therefore share one list, and holders that write into entries change the caller's objects.
     */
    public ArrayList<UserInfoAdapterData> mDataList = new ArrayList<UserInfoAdapterData>();
    /**
     * The header and footer counts are public and are read on every position lookup. After
     * changing them, the caller has to notify the RecyclerView (for example with
     * notifyDataSetChanged) so that getItemCount and the position mapping are read again.
     */
    public int mHeaderCount = 0; //头部View个数
    public int mBottomCount = 0; //底部View个数
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Header rows take positions 0 to mHeaderCount-1. With a count of 0, no position is a header.
     */
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount ;
    }
    public int getContentItemCount()
    {
        return mDataList.size();
    }
    /**
     * Footers take every position from mHeaderCount plus the entry count onward. With 1 header, 3
     * entries and 1 footer, the total is 5 and only position 4 is a footer.
     */
    public boolean isBottomView(int position) {
        return mBottomCount != 0 && position >= (mHeaderCount+getContentItemCount());
    }

    /**
     * onBindViewHolder reads this when it builds click handlers. Rows bound while it is null get
     * no click handler until they are bound again, so set it before the list is shown.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The LayoutInflater is taken once from the context and reused for every onCreateViewHolder
     * call.
     */
    public UserInfoAdapter(Context context, ArrayList<UserInfoAdapterData> dataList) {
        this.mDataList = dataList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same split as isHeaderView and isBottomView. Content positions are shifted by
        // the header count: with one header, position 1 reads mDataList index 0.
        int contenetSize = getContentItemCount();
        if(mHeaderCount !=0 && position<mHeaderCount){
            //头部View
            return ITEM_TYPE_HEADER;
        }else if(mBottomCount !=0 && position>= (contenetSize+mHeaderCount)){
            //底部View
            return ITEM_TYPE_BOTTOM;
        }else{
            //内容View
            return mDataList.get(position-mHeaderCount).type;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each content type gets its own layout. The spinner and date holders also receive the
        // Context, because they build ArrayAdapters or dialogs themselves.
        if (viewType == ITEM_TYPE_TEXT_SUBTEXT) {
            return new TitleSubtitleViewHolder(mLayoutInflater.inflate(R.layout.text_item, parent, false));
        } else if (viewType == ITEM_TYPE_TEXT_IMAGE) {
            return new TitleImageViewHolder(mLayoutInflater.inflate(R.layout.text_image, parent, false));
        } else if(viewType==ITEM_TYPE_EDIT){
            return new TitleEditViewHolder(mLayoutInflater.inflate(R.layout.text_edit, parent, false));
        } else if(viewType==ITEM_TYPE_EDIT_ONELY){
            return new TitleEditOnelyViewHolder(mLayoutInflater.inflate(R.layout.text_edit_onely, parent, false));
        } else if(viewType==ITEM_TYPE_BOTTOM){
            return new BottomViewHolder(mLayoutInflater.inflate(R.layout.text_edit_footer, parent, false));
        } else if(viewType==ITEM_TYPE_HEADER)
        {
            // Header rows reuse BottomViewHolder. onBindViewHolder therefore handles them like
            // footers, including the click report with id 1.
            return new BottomViewHolder(mLayoutInflater.inflate(R.layout.force_setting_header,parent,false));
        }
       else if(viewType==ITEM_TYPE_SEX)
        {
            return new SexViewHolder(mLayoutInflater.inflate(R.layout.text_item_sex, parent, false));
        }
        else if(viewType==ITEM_TYPE_SINGLE_SELECT)
        {
            return new SingleSelectViewHolder(mLayoutInflater.inflate(R.layout.text_item_single_select, parent, false),mContext);
        }
        else if(viewType==ITEM_TYPE_SELECT)
        {
            return new SelectViewHolder(mLayoutInflater.inflate(R.layout.text_item_select, parent, false),mContext);
        }
        else if(viewType==ITEM_TYPE_CONTENT_TITLE){
            return new ContentTitleViewHolder(mLayoutInflater.inflate(R.layout.check_pay_item_title,parent,false));
        }
        else if(viewType==ITEM_TYPE_DATE_SELECT)
        {
            return new ContentDateSelectHolder(mLayoutInflater.inflate(R.layout.date_select, parent, false),mContext);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This is a stand-alone if, not part of the else-if chain below. It only sets the section
        // title, and no later branch matches this holder type.
        if(holder instanceof ContentTitleViewHolder)
        {
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            ((ContentTitleViewHolder) holder).titleTextView.setText(entity.title);
        }
        if (holder instanceof SelectViewHolder) {
            // The holder's lists become the entry's own list objects, so when the holder refills
            // spinner1arr it also changes the entry's list. data must be set before reloadUI,
            // because reloadUI writes the chosen values back into it.
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            SelectViewHolder viewHolder = ((SelectViewHolder) holder);
            viewHolder.data = entity;
            viewHolder.title.setText(entity.title);
            viewHolder.spinner1arr=entity.spinner1arr;
            viewHolder.spinner2arr=entity.spinner2arr;
            viewHolder.selectStr1=entity.spinner1Str;
            viewHolder.selectStr2=entity.spinner2Str;
            viewHolder.reloadUI();

        }
        if (holder instanceof SingleSelectViewHolder) {
            // data is assigned before reloadUI, which ends by writing the normalised selection
            // into the entry.
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            SingleSelectViewHolder viewHolder = ((SingleSelectViewHolder) holder);
            viewHolder.data = entity;
            viewHolder.spinner1arr=entity.spinner1arr;
            viewHolder.selectStr1=entity.spinner1Str;
            viewHolder.reloadUI();

        }
        else if (holder instanceof SexViewHolder) {
            // The entry's subtitle holds the sex string. reSetUI draws it and writes it back, so
            // later taps update this same entry.
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            SexViewHolder viewHolder = ((SexViewHolder) holder);
            viewHolder.data = entity;
            viewHolder.select = entity.subtitle;
            viewHolder.reSetUI();

        }
        else if(holder instanceof HeaderViewHolder){
            //头部View
        }
        else if(holder instanceof ContentDateSelectHolder)
        {
            // data is kept on the holder, but the shown text comes from subtitle.
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            ContentDateSelectHolder titleEditHolder = ((ContentDateSelectHolder) holder);
            titleEditHolder.title.setText(entity.title);
            titleEditHolder.data = entity;

            titleEditHolder.editText.setText(entity.subtitle);
            // A null subtitle or the placeholder date string leaves the field empty instead of
            // showing a date.
            if(entity.subtitle==null || entity.subtitle.equals("1700-01-01")) titleEditHolder.editText.setText("");
        }
        else if (holder instanceof TitleSubtitleViewHolder) {
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            TitleSubtitleViewHolder titleSubtitleHolder = ((TitleSubtitleViewHolder) holder);
            titleSubtitleHolder.title.setText(entity.title);
            // Subtitle rows handle the placeholder date string the same way, showing an empty
            // text.
            if(entity.subtitle!=null && !entity.subtitle.equals("1700-01-01")) titleSubtitleHolder.subtitle.setText(entity.subtitle);
            else titleSubtitleHolder.subtitle.setText("");
            // Rows with a null subtitle, and the row titled 帳號, use the classItem colour. Every
            // other row restores subtitleColors, the layout's original colours, which a recycled
            // holder needs after it has shown one of those rows.
            if(entity.subtitle==null || entity.title.equals("帳號"))
            {
                titleSubtitleHolder.subtitle.setTextColor(mContext.getResources().getColor(R.color.classItem));
            }
            else titleSubtitleHolder.subtitle.setTextColor(titleSubtitleHolder.subtitleColors);

            // Only touchable rows show the arrow icon and get a click handler. Non-touchable rows
            // clear the handler so that a recycled view stops reporting clicks for a row it used
            // to show. The reported position counts headers, and the id argument is 0 for content
            // rows.
            if (entity.touch) {
                titleSubtitleHolder.nexticon.setVisibility(View.VISIBLE);
                if (mOnItemClickListener != null) {

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                        }
                    });
                }
            } else {
                holder.itemView.setOnClickListener(null);
                titleSubtitleHolder.nexticon.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof BottomViewHolder) {
            // Footer and header taps are reported with id 1, so the listener can tell them apart
            // from content rows, which use 0.
            if (mOnItemClickListener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(null, holder.itemView, position, 1);
                    }
                });
            }
        } else if (holder instanceof TitleImageViewHolder) {
            // Touch handling here matches the subtitle rows: arrow icon plus click report with id
            // 0, or neither.
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            TitleImageViewHolder titleImageHolder = ((TitleImageViewHolder) holder);
            titleImageHolder.title.setText(entity.title);
            if (entity.touch) {
                titleImageHolder.nexticon.setVisibility(View.VISIBLE);
                if (mOnItemClickListener != null) {

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                        }
                    });
                }
            } else {
                holder.itemView.setOnClickListener(null);
                titleImageHolder.nexticon.setVisibility(View.GONE);
            }
            // With an empty URL nothing is loaded, so a recycled holder keeps whatever image it
            // showed before.
            if (!entity.imageUrl.equals("")) {
                // Corners are rounded by 8 pixels. Both the disk cache and the memory cache are
                // bypassed, so every bind fetches the image again instead of reusing a cached copy
                // for the same URL.
                RequestOptions option = RequestOptions.bitmapTransform(new RoundedCorners(8));
                Glide.with(mContext).load(entity.imageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(option).into(titleImageHolder.imageview);
            }
        } else if (holder instanceof TitleEditViewHolder) {
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            TitleEditViewHolder titleEditHolder = ((TitleEditViewHolder) holder);
            titleEditHolder.title.setText(entity.title);

            titleEditHolder.data = entity;
            titleEditHolder.editText.setHint(entity.p);
            RaiTools.setEditTextInhibitInputSpeChat(titleEditHolder.editText, entity.max);
            titleEditHolder.editText.setText(entity.subtitle);
        } else if (holder instanceof TitleEditOnelyViewHolder) {
            UserInfoAdapterData entity = mDataList.get(position-mHeaderCount);
            TitleEditOnelyViewHolder titleEditHolder = ((TitleEditOnelyViewHolder) holder);
            // data is assigned before setText because setText fires the holder's TextWatcher,
            // which writes the field's text into data.subtitle. In the reverse order, the text
            // would land in the entry the holder showed before.
            titleEditHolder.data = entity;
            titleEditHolder.editText.setHint(entity.p);
            RaiTools.setEditTextInhibitInputSpeChat(titleEditHolder.editText, entity.max);
            titleEditHolder.editText.setText(entity.subtitle);
        }
    }

    @Override
    public int getItemCount() {
        // The total row count is headers plus entries plus footers, matching the position split in
        // getItemViewType.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    public static class TitleSubtitleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;
        /**
         * Captured once from the freshly inflated layout, so onBindViewHolder can restore the
         * default colours after it has applied the classItem colour.
         */
        private ColorStateList subtitleColors;
        private ImageView nexticon;

        public TitleSubtitleViewHolder(View itemView) {

            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.select1_text);
            subtitleColors = subtitle.getTextColors();
            nexticon = itemView.findViewById(R.id.nextcion);
        }
    }

    public static class TitleImageViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView nexticon;
        private ImageView imageview;

        public TitleImageViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            nexticon = itemView.findViewById(R.id.nextcion);
            imageview = itemView.findViewById(R.id.imageview);

        }
    }

    public static class TitleEditViewHolder extends RecyclerView.ViewHolder {
        public EditText editText;
        private TextView title;
        UserInfoAdapterData data;

        public TitleEditViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            editText = itemView.findViewById(R.id.subtitle);


        }
    }
    /**
     * A date row whose field cannot be typed into. Tapping it opens a DatePickerDialog, and the
     * picked date is shown as year/month/day text.
     */
    public static class ContentDateSelectHolder extends RecyclerView.ViewHolder {
        public EditText editText;
        private TextView title;
        UserInfoAdapterData data;
        Context mContext;
        public ContentDateSelectHolder(View itemView,Context context) {
            super(itemView);
            mContext = context;
            title = itemView.findViewById(R.id.title);
            editText = itemView.findViewById(R.id.subtitle);
            // TYPE_NULL keeps the soft keyboard closed. Both focus and click open the picker,
            // because the first tap on an unfocused field may only give it focus without a click.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showDatePickerDialog();
                    }
                }
            });
            //點擊事件
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePickerDialog();
                }
            });

        }
        private void showDatePickerDialog() {
            // The dialog starts on today's date from Calendar.getInstance, not on the value
            // already in the field.
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(mContext,
                    3,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int m, int d) {
                            // DatePicker months are zero-based, so m+1 turns a January pick (m =
                            // 0) into 1 in the text.
                            editText.setText(i+"/"+(m+1)+"/"+d);
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    }
    /**
     * Two linked spinners. spinner2 lists the top-level choices in spinner2arr, and spinner1 lists
     * the entries RaiAddress.getSubArray returns for the current spinner2 choice. selectStr1 and
     * selectStr2 hold the current choices and are mirrored into data.spinner1Str and
     * data.spinner2Str.
     */
    public static class SelectViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        Spinner spinner1,spinner2;
        Context context;
        ArrayList<String> spinner1arr=new ArrayList<>();
        ArrayList<String> spinner2arr=new ArrayList<>();
        public String selectStr1 = "";
        public String selectStr2 = "";
        /**
         * Each holder makes its own RaiAddress and uses it to look up the sub-entries for a
         * spinner2 value.
         */
        RaiAddress mRaiAddress = new RaiAddress();
        UserInfoAdapterData data;

        public SelectViewHolder(View itemView,Context context) {
            super(itemView);
            this.context = context;
            title = itemView.findViewById(R.id.title);
            spinner1 = itemView.findViewById(R.id.select1);
            spinner2 = itemView.findViewById(R.id.select2);
            spinner1.setOnItemSelectedListener(select1);
            spinner2.setOnItemSelectedListener(select2);
        }
        AdapterView.OnItemSelectedListener select1 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both listeners act only when the row title is 地址. For any other title the
                // spinners change on screen, but nothing is stored.
                if(title.getText().toString().equals("地址")) {
                    selectStr1 = spinner1.getSelectedItem().toString();
                    data.spinner1Str = selectStr1;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        AdapterView.OnItemSelectedListener select2 =new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(title.getText().toString().equals("地址")) {
                    // i indexes spinner2arr because spinner2's adapter is built on that list.
                    // reloadUI calls setSelection, which can fire this listener again; the
                    // equality check then returns early instead of clearing and refilling
                    // spinner1arr for the choice already shown.
                    String tmp = spinner2arr.get(i);
                    if(selectStr2.equals(tmp)) return;
                    selectStr2 = tmp;
                    // spinner1arr is cleared and refilled with the new choice's sub-entries.
                    // reloadUI rebuilds spinner1's adapter on that list, so the new entries appear
                    // at once.
                    spinner1arr.clear();
                    JSONArray array = mRaiAddress.getSubArray(tmp);
                    for (int a = 0; a < array.length(); a++) {
                        try {
                            String value = array.getString(a);
                            spinner1arr.add(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    reloadUI();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        public void reloadUI(){
            // A 尚未設定 value counts as unset. spinner2 falls back to a fixed default entry, and
            // spinner1 falls back to an empty string, which the second loop below replaces with
            // the first sub-entry.
            if(selectStr2.equals("尚未設定")) selectStr2 = "臺北市";
            if(selectStr1.equals("尚未設定")) selectStr1 = "";
            // The sub-list is built only when it is empty, so a list already filled by the select2
            // listener or held by the entry is kept as it is.
            if(spinner1arr.size()==0) {
                JSONArray array = mRaiAddress.getSubArray(selectStr2);
                for (int a = 0; a < array.length(); a++) {
                    try {
                        String value = array.getString(a);
                        spinner1arr.add(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // spinner2's adapter is created once per holder, on the first reloadUI call.
            // spinner1's adapter is recreated on every call because its list changes with the
            // spinner2 choice.
            if(spinner2.getAdapter()==null){
                ArrayAdapter arrayAdapter =
                        new ArrayAdapter<String>(context,R.layout.support_simple_spinner_dropdown_item,spinner2arr);
                spinner2.setAdapter(arrayAdapter);
            }
            ArrayAdapter arrayAdapter =
                    new ArrayAdapter<String>(context,R.layout.support_simple_spinner_dropdown_item,spinner1arr);
            spinner1.setAdapter(arrayAdapter);
            // If selectStr1 is not in the list, no selection is set and spinner1 shows its first
            // item, as any new adapter does.
            for(int x = 0;x<spinner1arr.size();x++){
                if(spinner1arr.get(x).equals(selectStr1)){
                    spinner1.setSelection(x);
                    break;
                }
            }
            for(int x = 0;x<spinner2arr.size();x++) {
                if(spinner2arr.get(x).equals(selectStr2)){
                    spinner2.setSelection(x);
                    // Example: when the placeholder was mapped to the default entry and selectStr1
                    // is empty, selectStr1 takes the first sub-entry. The entry then stores a real
                    // sub-choice whenever the sub-list has items.
                    if(selectStr1.equals("")){
                        if(arrayAdapter.getCount()>0) selectStr1 = (String) arrayAdapter.getItem(0);
                    }
                    break;
                }
            }
            // Written back even when nothing changed, so the entry holds the normalised values
            // instead of the placeholder.
            data.spinner1Str = selectStr1;
            data.spinner2Str = selectStr2;
        }
    }
    /**
     * A single spinner over the entry's own spinner1arr. A pick is copied into selectStr1 and
     * data.spinner1Str.
     */
    public static class SingleSelectViewHolder extends RecyclerView.ViewHolder {
        Spinner spinner1;
        Context context;
        ArrayList<String> spinner1arr=new ArrayList<>();
        public String selectStr1 = "";
        RaiAddress mRaiAddress = new RaiAddress();
        UserInfoAdapterData data;

        public SingleSelectViewHolder(View itemView,Context context) {
            super(itemView);
            this.context = context;
            spinner1 = itemView.findViewById(R.id.select1);
            spinner1.setOnItemSelectedListener(select1);
        }
        AdapterView.OnItemSelectedListener select1 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                selectStr1 = spinner1.getSelectedItem().toString();
                data.spinner1Str = selectStr1;

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        public void reloadUI(){
            // A 尚未設定 value counts as unset and is stored back into the entry as an empty string.
            // Otherwise the stored value is selected when the list contains it.
            if(selectStr1.equals("尚未設定")) selectStr1 = "";
            ArrayAdapter arrayAdapter =
                    new ArrayAdapter<String>(context,R.layout.support_simple_spinner_dropdown_item,spinner1arr);
            spinner1.setAdapter(arrayAdapter);
            for(int x = 0;x<spinner1arr.size();x++){
                if(spinner1arr.get(x).equals(selectStr1)){
                    spinner1.setSelection(x);
                    break;
                }
            }
            data.spinner1Str = selectStr1;
        }
    }
    /**
     * A section title row that only shows the entry's title.
     */
    public static class ContentTitleViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleTextView;
        public ContentTitleViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.title);
        }
    }
    /**
     * A single edit field without a title. Every change to its text is copied into the bound
     * entry's subtitle.
     */
    public static class TitleEditOnelyViewHolder extends RecyclerView.ViewHolder {
        public EditText editText;
        UserInfoAdapterData data;
        String TAG = "TitleEditOnelyViewHolder";
        public TitleEditOnelyViewHolder(View itemView) {

            super(itemView);
            editText = itemView.findViewById(R.id.subtitle);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i(TAG, "输入文本之前的状态");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on each change, including the setText from onBindViewHolder, so data
                    // has to be assigned before the field's text first changes.
                    data.subtitle = editText.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.i(TAG, "输入文字后的状态");
                }
            });
        }
    }
    /**
     * A two-option choice. The first icon, label and button set 女, and the second set 男. The
     * current value lives in select and is copied into data.subtitle each time it is drawn.
     */
    public static class SexViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView select1Text;
        private TextView select2Text;
        private ImageView select1;
        private ImageView select2;
        public String select = "";
        UserInfoAdapterData data;


        public SexViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            select1Text = itemView.findViewById(R.id.select1_text);
            select2Text = itemView.findViewById(R.id.select2_text);
            select1 = itemView.findViewById(R.id.select1);
            select2 = itemView.findViewById(R.id.select2);
            // The icon, label and surrounding button of each option share one listener, so a tap
            // anywhere on an option selects it.
            select1.setOnClickListener(select1Evt);
            select1Text.setOnClickListener(select1Evt);
            select2.setOnClickListener(select2Evt);
            select2Text.setOnClickListener(select2Evt);
            itemView.findViewById(R.id.select1_btn).setOnClickListener(select1Evt);
            itemView.findViewById(R.id.select2_btn).setOnClickListener(select2Evt);
        }
        public void reSetUI()
        {
            // Only 男 turns the second option on. Any other value, including an empty string, shows
            // the first option as on, while data.subtitle keeps that exact value.
            if(select.equals("男")){
                select1.setImageResource(R.drawable.select_off);
                select2.setImageResource(R.drawable.select_on);
            }else{
                select1.setImageResource(R.drawable.select_on);
                select2.setImageResource(R.drawable.select_off);
            }
            data.subtitle=select;
        }
        View.OnClickListener select1Evt = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = "女";
                reSetUI();
            }
        };
        View.OnClickListener select2Evt = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = "男";
                reSetUI();
            }
        };
    }

    /**
     * Holds the footer's button view. onCreateViewHolder also uses this holder for header rows.
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        TextView sendBtn;

        public BottomViewHolder(View itemView) {
            super(itemView);
            sendBtn = itemView.findViewById(R.id.text_edit_footer_btn);
        }
    }
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
