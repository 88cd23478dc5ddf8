/*
 * Describes one row of a checkout list, with type holding the CheckPayAdapter view type that
 * decides how the row is drawn. Each constructor fills only the fields its row kind needs and sets
 * the type, so the overload picked by the argument types fixes the row kind. The set methods retag
 * a row that is already built, so they must run after construction and they override the type the
 * constructor chose. The three enums record which payment, shipping and receipt option a row
 * stands for.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import me.rai.dscloud.raifuncom.Adapter.CheckPayAdapter;

import java.util.ArrayList;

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
     * Column span of the row: 2 unless the row wraps a CommodityAdapterData, which sets 1.
     */
    public int spanSize = 2;
    /**
     * Default options that stay in place on every row whose constructor does not pass its own
     * value.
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
    /**
     * Package-private and set only by the address selector constructor; every other row keeps
     * true.
     */
    boolean touch = true;
    public CouponListData couponData;

    /**
     * A row that carries nothing but the pay-over view type.
     */
    public CheckPayAdapterData(){
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_OVER_TYPE;
    }

    public CheckPayAdapterData(String title){
        this.title = title;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE;
    }
    /**
     * Two strings give a transport row, while three strings give an edit row whose third string is
     * the hint.
     */
    public CheckPayAdapterData(String title,String subTitle){
        this.title = title;
        this.subTitle = subTitle;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TRANSPORT_TYPE;
    }
    public CheckPayAdapterData(String title,String subTitle,String subTitleHint){
        this.title = title;
        this.subTitle = subTitle;
        this.subTitleHint = subTitleHint;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_EDIT_TYPE;
    }
    public CheckPayAdapterData(String title,String subTitle,boolean select,ReceiptType receiptType){
        this.title = title;
        this.subTitle = subTitle;
        this.select = select;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE;
        this.receiptType = receiptType;
    }
    public CheckPayAdapterData(String title, boolean select){
        this.title = title;
        this.select = select;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SINGLE_SELECT_TYPE;
    }
    /**
     * In the overloads taking (String, boolean, X), the static type of the third argument picks
     * the row: a String gives the same-as-payer row, a PaymentMethod gives the pay row and a
     * ShipMethod gives the shipping row.
     */
    public CheckPayAdapterData(String title, boolean select,String subTitle){
        this.title = title;
        this.subTitle = subTitle;
        this.select = select;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SAME_AS_PAYER_TYPE;
    }
    public CheckPayAdapterData(String title, boolean select,PaymentMethod p){
        this.title = title;
        this.select = select;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE;
        this.paymentMethod = p;
    }
    public CheckPayAdapterData(String title, boolean select,ShipMethod s){
        this.title = title;
        this.select = select;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SHIP_METHOD_TYPE;
        this.shipMethod = s;
    }

    /**
     * The only constructor that takes its view type from the caller instead of fixing it.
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
    public CheckPayAdapterData(CommodityAdapterData src){
        this.mCommodityAdapterData = src;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_PREBUY;
        this.spanSize = 1;
    }
    /**
     * Keeps the number as text in subTitle, so 120 becomes "120".
     */
    public CheckPayAdapterData(String title, int number){
        this.title = title;
        this.subTitle = number+"";
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_PRICE_TYPE;
    }

    /**
     * The two selected strings are stored apart from the two option lists, and nothing here checks
     * that each one appears in its list.
     */
    public CheckPayAdapterData(String title,String subTitle,ArrayList<String> spinner1arr,ArrayList<String> spinner2arr,String spinner1Str,String spinner2Str,boolean touch) {
        this.touch = touch;
        this.title = title;
        this.subTitle = subTitle;
        this.spinner1arr = spinner1arr;
        this.spinner2arr = spinner2arr;
        this.spinner1Str = spinner1Str;
        this.spinner2Str = spinner2Str;
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_ADDRESS_SELECT_TYPE;
    }
    /**
     * Each set method below replaces only type and keeps the fields the constructor already
     * filled.
     */
    public void setCenter(){
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_CENTER;
    }
    public void setSelectReceiver(){
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SELECT_RECEIVER_TYPE;
    }
    public void setSelectStore(){
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SELECT_STORE_TYPE;
    }
    public void setSelectNoneAction() {
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_NONE_TYPE;
    }
    public void setSaveContacter() {
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_SAVE_CONTENTER_TYPE;
    }
    public void setCouponIcon(){
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ICON_TYPE;
    }
    /**
     * couponData must not be null, because its getDiscount result becomes the title before the
     * object is stored.
     */
    public void setCouponItem(CouponListData couponData) {
        this.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE;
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
