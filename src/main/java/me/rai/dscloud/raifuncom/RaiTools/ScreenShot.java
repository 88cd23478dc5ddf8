package me.rai.dscloud.raifuncom.RaiTools;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Notices screenshots by watching the image table of MediaStore: a new image whose path names a
 * screenshot folder or file, added within the last few seconds, counts as one. Reading MediaStore
 * needs the storage (or media images) permission; without it nothing is reported.
 */
public class ScreenShot {

    public interface CallbackListener {
        /**
         * Called on a background thread with the file path of the new screenshot.
         */
        void onShot(String path);
    }

    private static ScreenShot sInstance;

    /**
     * An image older than this when the change arrives is not a new screenshot.
     */
    private static final long MAX_AGE_SECONDS = 10;

    private Context mContext;
    private CallbackListener mListener;
    private ContentObserver mObserver;
    /**
     * MediaStore reports one image several times, so the last reported path is not reported again.
     */
    private String mLastPath = "";

    private ScreenShot() {
    }

    public static synchronized ScreenShot getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenShot();
        }
        return sInstance;
    }

    /**
     * The observer is registered once, on the application context; a later call only replaces the
     * listener.
     */
    public synchronized void register(Activity activity, CallbackListener listener) {
        mListener = listener;
        if (mObserver != null) return;
        mContext = activity.getApplicationContext();
        mObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewImage();
            }
        };
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    private void checkNewImage() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = mContext.getContentResolver().query(uri, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) return;
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            if (path == null) return;
            long now = System.currentTimeMillis() / 1000;
            if (now - dateAdded > MAX_AGE_SECONDS) return;
            if (!path.toLowerCase().contains("screenshot")) return;
            CallbackListener listener;
            synchronized (this) {
                if (path.equals(mLastPath)) return;
                mLastPath = path;
                listener = mListener;
            }
            if (listener != null) {
                listener.onShot(path);
            }
        } catch (SecurityException e) {
            // No permission to read images.
        }
    }
}
