package me.rai.dscloud.raifuncom.RaiTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness for the barcode screens, on the system scale of 0 to 255. Changing the system
 * setting needs the WRITE_SETTINGS permission, which the user grants in the system settings
 * screen opened by getPermissions.
 */
public class RaiSystemSetting {

    /**
     * True when the app may change the system brightness. Callers call getPermissions and do
     * nothing else when it is false.
     */
    public static boolean isAutoBrightness(Activity activity) {
        return Settings.System.canWrite(activity);
    }

    /**
     * Opens the system screen where the user allows this app to change system settings.
     */
    public static void getPermissions(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * The system brightness, 0 to 255; 255 when it cannot be read.
     */
    public static int getScreenBrightness(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets the system brightness and the brightness of this activity's window, which shows at once
     * even while automatic brightness is on. value runs from 0 to 255.
     */
    public static void setBrightness(Activity activity, int value) {
        if (Settings.System.canWrite(activity)) {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
