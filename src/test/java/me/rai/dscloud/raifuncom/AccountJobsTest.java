package me.rai.dscloud.raifuncom;

import static me.rai.dscloud.raifuncom.LoginJobsTest.next;
import static me.rai.dscloud.raifuncom.LoginJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import me.rai.dscloud.raifuncom.Activity.EditDataActivity;
import me.rai.dscloud.raifuncom.Activity.EditUserInfoAtivity;
import me.rai.dscloud.raifuncom.Activity.ForceSettingActivity;
import me.rai.dscloud.raifuncom.Activity.ImageCropperActivity;
import me.rai.dscloud.raifuncom.Activity.LogoutActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.ThirdPartyLoginActivity;
import me.rai.dscloud.raifuncom.Activity.UserInfoActivity;

/** The account centre, the settings tab and the member barcode. */
public class AccountJobsTest extends StubServerTest {

    /** A signed-in member whose card is open (profile saved with the online shop, as the forced form does). */
    static RaiUserData member(String phone) throws Exception {
        RaiUserData user = signIn(phone);
        user.setStrNo("QH00");
        MeUserData me = new MeUserData(null);
        me.display_name = "小五";
        me.name = "王小五";
        me.city = "臺北市";
        me.town = "大安區";
        call(api -> api.SetMe(me));
        return user;
    }

