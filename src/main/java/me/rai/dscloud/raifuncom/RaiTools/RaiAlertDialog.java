/*
 * Shows a non-cancelable alert dialog with one or two buttons, in three variants: one whose button
 * only dismisses, one that finishes a given activity, and one that also offers a plain-text share
 * chooser before finishing. Each variant builds its dialog the same way and shows it only if the
 * passed context, cast to Activity, is not finishing, so that context must be an Activity.
 */
package me.rai.dscloud.raifuncom.RaiTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class RaiAlertDialog {
    public static void showMessage(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message);
        // With cancel turned off, back presses and outside taps do not close the dialog, so a
        // button is the only way out.
        builder.setCancelable(false);
        builder.setNegativeButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );
        // Showing is skipped for an activity that is already finishing; a context that is not an
        // Activity throws ClassCastException here.
        if (!((Activity) context).isFinishing()) {
            builder.show();
        }
    }

    /**
     * The context builds and gates the dialog, while activity is the one finished on click;
     * callers may pass the same object for both.
     */
    public static void showMessageAndFinish(Context context, String title, String message, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        activity.finish();
                    }
                }
        );
        if (!((Activity) context).isFinishing()) {
            builder.show();
        }
    }

    public static void showMessageAndShareFinish(final Context context, String title, String message, final Activity activity,final String shareMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message);
        builder.setCancelable(false);
        DialogInterface.OnClickListener shareFuncListener, returlFuncListener;

        returlFuncListener =  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();
            }
        };
        // This listener launches a chooser for a text/plain ACTION_SEND carrying shareMsg, then
        // finishes the activity just as the other button does.
        shareFuncListener =  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT,shareMsg);
                intent.setType("text/plain");
                context.startActivity(Intent.createChooser(intent, "轉贈"));
                activity.finish();
            }
        };


        // Both buttons end in finish, so the activity closes whichever one is tapped.
        builder.setPositiveButton("確定", returlFuncListener);
        builder.setNegativeButton("分享到社群", shareFuncListener);
        if (!((Activity) context).isFinishing()) {
            builder.show();
        }
    }


}
