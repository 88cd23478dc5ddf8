package me.rai.dscloud.raifuncom.AdapterData;

import java.util.ArrayList;

/**
 * Row model for the checkout list. type selects the cell layout, and each constructor or setter
 * writes its own fixed value, e.g. 3 for a title-only row and 7 for a title with a number.
 */
public class CheckPayAdapterData {
    public String id = "";
    public String title = "";
    public String subTitle = "";
    public String subTitleHint = "";
    public String cover = "";
    public String content = "";
    public int type;
    public boolean select = false;
    /**
     * Every row spans 2 except those built from a CommodityAdapterData, which span 1.
     */
    public int spanSize = 2;
    /**
     * These enum defaults stay in place unless the matching constructor overrides them.
     */
    public PaymentMethod paymentMethod = PaymentMethod.linepay;
    public ShipMethod shipMethod = ShipMethod.store;
    public ReceiptType receiptType = ReceiptType.digit;
    public CommodityAdapterData mCommodityAdapterData;
    public ArrayList<String> spinner1arr;
    public ArrayList<String> spinner2arr;
    public String spinner1Str;
    public String spinner2Str;
    public String price;
    public int count;
    public String sn;
    boolean touch = true;
    public CouponListData couponData;

    public CheckPayAdapterData(){
        this.type = 5;
    }

    public CheckPayAdapterData(String title){
        this.title = title;
        this.type = 3;
    }
    public CheckPayAdapterData(String title,String subTitle){
        this.title = title;
        this.subTitle = subTitle;
        this.type = 6;
    }
    public CheckPayAdapterData(String title,String subTitle,String subTitleHint){
        this.title = title;
        this.subTitle = subTitle;
        this.subTitleHint = subTitleHint;
        this.type = 11;
    }
    public CheckPayAdapterData(String title,String subTitle,boolean select,ReceiptType receiptType){
        this.title = title;
        this.subTitle = subTitle;
        this.select = select;
        this.type = 10;
        this.receiptType = receiptType;
    }
    public CheckPayAdapterData(String title, boolean select){
        this.title = title;
        this.select = select;
        this.type = 16;
    }
    public CheckPayAdapterData(String title, boolean select,String subTitle){
        this.title = title;
        this.subTitle = subTitle;
        this.select = select;
        this.type = 19;
    }
    public CheckPayAdapterData(String title, boolean select,PaymentMethod p){
        this.title = title;
        this.select = select;
        this.type = 4;
        this.paymentMethod = p;
    }
    public CheckPayAdapterData(String title, boolean select,ShipMethod s){
        this.title = title;
        this.select = select;
        this.type = 15;
        this.shipMethod = s;
    }

    /**
     * Unlike the other constructors, the caller supplies the cell type directly.
     */
    public CheckPayAdapterData(int cellType, String cover, String id, String title, String sn, int count, String price) {
        this.cover = cover;
        this.id = id;
        this.title = title;
        this.sn = sn;
        this.count = count;
        this.price = price;
        this.type = cellType;
    }
    /**
     * Only the wrapped product and the span are set; title and the other strings keep their
     * defaults.
     */
    public CheckPayAdapterData(CommodityAdapterData src){
        this.mCommodityAdapterData = src;
        this.type = 9;
        this.spanSize = 1;
    }
    /**
     * number is stored as decimal text in subTitle, e.g. 3 becomes "3".
     */
    public CheckPayAdapterData(String title, int number){
        this.title = title;
        this.subTitle = number+"";
        this.type = 7;
    }

    /**
     * touch is set only here; rows built any other way keep true.
     */
    public CheckPayAdapterData(String title,String subTitle,ArrayList<String> spinner1arr,ArrayList<String> spinner2arr,String spinner1Str,String spinner2Str,boolean touch) {
        this.touch = touch;
        this.title = title;
        this.subTitle = subTitle;
        this.spinner1arr = spinner1arr;
        this.spinner2arr = spinner2arr;
        this.spinner1Str = spinner1Str;
        this.spinner2Str = spinner2Str;
        this.type = 12;
    }
    /**
     * These setters overwrite the type chosen by the constructor, so call them after construction.
     * They change no other field.
     */
    public void setCenter(){
        this.type = 8;
    }
    public void setSelectReceiver(){
        this.type = 17;
    }
    public void setSelectStore(){
        this.type = 18;
    }
    public void setSelectNoneAction() {
        this.type = 21;
    }
    public void setSaveContacter() {
        this.type = 22;
    }
    public void setCouponIcon(){
        this.type = 24;
    }
    /**
     * couponData must not be null, because its discount text is read at once for the title.
     */
    public void setCouponItem(CouponListData couponData) {
        this.type = 23;
        this.title = couponData.getDiscount();
        this.couponData = couponData;
    }

    public enum PaymentMethod {
        linepay,
        googlepay,
        jkoonpay,
        tspgpay
    }
    public enum ShipMethod{
        store, home
    }
    public enum ReceiptType {
        digit,paper
    }
}
