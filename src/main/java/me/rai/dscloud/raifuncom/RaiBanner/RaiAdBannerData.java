/*
 * Holds one banner page: a bitmap shown first, an image URL loaded over it when non-empty, an id
 * reported as the shown page, a type that chooses the click action, and the mQa value that is
 * matched against commodity ids or passed to the click listener.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

import android.graphics.Bitmap;

public class RaiAdBannerData {
    public String mQa;
    Bitmap              mBitmap;
    String              mUrl = "";
    /**
     * Starts as an empty string, so items built without a URL keep their bitmap.
     */
    String              mImageUrl = "";
    String              mID = "";
    String test = "https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/image%2Fexample.jpg?alt=media&token=YOUR_TOKEN";

    public void setBitmap(Bitmap bitmap){
        mBitmap = bitmap;
    }
    public void setImageUrl(String url){
        mImageUrl = url;
    }
    public String getImageUrl() {return mImageUrl;}

    public Object tag;

    /**
     * Type 3 makes BannerAdapter open a commodity by mQa, and any other value hands the item to
     * the click listener.
     */
    int             type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Bitmap getBitmap(){
        return mBitmap;
    }

    public void setUrl(String url){
        mUrl = url;
    }
    public String getUrl(){
        return mUrl;
    }


    public void setQa( String qa ){
        mQa = qa;
    }
    public String getQa(){
        return mQa;
    }

    public String getId(){
        return mID;
    }
    public void setId(String id ){
        mID = id;
    }

}
