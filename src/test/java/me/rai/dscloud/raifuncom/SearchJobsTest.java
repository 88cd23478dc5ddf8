package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.SearchActivity;
import me.rai.dscloud.raifuncom.Activity.ShowSearchitemActivity;

/** Issue 6, job 3: the search word from SearchActivity (kept in its history) lists matching products. */
public class SearchJobsTest extends StubServerTest {

    /** Types word into SearchActivity opened from the main screen's search button; returns the screen MainActivity starts. */
    static ShowSearchitemActivity search(MainActivity main, String word) {
        main.findViewById(R.id.right2_btn).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), open.intent.getComponent().getClassName());
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, open.intent).setup().get();
        EditText field = firstEditText(page.findViewById(R.id.searchBar));
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ShowSearchitemActivity.class, next).setup().get();
    }

    static EditText firstEditText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void wordIsKeptAndListsMatchingProducts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShowSearchitemActivity found = search(main, "鮮乳");
        waitFor(() -> found.adapter.mDataList.size() == 1);
        assertEquals("晨光鮮乳 936ml 預購券", found.adapter.mDataList.get(0).getTitle());
        assertEquals("[鮮乳]", new RaiUserData(main).getSearchHistory());
    }

    /** An empty word is sent as it is, and the server's empty name filter lists every product. */
    @Test
    public void emptyWordListsEveryProduct() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShowSearchitemActivity found = search(main, "");
        waitFor(() -> found.adapter.mDataList.size() == 6);
    }
}
