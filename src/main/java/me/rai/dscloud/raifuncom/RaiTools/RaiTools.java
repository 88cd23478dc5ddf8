/*
 * Static Android helpers with no shared state. Two installers put an InputFilter on an EditText
 * that rejects typed chunks containing listed symbols. gps2m computes a great-circle distance, and
 * gpsAdd reuses it for a place name. Further methods give the current weekday and time, compare
 * two HH:mm times, and read the package version.
 */
package me.rai.dscloud.raifuncom.RaiTools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RaiTools {

    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        InputFilter filter = new InputFilter() {

            // Returning "" drops the whole inserted chunk, and returning null keeps it unchanged.
            // A paste with any listed symbol is rejected entirely.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) return "";
                return null;
            }
        };
        // setFilters replaces the whole filter array, so any filter set on this EditText earlier,
        // such as a length limit, is removed.
        editText.setFilters(new InputFilter[]{filter});
    }

    public static void setEditTextInhibitInputSpeChat(EditText editText, final int max) {
        InputFilter filter = new InputFilter() {

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Unlike the other overload, '+', '.', '/' and the long dash are not in this
                // class, so they are allowed.
                String speChat = "[`~!@#$%^&*()=|{}':;',\\[\\]<>?~！@#￥%……&*（）|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                // dend is the end of the replaced range in the existing text, not the resulting
                // length. With max 10, typing at the end is accepted while the text is at most 10
                // long, so it can reach 11.
                if (!matcher.find() && dend <= max) return null;
                return "";
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        // Haversine formula on a sphere. One degree of latitude at a fixed longitude gives about
        // 111319.4908 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84標準參考橢球中的地球長半徑(單位：m)
        // Rounds to four decimal places, to 0.1 mm.
        s = Math.round(s * 10000d) / 10000d;
        return s;
    }

    public static double gpsAdd(double lat_a, double lng_a, Context ctx, String name) {

        Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());

        try {

            // Only the first geocoder match is used. No match or an IOException returns -1, which
            // callers must tell apart from a real distance.
            List<Address> address = geocoder.getFromLocationName(name, 1);

            if (address.size() > 0) {

                return gps2m(lat_a, lng_a, address.get(0).getLatitude(), address.get(0).getLongitude());

            }

        } catch (IOException e) {

            e.printStackTrace();

        }

        return -1;

    }

    public static int getWeekToday() {
        Calendar c = Calendar.getInstance();//獲得系統日曆
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));//設定GMT+8時區
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this yields Sunday 0 through Saturday 6
        // for GMT+8.
        return c.get(Calendar.DAY_OF_WEEK) - 1;//0-6
    }

    public static String getTimeToday() {
        Date date = new Date();
        // Uses the device's default time zone, unlike getWeekToday.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    public static boolean compare(String time1, String time2) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Both times are parsed onto the same base day, so only hours and minutes matter.
        // Malformed input throws ParseException to the caller.
        Date date1 = sdf.parse(time1);
        Date date2 = sdf.parse(time2);
        // The comparison is strict. "09:30" against "10:00" is true, while equal times return
        // false.
        if (date1.before(date2)) {//date1在date2之前
            return true;
        } else {
            return false;
        }
    }

    public static String getVersionCode(Context context) {
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Appending the int versionCode to "" yields its decimal text, or "" if the package is
            // not found.
            version += packageManager.getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context context) {
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
