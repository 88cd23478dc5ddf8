/*
 * Sends app telemetry to Firebase Realtime Database and watches a remote config node. The
 * constructor reads the device's FCM token once and uses it as the per-device key for every write.
 * addApiTime and addEvt each write an EventMode record keyed by the current millisecond.
 * versionUpdate attaches a listener on config/Android that turns each snapshot into UpdateData and
 * passes it to the caller's RaiLogDataInterface. The reference and listener are static, so they
 * are shared across instances.
 */
package me.rai.dscloud.raifuncom.RaiTools;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import me.rai.dscloud.raifuncom.RaiUserData;

public class RaiLogData {
    /**
     * Static, so a later versionUpdate call from any instance can find and remove the listener
     * attached earlier.
     */
    static DatabaseReference mPostReference;
    RaiLogDataInterface mRaiLogDataInterface;
    static ValueEventListener mPostListener;
    String gcm = "";
    RaiUserData userdata;
    public RaiLogData(Context context){
        userdata = new RaiUserData(context);
        gcm = userdata.getFCMToken();
        // Keeps an empty token from producing an empty path segment in the log keys.
        if(gcm.equals(""))
        gcm = "no fcm";
    }
    public void versionUpdate(RaiLogDataInterface raiLogDataInterface){
        mRaiLogDataInterface = raiLogDataInterface;
        FirebaseDatabase.getInstance();
        // addValueEventListener delivers the current value and then every later change under
        // config/Android until removed. Each call to versionUpdate, from any instance, replaces the
        // previous listener, and the listener reports to the latest interface.
        if (mPostReference != null && mPostListener != null)
            mPostReference.removeEventListener(mPostListener);
        mPostReference = FirebaseDatabase.getInstance().getReference().child("config").child("Android");


        ValueEventListener addPostEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A node that is missing or cannot be mapped gives null, and nothing is reported.
                // Cancellation is not reported either.
                UpdateData data = dataSnapshot.getValue(UpdateData.class);
                if (data == null)
                    return;
                String title = data.title;
                mRaiLogDataInterface.versionUpdate(data);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mPostReference.addValueEventListener(addPostEventListener);
        mPostListener = addPostEventListener;
    }

    //api耗費時間
    public  void addApiTime(String name,long times){
        long time= System.currentTimeMillis();
        // Write a message to the database
        String uid = userdata.getFuncomMeVipNo();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The duration is stored as text with a leading space; for example, 1500 becomes " 1500
        // ms".
        EventMode eventMode = new EventMode("apiName",name,String.format(" %d ms",times),uid);
        // The key is the write time in milliseconds. A second write for the same device in the
        // same millisecond replaces the first.
        database.getReference("apiLog").child(gcm).child(""+time).setValue(eventMode);
        // Durations over 1000 ms are also copied under apiLogLong. For example, 1500 ms goes to
        // both paths, while exactly 1000 ms goes only to apiLog.
        if(times>1000)
        database.getReference("apiLogLong").child(gcm).child(""+time).setValue(eventMode);

    }


    //記錄事件
    public   void addEvt(String type,String evt,String tag){
        long time= System.currentTimeMillis();
        // Write a message to the database
        String uid = userdata.getFuncomMeVipNo();
        EventMode eventMode = new EventMode(type,evt,tag,uid);
        // Same millisecond keying as addApiTime, but under "log".
        FirebaseDatabase.getInstance().getReference("log").child(gcm).child(""+time).setValue(eventMode);

    }

    /**
     * The public getters let Firebase serialize each record as type, evt, tag and userNumber
     * fields.
     */
    public class EventMode{
        public EventMode(String type, String evt, String tag,String userNumber) {
            this.type = type;
            this.evt = evt;
            this.tag = tag;
            this.userNumber = userNumber;
        }
        String type;
        String evt;
        String tag;
        String userNumber;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getEvt() {
            return evt;
        }

        public void setEvt(String evt) {
            this.evt = evt;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getUserNumber() {
            return userNumber;
        }

        public void setUserNumber(String userNumber) {
            this.userNumber = userNumber;
        }
    }
}
