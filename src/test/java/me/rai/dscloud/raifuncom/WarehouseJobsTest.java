/*
 * Exercises the member's ticket screens: giving an item by phone and its history, cancelling,
 * rejecting and taking back a gift, picking up with barcodes, and giving points. Only one login is
 * stored at a time. So member signs a phone in and snapshots its tokens and profile, and use
 * writes a snapshot back whenever the test acts as the other member. Because the screens ignore
 * the replies of some calls, serverShows polls the server until the expected state appears. pos,
 * tickets and rowOf locate a ticket row by its item type, and dialog, press and message read and
 * drive the latest alert dialog.
 */
package me.rai.dscloud.raifuncom;

import static me.rai.dscloud.raifuncom.OrderRecordJobsTest.fromSettings;
import static me.rai.dscloud.raifuncom.OrderRecordJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Predicate;

import me.rai.dscloud.raifuncom.Activity.PreOrderActivity;
import me.rai.dscloud.raifuncom.Activity.ReceiveItemActivity;
import me.rai.dscloud.raifuncom.Activity.TransferActivity;
import me.rai.dscloud.raifuncom.Activity.TransferItemActivity;
import me.rai.dscloud.raifuncom.Activity.TransferPointActivity;
import me.rai.dscloud.raifuncom.AdapterData.PreOrderAdapterData;
import me.rai.dscloud.raifuncom.ConstraintLayout.PreOrderView;

/** My tickets (warehouse and coupons, gifts in and out, pick-up), giving an item by phone with its history, giving points. */
public class WarehouseJobsTest extends StubServerTest {

    /** A signed-in member's stored login, so a test can switch between two members as the app's storage holds one. */
    static final class Member {
        /**
         * me holds the member's profile JSON as text, so it can be stored again with setUserData.
         */
        String phone, token, refresh, me;
    }

    /**
     * Signing in overwrites the stored login. The member made last is therefore the active one, as
     * in member(b) then member(a), which leaves a signed in.
     */
    static Member member(String phone) throws Exception {
        RaiUserData u = signIn(phone);
        Member m = new Member();
        m.phone = phone;
        m.token = u.getToken();
        m.refresh = u.getRefreshToken();
        // Me runs with the freshly stored tokens, so it returns this member's own profile.
        m.me = call(api -> api.Me()).getJSONObject("data").toString();
        use(m);
        return m;
    }

    /**
     * Overwrites the app's single stored login and profile with this member's snapshot.
     */
    static void use(Member m) throws Exception {
        RaiUserData u = new RaiUserData(context());
        u.setPhone("886", m.phone);
        u.setToken(m.token);
        u.setRefreshToken(m.refresh);
        u.setUserData(new JSONObject(m.me));
    }

    /** A paid pre-order of the milk ticket: it lands in the member's warehouse. */
    static void buy(int qty) throws Exception {
        // The order is for spec 101 in the given quantity, and the id from its reply is marked
        // paid on the server.
        server.markPaid(call(api -> api.orders("{\"id\":1,\"spec_id\":101,\"quantity\":" + qty + "}", "Line Pay")).getJSONObject("data").getString("id"));
    }

