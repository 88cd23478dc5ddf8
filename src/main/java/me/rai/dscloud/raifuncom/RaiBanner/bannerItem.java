/*
 * Banner entry built either from explicit fields or from a parsed map node, and later turned into
 * RaiAdBannerData by RaiAdBanner.setData. The id, type and question are public, and the image URL
 * is read through getImage.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

import java.util.HashMap;

public class bannerItem {
    public  int  mType;
    public  String mID;
    public  String mQuestion;
    public  Object tag;

    private String mEffecCount;
    private String mEndTime;
    private  String mStarttime;
    private  String mShowCount;
    private String mImage;

    /**
     * Leaves mQuestion null; RaiAdBanner copies it into mQa, which BannerAdapter checks for null
     * before passing a non-type-3 item on.
     */
    public bannerItem(String mID, String effecCount, String starttime, String endTime,String showCount,String image ,int type) {
        mEffecCount = effecCount;
        mEndTime = endTime;
        mStarttime = starttime;
        mShowCount = showCount;
        mImage = image;
        this.mID = mID;
        mType = type;
    }

    /**
     * True only when image, question and id all match; all three must be non-null on this item.
     */
    public boolean sameAs(bannerItem item){
        if( mImage.equals(item.mImage)  && mQuestion.equals(item.mQuestion) &&  mID.equals(item.mID) )
            return true;
        return false;
    }

    /**
     * Expects an id key, a qa question key and a nested resource map holding url, and a missing
     * question becomes an empty string. mType is never set here, so it stays 0.
     */
    public bannerItem(HashMap node) {
        String  id = (String)node.get("id");
        mID = id;
        mQuestion = (String)node.get("qa question");
        if(mQuestion==null)
            mQuestion = "";
        // The whole node is kept as the tag.
        tag = node;
        mID = (String)node.get("id");
        HashMap resource = ((HashMap)node.get("resource"));
        mImage = (String)resource.get("url");
    }

    public String getImage(){
        return mImage;
    }

}
