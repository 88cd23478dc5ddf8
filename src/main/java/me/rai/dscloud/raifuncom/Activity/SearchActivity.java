/*
 * Full-screen search bar that opens already active, offers past queries as suggestions, and
 * returns the chosen query to the caller. The query is sent back in the "search" extra with
 * RESULT_OK. History is kept in RaiUserData as the string form of a list and parsed back into a
 * list when the screen opens.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mancj.materialsearchbar.MaterialSearchBar;

import java.util.ArrayList;
import java.util.List;

import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiUserData;

public class SearchActivity extends AppCompatActivity implements MaterialSearchBar.OnSearchActionListener{
    RaiUserData mUserData;
    private MaterialSearchBar searchBar;
    private List<String> lastSearches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.getSupportActionBar().hide();
        mUserData=new RaiUserData(this);

        searchBar = findViewById(R.id.searchBar);
        searchBar.setSpeechMode(false);
        //enable searchbar callbacks
        searchBar.setOnSearchActionListener(this);

        //restore last queries from disk
        lastSearches = loadSearchSuggestionFromDisk();
        searchBar.setLastSuggestions(lastSearches);
        // The bar opens already active, so switching it off in onSearchStateChanged closes the
        // screen without a result.
        searchBar.enableSearch();


    }

    @Override
    public void onSearchStateChanged(boolean enabled) {
        if(enabled==false){
            this.finish();
        }
    }

    @Override
    public void onSearchConfirmed(CharSequence text) {
        search(text);
    }
    @Override
    public void onButtonClicked(int buttonCode) {
        switch (buttonCode){
            case MaterialSearchBar.BUTTON_BACK:
                this.finish();
                break;
            // Button code 5 searches with the bar's current text, the same as confirming.
            case 5:
                this.search(searchBar.getText());
                break;
        }
    }

    private void search(CharSequence text){
        boolean isNewKeyword=true;
        String key=text.toString().trim();
        // Both sides are trimmed before comparing, so " shoes" matches a stored "shoes" and is not
        // added again. A new entry is stored untrimmed.
        for(int i=0;i<lastSearches.size();i++){
            if(key.equals(lastSearches.get(i).toString().trim())){
                isNewKeyword=false;
            }
        }
        if(isNewKeyword){
            lastSearches.add(text.toString());
            // History is written at once, before the result is set and the screen finishes.
            saveSearchSuggestionToDisk(lastSearches);
        }
        Intent returnIntent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("search",text.toString());
        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK,returnIntent);
        this.finish();
    }
    //parses the stored list string "[a, b, c]" back into a list
    private List<String> loadSearchSuggestionFromDisk(){
        List<String>        mSearchHistory=new ArrayList<>();
        String jsonId=mUserData.getSearchHistory();
        // A value of two characters or fewer, such as "[]", yields an empty list. Otherwise the
        // brackets are cut off and each comma-separated part is trimmed, which removes the space
        // that toString puts after each comma.
        if(jsonId.length()>2){
            jsonId=jsonId.substring(1,jsonId.length()-1);
            if(!jsonId.equals("")) {
                String []arr=jsonId.split(",");
                for(int i=0;i<arr.length;i++){
                    mSearchHistory.add(arr[i].trim());
                }

            }
        }
        return mSearchHistory;
    }
    //stores the list as its toString() form
    private void saveSearchSuggestionToDisk(List l){
        String list=l.toString();
        mUserData.setSearchHistory(list);
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Overwrites the stored history with the bar's current suggestion list, after any write
        // made in search.
        saveSearchSuggestionToDisk(searchBar.getLastSuggestions());
    }
}
