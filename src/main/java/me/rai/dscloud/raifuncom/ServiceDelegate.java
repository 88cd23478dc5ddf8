/*
 * Callback contract for API requests: a result comes back either as a parsed JSON response or as a
 * failure message tagged with the APIName of the request. APIName lists the server endpoints and
 * actions a caller can identify this way.
 */
package me.rai.dscloud.raifuncom;

import org.json.JSONException;
import org.json.JSONObject;

public interface ServiceDelegate {
    /**
     * Receives the response body as a JSONObject; an implementation may throw JSONException while
     * reading fields, leaving the caller to handle it.
     */
    void ServiceDelegateSendData(JSONObject responseData) throws JSONException;
    /**
     * The apiname tells an implementation which request failed, so one delegate can serve several
     * calls and react per endpoint.
     */
    void ServiceDelegateSendDataFail(String message,APIName apiname);

    /**
     * Each constant carries no fields or methods, only its name and ordinal.
     */
    public static enum APIName{
        LOGINOTP,
        RGISTER,
        ME,
        MECHECK,
        MEUPDATE,
        FUNCOMME,
        FUNCOMORDERSTATUS,
        STORYOPEN,
        INVOICE,
        CHECKFACEBOOK,
        ABOUTLINK,
        BANNERS,
        CHECKLINE,
        CATEGORIES,
        CATEGORIESBYID,
        CATEGORIESDATA,
        PRODUCTS,
        PRODUCTSCATEGORIES,
        LOGOUT,
        HEALTH,
        SEARCHPRODUCTS,
        PRODUCTSCATEGORIESBYID,
        SETAVATAR,
        EXTERNAL,
        SIGNLINEORFACEBOOK,
        REGUESTFCMTOKEN,
        GETCOLLECTION,
        ADDCOLLECTION,
        DELCOLLECTION,
        WAREHOUSE,
        RECOVERAREHOUSE,
        REJECTTRANSFER,
        DELETEWAREHOUSE,
        TRANSFERWAREHOUSE,
        TRANSFERLOG,
        TICKETVIEWDATA,
        ACCEPTTRANSFER,
        ORDERSDEBUGSTART,
        PAYLINERESERVE,
        PAYLINECONFIRM,
        ORDERSDEBUGOVER,
        ORDERSDELIVERY,
        CONFIG,
        ORDERS,
        CHECKINGORDERS,
        CHECKINGORDERSDATA,
        CHECKINGPHYSICALORDERS,
        CHECKINGONLINEORDERS,
        CHECKINGPHYSICALSDATA,
        LINEPROFILE,
        ORDERSDETAIL,
        UNBIND,
        BIND,
        FUNCOMPOINTGIVE,
        WAREHOUSECOUNT,
        TICKET_PICK_UP,
        WAREHOUSE_TICKET_RECOVER,
        TICKET_RENEW,
        TICKET,
        TICKET_ITEM,
        COUPON,
        NOTIFY,
        MYPAY,
        TSPGPAY,
        LIMITEDTIME,
        PRODUCTSCATEGORIESITEM,
        SHOPS,
        TIME,
        REFRES,
        TOKENACCESS,
        OFFLINEMEMBER,
        GetActivityList,
        GetActivityRankList,
        PostActivityScore,
        GetCouponList,
        GetMyCoupon,
        GetCoupon,
        GetNotificationType,
        GetNotificationMessage,
        PostReadMessage,
        DeleteMessage,
        FASTLOGIN,
        POSTAPPCHECKTSPG,
        UNKNOWN;
        }
}