    /** The settings tab once the member's ME and FUNCOMME replies are in. */
    static ActivityController<MainActivity> settings() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !new RaiUserData(context()).getFuncomMe().equals(""));
        return mc;
    }

    static <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.user_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject profile() throws Exception {
        return call(api -> api.Me()).getJSONObject("data").getJSONObject("profile").getJSONObject("data");
    }

    /** One field through EditDataActivity: its row's text is set, then the footer saves it. */
    static void editOne(String value) {
        EditDataActivity edit = open(EditDataActivity.class);
        ((EditText) row(edit, 0).findViewById(R.id.subtitle)).setText(value);
        press(row(edit, 1));
        waitFor(edit::isFinishing);
    }

    @Test
    public void settingsTabShowsTheMemberAndLogsOutWhenTheSessionEnds() throws Exception {
        member("0955000201");
        WarehouseJobsTest.buy(3); // a warehouse row of 3
        String row = WarehouseJobsTest.rowId("0");
        call(api -> api.ticketPickUp(row, "1")); // 1 out on an unused pick-up ticket
        ActivityController<MainActivity> mc = settings();
        MainActivity main = mc.get();
        waitFor(() -> text(main, R.id.myPoint).equals("102")); // 100 on opening the card, 2 for the 285 paid
        assertEquals("小五", text(main, R.id.display_name));
        assertTrue(text(main, R.id.phone), text(main, R.id.phone).endsWith("+886955****01"));
        assertEquals(View.GONE, main.findViewById(R.id.loginbtn).getVisibility());
        assertEquals("2", ticketCount(main));
        // The TICKET reply sends the unused ticket back; the next visit counts it in the warehouse again.
        WarehouseJobsTest.serverShows(api -> api.ticket(), s -> s.contains("\"status\":2"));
        mc.pause().resume();
        waitFor(() -> ticketCount(main).equals("3"));

        call(api -> api.LogOut()); // the session ends on the server, e.g. signed out elsewhere
        mc.pause().resume();
        waitFor(() -> !new RaiUserData(context()).isLogin() && main.findViewById(R.id.loginbtn).getVisibility() == View.VISIBLE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** 我的票卷 in the home list's header: the warehouse count from SettingView's WAREHOUSECOUNT reply. */
    static String ticketCount(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.menu1).findViewById(R.id.rv_list);
        return ((TextView) CartJobsTest.row(rv, 0).findViewById(R.id.totalcount)).getText().toString();
    }

    static void writeSettings(int mode) {
        shadowOf(context().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), context().getPackageName(), mode);
    }

    @Test
    public void memberBarcodeShowsAtFullBrightness() throws Exception {
        member("0955000202");
        MainActivity main = settings().get();
        String vip = new RaiUserData(context()).getFuncomMeVipNo();
        writeSettings(AppOpsManager.MODE_ERRORED);
        LoginJobsTest.tap(main, R.id.showBarCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next().getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED); // the member allows the app to change system settings
        LoginJobsTest.tap(main, R.id.showBarCode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainbarcodeView).getVisibility());
        assertEquals(vip, text(main, R.id.barcodeStr));
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0.001);
        LoginJobsTest.tap(main, R.id.mainCloseBarCode);
        assertEquals(View.GONE, main.findViewById(R.id.mainbarcodeView).getVisibility());
    }

    @Test
    public void accountCentreEditsNicknameNameBirthdayAndProfile() throws Exception {
        member("0955000203");
        MainActivity main = settings().get();
        LoginJobsTest.tap(main, R.id.setUserData);
        UserInfoActivity info = open(UserInfoActivity.class);
        press(row(info, 2));
        editOne("阿五");
        assertEquals("阿五", call(api -> api.Me()).getJSONObject("data").getString("display_name"));

        press(row(info, 3));
        ActivityController<EditUserInfoAtivity> ec = Robolectric.buildActivity(EditUserInfoAtivity.class, next()).setup();
        EditUserInfoAtivity form = ec.get();
        press(row(form, 0));
        editOne("王阿五");
        press(row(form, 2));
        EditDataActivity birthday = open(EditDataActivity.class);
        press(row(birthday, 0).findViewById(R.id.subtitle));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        press(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        press(row(birthday, 1));
        waitFor(birthday::isFinishing);
        assertEquals("王阿五", profile().getString("name"));
        assertEquals("1990/5/12", profile().getString("birthday"));

        ec.pause().resume();
        waitFor(() -> "網購店-QH".equals(((TextView) row(form, 7).findViewById(R.id.title)).getText().toString()));
        press(row(form, 1).findViewById(R.id.select2_btn));
        EditText barcode = row(form, 5).findViewById(R.id.subtitle);
        barcode.setText("/AB12");
        press(row(form, 8));
        assertEquals("電子發票格式錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        barcode.setText("/AB+1234");
        press(row(form, 8));
        waitFor(form::isFinishing);
        JSONObject p = profile();
        assertEquals(1, p.getInt("sex"));
        assertEquals("/AB+1234", p.getString("cellphone_barcode"));
        assertEquals("臺北市", p.getString("city"));
        assertEquals("大安區", p.getString("town"));
    }

    @Test
    public void forcedMemberFormFillsFromTheCounterRecordAndOpensTheCard() throws Exception {
        signIn("0987654321"); // joined at a shop counter before (seed offline member), no card in the app yet
        Robolectric.buildActivity(MainActivity.class).setup();
        ForceSettingActivity form = open(ForceSettingActivity.class);
        waitFor(() -> form.findViewById(R.id.forceSetHint).getVisibility() == View.GONE
                && "林小美".equals(new MeUserData(json(new RaiUserData(context()).getUserData())).name));
        assertEquals("1990-05-12", profile().getString("birthday"));
        assertEquals(2, profile().getInt("sex")); // the record's 女, in the app's 1/2 code
        pick(row(form, 4).findViewById(R.id.select2), "臺北市");
        pick(row(form, 4).findViewById(R.id.select1), "大安區");
        press(row(form, 9));
        waitFor(form::isFinishing);
        assertEquals("大安區", profile().getString("town"));
        JSONObject card = call(api -> api.FuncomMe()).getJSONObject("data").getJSONObject("data");
        assertEquals("M000000000001", card.getString("vip_no"));
        assertEquals("250", card.getString("cpts"));
        assertEquals("QH00", card.getString("str_no"));
    }

    /** The member chooses an entry of a spinner. */
    static void pick(Spinner spinner, String entry) {
        waitFor(() -> true);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        }
        waitFor(() -> entry.equals(spinner.getSelectedItem()));
    }

    static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void bindAndUnbindLineAndRefuseAnAccountOfAnotherMember() throws Exception {
        signIn("0955000204");
        call(api -> api.tokenBind("line-taken-5", "line"));
        member("0955000205");
        MainActivity main = settings().get();
        LoginJobsTest.startFacebookSdk();
        LoginJobsTest.tap(main, R.id.setUserData);
        UserInfoActivity info = open(UserInfoActivity.class);
        press(row(info, 4));
        ThirdPartyLoginActivity third = open(ThirdPartyLoginActivity.class);
        assertEquals("尚未登入", text(third, R.id.lineText));

        lineBind(third, "line-taken-5");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("綁定失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("綁定", text(third, R.id.lineBtn));
        lineBind(third, "line-own-5");
        waitFor(() -> text(third, R.id.lineBtn).equals("解除綁定"));
        assertEquals("LINE 用戶", text(third, R.id.lineText));
        LoginJobsTest.tap(third, R.id.lineBtn);
        waitFor(() -> text(third, R.id.lineBtn).equals("綁定"));
        assertEquals("尚未登入", text(third, R.id.lineText));
    }

    /** The LINE button's login intent, answered by the LINE app with SUCCESS and this account's token. */
    static void lineBind(ThirdPartyLoginActivity third, String token) {
        LoginJobsTest.tap(third, R.id.lineBtn);
        shadowOf(third).receiveResult(next(), Activity.RESULT_OK,
                new Intent().putExtra("response_code", "SUCCESS").putExtra("access_token", token));
    }

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    @Test
    public void avatarFromCameraAndFromGalleryIsUploaded() throws Exception {
        member("0955000206");
        MainActivity main = settings().get();
        String before = "";
        for (int btn : new int[]{R.id.camerabtn, R.id.picbtn}) {
            LoginJobsTest.tap(main, R.id.userImage);
            ImageCropperActivity cropper = open(ImageCropperActivity.class);
            LoginJobsTest.tap(cropper, btn);
            Intent request = next();
            Intent result = new Intent();
            if (btn == R.id.camerabtn) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
                result.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            } else {
                // The picker hands on a document of the media provider, readable as a stream only.
                Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A5");
                shadowOf(context().getContentResolver()).registerInputStreamSupplier(picked,
                        () -> new ByteArrayInputStream(Base64.getDecoder().decode(PNG)));
                result.setData(picked);
            }
            shadowOf(cropper).receiveResult(request, Activity.RESULT_OK, result);
            waitFor(cropper::isFinishing);
            assertEquals("setting", shadowOf(cropper).getResultIntent().getStringExtra("reload"));
            String avatar = profile().getString("avatar");
            assertTrue(avatar.startsWith(server.url() + "/img/avatar/") && !avatar.equals(before));
            before = avatar;
        }
    }

    @Test
    public void logoutFromTheAccountCentre() throws Exception {
        member("0955000207");
        MainActivity main = settings().get();
        LoginJobsTest.tap(main, R.id.setUserData);
        UserInfoActivity info = open(UserInfoActivity.class);
        press(row(info, 5));
        LogoutActivity logout = open(LogoutActivity.class);
        LoginJobsTest.tap(logout, R.id.logoutBtn);
        waitFor(logout::isFinishing);
        assertEquals(false, new RaiUserData(context()).isLogin());
        shadowOf(info).receiveResult(logout.getIntent(), shadowOf(logout).getResultCode(), shadowOf(logout).getResultIntent());
        assertTrue(info.isFinishing());
        assertEquals("setting", shadowOf(info).getResultIntent().getStringExtra("reload"));
        assertNotNull(call(api -> api.Me()).optString("fail", null));
    }
}