    /**
     * Scans the first page only and returns the first row whose status matches. It fails the test
     * if none does.
     */
    static String rowId(String status) throws Exception {
        JSONArray rows = call(api -> api.getWarehouseWithPage("1")).getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("status").equals(status)) return rows.getJSONObject(i).getString("id");
        }
        throw new AssertionError("no row");
    }

    /** Polls the server until a reply meets cond (the screens ignore the replies of these calls). */
    static void serverShows(Consumer<ApiService> request, Predicate<String> cond) throws Exception {
        // Gives up after 102 calls, with 101 sleeps of 50 ms between them, which is about five
        // seconds plus the calls' own time.
        for (int i = 0; !cond.test(call(request).toString()); i++) {
            if (i > 100) throw new AssertionError("server never showed it");
            Thread.sleep(50);
        }
    }

    /** Waits until every request the view's ticket controller has sent is answered. */
    static void settled(PreOrderView v) throws Exception {
        // Both fields are private, so reflection is used to reach the executor of the view's
        // ApiService.
        Field controller = PreOrderView.class.getDeclaredField("mWareHouseController"), service = ApiService.class.getDeclaredField("service");
        controller.setAccessible(true);
        service.setAccessible(true);
        ((ExecutorService) service.get(((WareHouseController) controller.get(v)).getMApiService())).submit(() -> { }).get();
        waitFor(() -> true);
    }

    /**
     * Only entries with type 1 count. The first one with the given item type wins, and -1 means
     * none is shown yet.
     */
    static int pos(PreOrderView v, int itemType) {
        for (int i = 0; i < v.adapter.mDataList.size(); i++) {
            PreOrderAdapterData d = v.adapter.mDataList.get(i);
            if (d.type == 1 && d.itemType == itemType) return i;
        }
        return -1;
    }

    /**
     * Waits for the reply that fills the list, so the returned view already holds a row of that
     * type.
     */
    static PreOrderView tickets(PreOrderActivity screen, int itemType) {
        PreOrderView menu = screen.findViewById(R.id.menu);
        waitFor(() -> pos(menu, itemType) >= 0);
        return menu;
    }

    static View rowOf(PreOrderView v, int itemType) {
        return row(v.findViewById(R.id.rv_list), pos(v, itemType));
    }

    static PreOrderActivity openTickets() {
        return Robolectric.buildActivity(PreOrderActivity.class, fromSettings(R.id.mypreorder)).setup().get();
    }

    /**
     * Null until a dialog has been shown in this test.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A dialog button; its listener runs from the main looper, as on a device. */
    static void press(int which) {
        // Idling afterwards runs whatever the listener posted before the test looks at the next
        // dialog.
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        // Gives an empty string rather than null when no dialog exists, so waitFor conditions can
        // compare it directly.
        return dialog() == null ? "" : shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void giftByPhoneIsAcceptedAndShowsOnceInTheHistory() throws Exception {
        // a is made last, so a is signed in and buys the three tickets.
        Member b = member("0908080022"), a = member("0908080021");
        buy(3);
        PreOrderActivity screen = openTickets();
        // The give button on the first owned ticket opens the gift screen.
        tap(rowOf(tickets(screen, 0), 0).findViewById(R.id.itemType_1));
        TransferItemActivity give = Robolectric.buildActivity(TransferItemActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView phone = give.findViewById(R.id.giftPhone);
        tap(give.findViewById(R.id.gift_btn));
        // Pressing give with no quantity chosen is refused.
        assertEquals("請選擇轉贈數量", message());
        // Two presses set the quantity to 2, which the transfer log is later checked for.
        give.findViewById(R.id.add).performClick();
        give.findViewById(R.id.add).performClick();
        // A's own number is refused, and so is a number that is too short.
        phone.setText(a.phone);
        tap(give.findViewById(R.id.gift_btn));
        assertEquals("不可贈予本人", message());
        phone.setText("0912");
        tap(give.findViewById(R.id.gift_btn));
        assertEquals("號碼格式錯誤", message());
        phone.setText(b.phone);
        tap(give.findViewById(R.id.gift_btn));
        // The success message only appears after the server replies, so the test waits for it.
        waitFor(() -> message().equals("轉贈成功"));

        use(b);
        PreOrderActivity received = openTickets();
        // As b, the incoming gift is the row of item type 1, and tapping it asks for confirmation.
        tap(rowOf(tickets(received, 1), 1));
        assertEquals("確認是否接收轉贈商品", message());
        // The neutral button accepts the gift. The screen ignores the reply, so the server is
        // polled for the logged quantity of 2.
        press(DialogInterface.BUTTON_NEUTRAL);
        serverShows(api -> api.transferLog(), s -> s.contains("\"quantity\":2"));

        // a second gift, so a reload of the history must show two rows, not the first one again
        use(a);
        String rowId = rowId("0");
        // The phone goes without its leading zero, with 886 passed separately, and the quantity is
        // 1.
        call(api -> api.transferWarehouse(rowId, "886", b.phone.substring(1), "1"));
        use(b);
        String incoming = rowId("1");
        // The save menu item opens the transfer history, and btn2 shows the list that already
        // holds the first gift.
        shadowOf(received).clickMenuItem(R.id.save);
        ActivityController<TransferActivity> history = Robolectric.buildActivity(TransferActivity.class, shadowOf(received).getNextStartedActivity()).setup();
        history.get().findViewById(R.id.btn2).performClick();
        PreOrderView log = history.get().findViewById(R.id.menu);
        waitFor(() -> log.adapter.mDataList.size() == 1);
        assertEquals(5, log.adapter.mDataList.get(0).itemType);
        // The second gift is accepted through the API only, so the open history learns of it only
        // on reload.
        call(api -> api.acceptTransfer(incoming));
        List<Integer> shown = new ArrayList<>();
        // Records the list size at each full refresh. The last refresh must hold exactly the two
        // gifts.
        log.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { shown.add(log.adapter.mDataList.size()); }
        });
        // Pausing and resuming makes the history reload.
        history.pause().resume();
        waitFor(() -> shown.stream().anyMatch(n -> n >= 2));
        assertEquals(2, (int) shown.get(shown.size() - 1));
        assertEquals(5, log.adapter.mDataList.get(1).itemType);
    }

    @Test
    public void outgoingGiftIsCancelledRejectedAndTakenBack() throws Exception {
        Member b = member("0908080032"), a = member("0908080031");
        buy(3);
        String rowId = rowId("0");
        // A gives one of three tickets to b, which leaves a row in status 1 that a's screen lists
        // as item type 2.
        call(api -> api.transferWarehouse(rowId, "886", b.phone.substring(1), "1"));
        tap(rowOf(tickets(openTickets(), 2), 2));
        assertEquals("確認是否取消轉贈商品", message());
        // In this dialog the negative button carries out the cancellation. Afterwards no row may
        // stay in status 1.
        press(DialogInterface.BUTTON_NEGATIVE);
        serverShows(api -> api.getWarehouseWithPage("1"), s -> !s.contains("\"status\":\"1\""));

        call(api -> api.transferWarehouse(rowId, "886", b.phone.substring(1), "1"));
        use(b);
        tap(rowOf(tickets(openTickets(), 1), 1));
        // B rejects the second gift with the negative button, and a's row turns to status 2.
        press(DialogInterface.BUTTON_NEGATIVE);
        use(a);
        serverShows(api -> api.getWarehouseWithPage("1"), s -> s.contains("\"status\":\"2\""));

        // The rejected gift shows to a as item type 3. Taking it back leaves no status 2 row and
        // restores the quantity of 3.
        tap(rowOf(tickets(openTickets(), 3), 3));
        assertEquals("確認是否收回轉贈商品", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        serverShows(api -> api.getWarehouseWithPage("1"), s -> !s.contains("\"status\":\"2\"") && s.contains("\"quantity\":3"));
    }

    @Test
    public void pickUpShowsTicketBarcodesRenewsThemAndGivesBackOnClose() throws Exception {
        member("0908080041");
        buy(2);
        // Claims a coupon, which shows on the coupon tab as item type 6 at the top.
        call(api -> api.getCouponWithActivityID("FARM2024"));
        PreOrderActivity screen = openTickets();
        PreOrderView coupons = screen.findViewById(R.id.couponView);
        waitFor(() -> pos(coupons, 6) == 0);
        // the coupon tab shown and laid out asks for a next page only if there is one
        tap(screen.findViewById(R.id.rightBtn));
        // Lays out the coupon list. settled then lets any page request it sent be answered before
        // the first row is checked again.
        row(coupons.findViewById(R.id.rv_list), 0);
        settled(coupons);
        assertEquals(0, pos(coupons, 6));
        // The pick-up button of the first ticket opens the pick-up screen, with the ticket passed
        // as obj.
        tap(rowOf(tickets(screen, 0), 0).findViewById(R.id.itemType));
        Intent open = shadowOf(screen).getNextStartedActivity();
        ReceiveItemActivity take = Robolectric.buildActivity(ReceiveItemActivity.class, open).setup().get();
        // Taking with no quantity is refused with the same prompt as giving. One press of add then
        // asks for one ticket.
        tap(take.findViewById(R.id.take_btn));
        assertEquals("請選擇轉贈數量", message());
        take.findViewById(R.id.add).performClick();
        tap(take.findViewById(R.id.take_btn));
        TextView ticket = take.findViewById(R.id.giftCodeText);
        waitFor(() -> ticket.getText().length() > 0);
        String first = ticket.getText().toString();
        // before the countdown ends the ticket is kept: once the screen's requests are answered, the first still shows
        HomeFeedJobsTest.settled(take);
        assertEquals(first, ticket.getText().toString());
        // The item code shown is the fun_number from the obj the ticket row passed in.
        assertEquals(new JSONObject(open.getStringExtra("obj")).getString("fun_number"), ((TextView) take.findViewById(R.id.itemCodeText)).getText().toString());
        // Of the two tickets bought, one is held by the pick-up, so the warehouse shows quantity
        // 1.
        serverShows(api -> api.getWarehouseWithPage("1"), s -> s.contains("\"quantity\":1"));

        // the countdown runs out: the barcodes are renewed with a new ticket
        Field drawnAt = ReceiveItemActivity.class.getDeclaredField("timeTmp");
        drawnAt.setAccessible(true);
        // Moving the start time back by 91,000 ms makes the countdown look expired. Idling one
        // second lets its tick draw a new ticket.
        drawnAt.set(take, (Long) drawnAt.get(take) - 91_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !ticket.getText().toString().equals(first));

        // Closing finishes the screen and gives the held ticket back, so the quantity returns to
        // 2.
        take.findViewById(R.id.barcodeViewCloseBtn).performClick();
        assertTrue(take.isFinishing());
        serverShows(api -> api.getWarehouseWithPage("1"), s -> s.contains("\"quantity\":2"));
    }

    @Test
    public void pointsGoToAnotherMemberAsTheBalanceAllows() throws Exception {
        Member b = member("0908080052");
        // Both members get the same store number, and their profiles are saved with it before
        // points are given.
        new RaiUserData(context()).setStrNo("QH01");
        MeUserData meB = new MeUserData(new JSONObject(b.me));
        call(api -> api.SetMe(meB));
        member("0908080051");
        new RaiUserData(context()).setStrNo("QH01");
        MeUserData meC = new MeUserData(new JSONObject(new RaiUserData(context()).getUserData()));
        call(api -> api.SetMe(meC));

        // The giving member, made last, starts with a balance of 100.
        TransferPointActivity give = Robolectric.buildActivity(TransferPointActivity.class, fromSettings(R.id.transferpoint)).setup().get();
        TextView balance = give.findViewById(R.id.pointmsg), phone = give.findViewById(R.id.phonetext), points = give.findViewById(R.id.pointtext);
        waitFor(() -> balance.getText().toString().equals("目前點數：100"));
        // Each row is points, phone and the expected refusal: 500 is above the balance of 100, 00
        // is zero, and the short number is malformed.
        String[][] refused = {{"500", b.phone, "點數不足"}, {"00", b.phone, "請輸入轉贈點數"}, {"30", "0912", "號碼格式錯誤"}};
        for (String[] r : refused) {
            points.setText(r[0]);
            phone.setText(r[1]);
            give.findViewById(R.id.okBtn).performClick();
            // The negative button confirms the send, and only then is the input checked.
            press(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(r[2], message());
        }
        // The points text still holds 30 from the last refused row. Only the phone changes, and
        // this number has no account on the server.
        phone.setText("0908080059");
        give.findViewById(R.id.okBtn).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> message().equals("對方可能尚未註冊"));

        phone.setText(b.phone);
        give.findViewById(R.id.okBtn).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        // B receives 30 points. The negative button then closes the success dialog and finishes
        // the screen.
        waitFor(() -> message().equals("發送成功"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(give.isFinishing());
        use(b);
        // B's balance reads 130, from 100 plus the 30 given.
        assertEquals("130", call(api -> api.FuncomMe()).getJSONObject("data").getJSONObject("data").getString("cpts"));
    }
}
