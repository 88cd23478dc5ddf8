package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import me.rai.dscloud.raifuncom.Activity.ContacterActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.NewContacterActivity;

/** The recipient address book opened from the settings tab. */
public class AddressBookJobsTest extends StubServerTest {

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static RecyclerView laidOut(ContacterActivity a) {
        RecyclerView rv = a.findViewById(R.id.mRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void addListAndDeleteRecipient() throws Exception {
        signIn("0981800806");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class)).setup().get();
        tap(main.findViewById(R.id.mycontacter));
        Intent open = started(main, ContacterActivity.class);
        ActivityController<ContacterActivity> book = Robolectric.buildActivity(ContacterActivity.class, open).setup();
        assertEquals(0, laidOut(book.get()).getAdapter().getItemCount());

        book.get().findViewById(R.id.addReceiver).performClick();
        Intent add = started(book.get(), NewContacterActivity.class);
        book.pause().stop();
        NewContacterActivity form = Robolectric.buildActivity(NewContacterActivity.class, add).setup().get();

        // An unfilled form is refused and nothing is stored.
        form.findViewById(R.id.saveBtn).performClick();
        assertEquals("資料尚未填寫完成", dialogMessage());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.nameTextView)).setText("王小明");
        ((EditText) form.findViewById(R.id.phoneTextView)).setText("0912345678");
        ((EditText) form.findViewById(R.id.addressTextView)).setText("中山路1號");
        Spinner city = form.findViewById(R.id.spinner1);
        Spinner zone = form.findViewById(R.id.spinner2);
        city.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        zone.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        String place = city.getSelectedItem() + "" + zone.getSelectedItem();
        form.findViewById(R.id.saveBtn).performClick();
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("儲存成功", shadowOf(saved).getMessage().toString());
        saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        book.restart().start().resume();
        RecyclerView rv = laidOut(book.get());
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("王小明", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(place + "中山路1號", ((TextView) row.findViewById(R.id.subtitleTextView)).getText().toString());
        assertEquals("0912345678", ((TextView) row.findViewById(R.id.phoneTextView)).getText().toString());

        row.findViewById(R.id.selectIcon).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否刪除此收件人", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, laidOut(book.get()).getAdapter().getItemCount());
    }
}
