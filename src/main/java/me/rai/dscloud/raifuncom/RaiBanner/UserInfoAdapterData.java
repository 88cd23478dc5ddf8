/*
 * Row model for a user-info list whose type field picks one of UserInfoAdapter's row kinds. Each
 * constructor or builder-style setter fills only the fields its kind uses and sets the type. The
 * setters return this, so they can be chained after new UserInfoAdapterData(). Fields a kind
 * doesn't use stay null or at their defaults, with touch starting true and max at 0.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

import me.rai.dscloud.raifuncom.Adapter.UserInfoAdapter;

import java.util.ArrayList;

public class UserInfoAdapterData {

    public int type = UserInfoAdapter.ITEM_TYPE_TEXT_SUBTEXT;
    public String title;
    public String subtitle;
    public String imageUrl;
    public String p;
    public boolean touch = true;    //是否可點擊
    /**
     * Only the two edit kinds set this; every other kind leaves it at 0.
     */
    public int max = 0;

    public ArrayList<String> spinner1arr;
    public ArrayList<String> spinner2arr;
    public String spinner1Str;
    public String spinner2Str;


    public UserInfoAdapterData(String title) {
        this.title = title;
        type = UserInfoAdapter.ITEM_TYPE_TEXT_SUBTEXT;
    }

    public UserInfoAdapterData(){
    }


    /**
     * Three strings make a date-select row that carries p.
     */
    public UserInfoAdapterData(String title, String subtitle, String p) {

        this.title = title;
        this.subtitle = subtitle;
        this.p = p;
        type = UserInfoAdapter.ITEM_TYPE_DATE_SELECT;
    }

    /**
     * The second argument is stored as imageUrl, not as subtitle, for an image row.
     */
    public UserInfoAdapterData(String title, String subtitle) {
        touch = true;
        this.title = title;
        this.imageUrl = subtitle;
        type = UserInfoAdapter.ITEM_TYPE_TEXT_IMAGE;
    }

    /**
     * Adding an int makes an edit row with p and max; editOnely fills the same fields for
     * ITEM_TYPE_EDIT_ONELY.
     */
    public UserInfoAdapterData(String title, String subtitle,String p, int max) {
        this.title = title;
        this.subtitle = subtitle;
        this.p = p;
        this.max = max;
        type = UserInfoAdapter.ITEM_TYPE_EDIT;
    }

    /**
     * Same row kind as the one-string constructor, but with a subtitle and an explicit touch
     * value.
     */
    public UserInfoAdapterData(String title, String subtitle, boolean touch) {
        this.touch = touch;
        this.title = title;
        this.subtitle = subtitle;
        type = UserInfoAdapter.ITEM_TYPE_TEXT_SUBTEXT;

    }


    /**
     * Only title and type change and earlier fields are kept, so call it on a fresh object.
     */
    public UserInfoAdapterData setContentTitle(String title) {
        this.title = title;
        type = UserInfoAdapter.ITEM_TYPE_CONTENT_TITLE;
        return this;
    }


    /**
     * Sex rows built here are always made non-touchable.
     */
    public UserInfoAdapterData setSex(String title, String subtitle ) {
        touch = false;
        this.title = title;
        this.subtitle = subtitle;
        type = UserInfoAdapter.ITEM_TYPE_SEX;
        return this;
    }

    /**
     * Two option lists, each with its current choice, plus the touch flag.
     */
    public UserInfoAdapterData selectMode(String title, String subtitle,
                                   ArrayList<String> spinner1arr,
                                   ArrayList<String> spinner2arr,
                                   String spinner1Str,
                                   String spinner2Str,
                                   boolean touch) {

        this.touch = touch;
        this.title = title;
        this.subtitle = subtitle;
        this.spinner1arr = spinner1arr;
        this.spinner2arr = spinner2arr;
        this.spinner1Str = spinner1Str;
        this.spinner2Str = spinner2Str;
        type = UserInfoAdapter.ITEM_TYPE_SELECT;
        return this;
    }

    public UserInfoAdapterData editOnely(String title, String subtitle, String p, int max ) {
        this.title = title;
        this.subtitle = subtitle;
        this.p = p;
        this.max = max;
        type = UserInfoAdapter.ITEM_TYPE_EDIT_ONELY;
        return this;
    }

    /**
     * Leaves title and subtitle untouched, so set them separately if the row shows them.
     */
    public UserInfoAdapterData singleSelectMode(ArrayList<String> spinner1arr,String spinner1Str,boolean touch ) {

        this.touch = touch;
        this.spinner1arr = spinner1arr;
        this.spinner1Str = spinner1Str;
        type = UserInfoAdapter.ITEM_TYPE_SINGLE_SELECT;
        return this;
    }
}
