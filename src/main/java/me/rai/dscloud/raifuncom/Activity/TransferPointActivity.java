/*
 * Lets the user send points to another phone number after a confirm dialog. onCreate asks the
 * server for account data through FuncomMe; the reply is stored in RaiUserData, and UpdateMyPoint
 * reads the balance from there into mDataDic and the label. sendPointEvt checks the amount against
 * that cached balance and checks the phone number before calling funcomPointGive. Each give reply
 * triggers another FuncomMe so the balance refreshes. Replies and failures come back through
 * apiServiceDelegate, which moves dialog work to the UI thread.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.RaiTools.RaiCheckData;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferPointActivity extends AppCompatActivity {

    EditText phonetext;
    EditText pointtext;
    TextView msgtext;
    TextView pointmsg;
    /**
     * Inner data object from the cached account reply; null until UpdateMyPoint parses one, and
     * sendPointEvt refuses any transfer while it is null.
     */
    JSONObject mDataDic;

    RaiUserData mRaiUserData;
    ApiService mApiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_point);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("點數轉贈");
        mRaiUserData = new RaiUserData(this);

        phonetext = findViewById(R.id.phonetext);
        pointtext = findViewById(R.id.pointtext);
        msgtext = findViewById(R.id.msgtext);
        pointmsg = findViewById(R.id.pointmsg);

        mApiService = new ApiService(this);
        mApiService.delegate = apiServiceDelegate;

        findViewById(R.id.okBtn).setOnClickListener(okBtnEvt);

        msgtext.setText("");
        pointmsg.setText("讀取中");
        // The balance label shows the loading text until a successful reply reaches UpdateMyPoint.
        mApiService.FuncomMe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        finish();
        return true;
    }

    View.OnClickListener okBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TransferPointActivity.this);

            builder.setTitle("提示訊息");

            builder.setMessage("是否確認要轉出點數？");

            // The confirm action sits on the negative button and starts sendPointEvt; the
            // cancel-labelled positive button only dismisses the dialog.
            builder.setNegativeButton("確定", new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int which) {
                    sendPointEvt();
                }

            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int which) {

                }

            });

            builder.show();

        }
    };

    /**
     * Reads the balance back from RaiUserData rather than from the reply, so the stored string
     * must hold a data object with a cpts field. An empty store shows 0 and leaves mDataDic
     * unchanged; a parse failure shows an error text.
     */
    private void UpdateMyPoint(){
        String funcomMeStr = mRaiUserData.getFuncomMe();
        if (funcomMeStr.equals("")){
            pointmsg.setText("目前點數：0");
            return;
        }

        try {
            JSONObject funcomMeData = new JSONObject(funcomMeStr);
            mDataDic = funcomMeData.getJSONObject("data");
            pointmsg.setText("目前點數："+mDataDic.getString("cpts"));
        } catch (JSONException e) {
            e.printStackTrace();
            pointmsg.setText("發生錯誤");
        }
    }

    private void sendPointEvt(){

        String sPhone = phonetext.getText().toString();

        // Only the exact texts "0" and "" are refused here. A value such as "00" is refused once
        // it is parsed below.
        if (pointtext.getText().toString().equals("0")){
            RaiAlertDialog.showMessage(this,"提示訊息","請輸入轉贈點數");
            return;
        }


        if (pointtext.getText().toString().equals("")){
            RaiAlertDialog.showMessage(this,"提示訊息","請輸入轉贈點數");
            return;
        }

        // Strips one leading 0 before the country code is added; for example, 0912345678 is
        // checked and sent as 912345678.
        if(sPhone.length() > 1 && sPhone.charAt(0)=='0'){
            sPhone = sPhone.substring( 1, sPhone.length() );
        }

        int iPoint;
        try {
            // Text that is not an integer, or is beyond the int range, throws here and is refused
            // like an empty amount.
            iPoint = Integer.parseInt(pointtext.getText().toString());
        } catch (NumberFormatException e) {
            RaiAlertDialog.showMessage(this,"提示訊息","請輸入轉贈點數");
            return;
        }
        if (iPoint == 0){
            RaiAlertDialog.showMessage(this,"提示訊息","請輸入轉贈點數");
            return;
        }
        int point = 0;
        if (mDataDic == null){
            RaiAlertDialog.showMessage(this,"提示訊息","點數不足");
            return;
        }
        // If cpts is missing, point stays 0, so any positive amount is refused as insufficient.
        try {
            point = Integer.parseInt(mDataDic.getString("cpts"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Checked only against the cached balance; for example, asking for 50 with cpts 30 is
        // refused without calling the server.
        if (iPoint > point){
            RaiAlertDialog.showMessage(this,"提示訊息","點數不足");
            return;
        }


        boolean isPhoneValid = RaiCheckData.isPhoneNumberValid( "+886" + sPhone, "886");
        if(isPhoneValid){
            // Sends the amount as typed, not the parsed value.
            mApiService.funcomPointGive("886",sPhone,pointtext.getText().toString());
        }else{
            RaiAlertDialog.showMessage(this,"提示訊息","號碼格式錯誤");
        }
    }

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override public void ServiceDelegateSendData(JSONObject resp_obj) throws JSONException {
            String APIName = resp_obj.getString("APIName");
            int i = -1;
            // Maps the reply name to an index for the second switch; unknown names give -1 and are
            // ignored.
            switch (APIName){
                case "FUNCOMME":
                    i = 0;
                    break;
                case "FUNCOMPOINTGIVE":
                    i = 1;
                    break;
                default:
                    i = -1;
                    break;
            }

            switch (i){
                case 0: //FUNCOMME
                    // Only a success status stores the data and refreshes the label; any other
                    // reply leaves the earlier balance on screen.
                    boolean status = resp_obj.has("status");
                    if (status){
                        String sStatus = resp_obj.getString("status");
                        if (sStatus.equals("success")){
                            JSONObject data = resp_obj.getJSONObject("data");
                            mRaiUserData.setFuncomMe(data.toString());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UpdateMyPoint();
                                }
                            });
                        }
                    }
                    break;
                case 1: //FUNCOMPOINTGIVE

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean status = resp_obj.has("status");
                                if (status && resp_obj.getString("status").equals("success")){

                                    JSONObject data = resp_obj.getJSONObject("data");

                                    String msgCode = data.getString("MSGCODE");
                                    // Success needs this exact message code text; any other code
                                    // is shown to the user after the failure text.
                                    if (msgCode.equals("0000 成功")){
                                        RaiAlertDialog.showMessageAndFinish(TransferPointActivity.this,"","發送成功",TransferPointActivity.this);
                                    }else {
                                        RaiAlertDialog.showMessage(TransferPointActivity.this,"","發送失敗\n"+data.getString("MSGCODE"));
                                    }
                                }else {
                                    RaiAlertDialog.showMessage(TransferPointActivity.this,"","發送失敗");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessage(TransferPointActivity.this,"","發送失敗");
                            }
                        }
                    });

                    // Runs at once on the delegate's thread, whatever the outcome, so the balance
                    // reloads after every give reply.
                    mApiService.FuncomMe();
                    break;
                default:
                    break;
            }
        }

        // Every failed call, including a failed FuncomMe, shows the same message saying the
        // recipient may not be registered.
        @Override public void ServiceDelegateSendDataFail(String error, ServiceDelegate.APIName inputId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RaiAlertDialog.showMessage(TransferPointActivity.this,"發送失敗","對方可能尚未註冊");
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
