package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.SearchActivity;
import me.rai.dscloud.raifuncom.Activity.ShowSearchitemActivity;

/** Issue 6, job 3: SearchActivity keeps the word in its history and returns it; the products matching it are listed. */
public class SearchJobsTest extends StubServerTest {

    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Confirms word in SearchActivity opened by the main screen's search button; returns the list MainActivity then opens. */
    static ShowSearchitemActivity search(MainActivity main, String word) {
        main.findViewById(R.id.right2_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        field(page.findViewById(R.id.searchBar)).setText(word);
        field(page.findViewById(R.id.searchBar)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        return Robolectric.buildActivity(ShowSearchitemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** An empty word is sent as it is: the empty name filter lists every product. */
    @Test
    public void wordKeptInHistoryListsMatchingProducts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShowSearchitemActivity found = search(main, "鮮乳");
        waitFor(() -> found.adapter.mDataList.size() == 1);
        assertEquals("晨光鮮乳 936ml 預購券", found.adapter.mDataList.get(0).getTitle());
        assertEquals("[鮮乳]", new RaiUserData(main).getSearchHistory());

        ShowSearchitemActivity all = search(main, "");
        waitFor(() -> all.adapter.mDataList.size() == 6);
    }
}
