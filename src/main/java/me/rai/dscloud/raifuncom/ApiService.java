/*
 * Wraps the shop server's REST endpoints for an Android app. Each public method builds a URL from
 * SERVER_URL, its arguments and, for signed-in calls, the bearer token read from RaiUserData, then
 * passes it to a private transport helper chosen by HTTP verb and body style. Every helper queues
 * a Runnable on one single-thread executor, so requests run one at a time, in submit order, off
 * the caller's thread. Results reach the public delegate only through ServiceDelegateSendData,
 * with "APIName" added to the JSON, or through ServiceDelegateSendDataFail with a message and the
 * APIName. Elapsed time per request is logged to RaiLogData.
 */
package me.rai.dscloud.raifuncom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import me.rai.dscloud.raifuncom.RaiTools.RaiLogData;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiService {
	/**
	 * Read each time a public method builds its path, so reassigning it redirects every call made
	 * afterwards. Requests already queued keep the URL they were built with. ordersDebugOver never
	 * reads it.
	 */
	public static String SERVER_URL = "https://app.shop.example";
	/**
	 * Lowest installed version code runLinePay accepts for the payment app package. An installed
	 * code of 229 leads to the install dialog; 230 or higher launches the URL.
	 */
	int linePaySupportedVersion =230;
	/**
	 * Appended as a raw query segment with no leading separator, so callers put "?" or "&" before
	 * it themselves.
	 */
	public static String SORT = "sort_by=created_at&order=DESC";
	/**
	 * Exact string comparison, so the same host written with a trailing slash or another scheme
	 * counts as not a test server.
	 */
	public boolean isTestServer(){return SERVER_URL.equals("http://203.0.113.13")||SERVER_URL.equals("https://dev-console.shop.example");};

	/**
	 * Must be assigned before the first response comes back. Callbacks run on the executor's
	 * worker thread, not the UI thread. Only the two token-bearing postData helpers check it for
	 * null; every other helper calls it directly.
	 */
	public ServiceDelegate delegate;
	/**
	 * One client is shared by all helpers. Because the executor is single-threaded, at most one
	 * call is in flight at a time.
	 */
	OkHttpClient client;
	RaiUserData mUserData;
	RaiLogData mRaiLogData;
	Context mContext;
	/**
	 * A single worker thread serializes every request, so a slow or hanging call delays all later
	 * ones until it finishes or times out.
	 */
	private ExecutorService service ;
	
	/**
	 * Builds the logger, then the HTTP client and executor, then the user store. Nothing is sent
	 * during construction; requests start only when a public method is called.
	 */
	public ApiService(Context context) {
		mRaiLogData = new RaiLogData(context);
		mContext = context;
		initData();
		mUserData = new RaiUserData(mContext);


	}
	/**
	 * Connect and read timeouts are 30 seconds each. A call that exceeds them throws IOException
	 * inside the helper, which becomes a failure callback for that APIName.
	 */
	private void initData() {
		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			client  = builder.connectTimeout(30, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created outside the try, so the executor exists even if building the client threw.
		service = Executors.newSingleThreadExecutor();
	}
	private static SSLSocketFactory createSSLSocketFactory() {
		SSLSocketFactory ssfFactory = null;

		try
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new TrustAllCerts() }, new SecureRandom());
			ssfFactory = sc.getSocketFactory();
		}
		catch(Exception e) {}
		return ssfFactory;
	}

	/**
	 * Returns the AES output of AesCbcHmacEncryptDecrypt for str. If encryption throws, it returns
	 * "", so callers then send an empty key or token instead of failing.
	 */
	private String getKey(String str){
		String Encrypted ="";
		try {
			Encrypted = AesCbcHmacEncryptDecrypt.EncryptAES(str);
		}catch(Exception e){
		}
		return 	Encrypted;
	}	

	/**
	 * OTP login is sent with no Authorization header through the tokenless postData. That helper
	 * moves the query into a form body and reports 4xx errors from the response's "errors" field.
	 */
	public void LogInOtp(String pre,String phone) {
		Date now = new Date();
		long nowDate = now.getTime();

		// Plain text before encryption is "rai,<pre>-<phone>,<millis>". For example, pre "1",
		// phone "5550100" and a clock of 123 ms give "rai,1-5550100,123". The output goes into the
		// query without URL encoding.
		String key = getKey("rai"+","+pre+"-"+phone+","+nowDate);
		String APIPath = SERVER_URL +"/api/login/otp?phone_code="+pre+"&phone="+phone+"&key="+key;
		postData(APIPath,ServiceDelegate.APIName.LOGINOTP);	
	}
	public void CheckHealth(){
		String APIPath = SERVER_URL + "/api/health";
		// GET through getModeData. A 429 is reported as a failure, and a 204 as success with only
		// APIName set.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.HEALTH);
	}

	/**
	 * Each public method reads getToken() when it is called, not when its request runs. Calls
	 * queued before this refresh completes therefore still carry the old token.
	 */
	public void RefreshToken() {
		String APIPath = SERVER_URL + "/api/oauth/token/refresh?refresh_token="+mUserData.getRefreshToken();
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.REFRES);
	}

	public void getWarehouseCount(){
		// Authenticated GET. The count result arrives as WAREHOUSECOUNT.
		String APIPath = SERVER_URL + "/api/warehouse/count";
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.WAREHOUSECOUNT);
	}
	public void warehouseTicketRecover(String code){
		// postData strips the query from the URL and sends it as the form body. For code "T1" that
		// is POST ".../ticket/recover" with body "ticket=T1".
		String APIPath = SERVER_URL + "/api/warehouse/ticket/recover?ticket="+code;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.WAREHOUSE_TICKET_RECOVER);
	}
	public void ticketPickUp(String id,String quantity){
		// Both values are inserted as given. With id "7" and quantity "2" the form body is
		// "warehouse_id=7&quantity=2".
		String APIPath = SERVER_URL + "/api/warehouse/ticket/pick_up?warehouse_id="+id+"&quantity="+quantity;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TICKET_PICK_UP);

	}
	public  void  ticketRenew(String ticketId){

		// The POST goes to ".../ticket/renew" with body "ticket=<ticketId>".
		String APIPath = SERVER_URL + "/api/warehouse/ticket/renew?ticket="+ticketId;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TICKET_RENEW);

	}
	//取得票劵明細
	public void ticket() {
		// Same endpoint as ticketItem but with no filter. The two results are told apart only by
		// TICKET and TICKET_ITEM.
		String APIPath = SERVER_URL + "/api/warehouse/ticket";
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TICKET);
	}
	public void ticketItem(String ticketId) {
		// Adds the ticket filter as a GET query. It stays on the URL because getModeData sends the
		// full path.
		String APIPath = SERVER_URL + "/api/warehouse/ticket?ticket="+ticketId;
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TICKET_ITEM);

	}
	//取得兌換券資料
	public void coupon() {
		// Asks only for the first 30 entries; no page parameter is sent.
		String APIPath = SERVER_URL + "/api/coupon_fax?per_page=30";
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.COUPON);
	}

	public void offlineMember() {
		// POST with no query, so postData sends an empty form body.
		String APIPath = SERVER_URL + "/api/funcom/offline-member";
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.OFFLINEMEMBER);
	}

	public void LogOut() {
		// Only asks the server to log out. RaiUserData is not touched here, and the result arrives
		// later as LOGOUT.
		String APIPath = SERVER_URL + "/api/logout";
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.LOGOUT);
	}

	public void tokenAccess() {
		String APIPath = SERVER_URL + "/api/token/access";
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TOKENACCESS);
	}

	public void getCollection() {
		// Reads the collection list. Add and delete use the same path root with POST and DELETE.
		String APIPath = SERVER_URL + "/api/collection";
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.GETCOLLECTION);
	}

	public void AddCollection(String type ,String itemId) {
		// type and itemId become the form body of a POST to "/api/collection".
		String APIPath = SERVER_URL + "/api/collection?type="+type+"&id="+itemId;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.ADDCOLLECTION);
	}

	public void DelCollection(String itemId) {
		// deleteData sends DELETE to the id path. With no query it carries an empty form body.
		String APIPath = SERVER_URL + "/api/collection/"+itemId;
		deleteData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.DELCOLLECTION);
	}

	public void MyPay(String payId,String orderId) {
		// payId and orderId are sent as form fields "method" and "id". The reply arrives as MYPAY.
		String APIPath = SERVER_URL + "/api/pay/mypay/reserve?method="+payId+"&id="+orderId;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.MYPAY);
	}

	public void TspgPay(String orderId) {
		// Reserve call for this payment method. The order id is sent as form field "id".
		String APIPath = SERVER_URL + "/api/pay/tspg/reserve?id="+orderId;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TSPGPAY);
	}

	public void Notify(String id,String code) {
		// Authenticated GET. id and code stay in the URL query.
		String APIPath = SERVER_URL + "/api/notify?id="+id+"&code="+code;
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.NOTIFY);
	}

	public void fastLogin(String path,String id,String code) {
		// path is inserted directly after SERVER_URL, so it must begin with "/". For example
		// "/api/x" gives SERVER_URL + "/api/x?id=…&code=…".
		String APIPath = SERVER_URL + path+"?id="+id+"&code="+code;
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.FASTLOGIN);
	}

	public void Register(String phone,String pre,String key) {
		// Unlike LogInOtp, key is sent as given rather than passed through getKey. The request
		// goes with no token and with force=1 always set.
		String APIPath = SERVER_URL + "/api/register/phone?phone_code="+pre+"&phone="+phone+"&key="+key+"&force=1";
		postData(APIPath,ServiceDelegate.APIName.RGISTER);	
	}

	public void StoryOpen() {
		String APIPath = SERVER_URL +"/api/story/open?"+SORT;
		// Uses the token getData, where only a 200 counts as success. Any other status, 204
		// included, goes to the failure callback.
		getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.STORYOPEN);
	}
	
	public void Invoice(String year,String month) {
		// year and month are sent as raw strings in the GET query, for example year=2 and month=3
		// as given.
		String APIPath = SERVER_URL +"/api/invoice?year="+year+"&month="+month;
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.INVOICE);
	}
	
	public void searchProducts(String keyword) {
		// All whitespace is removed before searching: "red  tea\n" becomes "redtea". Other
		// characters are inserted without encoding.
		String sq = keyword.replaceAll("\\s+","");
		String APIPath = SERVER_URL +"/api/products?include=category,cover,spec&name="+sq;
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.SEARCHPRODUCTS);	
	}
	public void getExternal(String externalCode) {
		// The code forms a path segment. The reply goes through the token getData, so only 200
		// succeeds.
		String APIPath = SERVER_URL +"/api/products/external/"+externalCode;
		getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.EXTERNAL);
	}

	public void FuncomMe() {
		String APIPath = SERVER_URL +"/api/funcom/me";
		// Authenticated GET of the account record. The result arrives as FUNCOMME.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.FUNCOMME);
	}
	public void FuncomOrderStatus(String id) {
		String APIPath = SERVER_URL +"/api/funcom/order/"+id+"/status/";
		// Passes id as the tag, so the success JSON carries "tag": id. A listener can then match
		// each status reply to the order it asked about.
		getModeData(mUserData.getToken(),APIPath,id,ServiceDelegate.APIName.FUNCOMORDERSTATUS);
	}
	//配送資訊
	public void Me() {
		String APIPath = SERVER_URL +"/api/me?include=profile,provider";
		// Same request as MeCheck; only the APIName differs, letting the listener treat the two
		// replies differently.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.ME);
	}
	public void MeCheck() {
		String APIPath = SERVER_URL +"/api/me?include=profile,provider";
		// Same GET as Me, reported as MECHECK.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.MECHECK);
	}
	//更新配送資訊
	public void SetMe(MeUserData meUserData) {
		int sex = meUserData.sex;
		// Only the barcode's "+" is escaped to "%2B". Because postData sends this query as a form
		// body, a bare "+" would be read as a space.
		String cell = meUserData.getCellphoneBarcode().replace("+","%2B");
		// display_name appears twice, first from the field and then from the getter. str_no comes
		// from the stored RaiUserData rather than from meUserData. Other values are inserted
		// unencoded.
		String APIPath = SERVER_URL +"/api/me?include=profile,provider&display_name="+meUserData.display_name+"&sex="+sex+"&birthday=" + meUserData.getBirthday() + "&display_name=" + meUserData.getDisplayName()+"&name="+ meUserData.getName() +"&city="+ meUserData.getCity() +"&town="+ meUserData.getTown()+"&cellphone_barcode="+cell +"&str_no="+mUserData.getStrNo();
		// Reports as ME, the same name Me() uses for its GET. A listener receiving ME cannot tell
		// which call produced it.
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.ME);
	}
	/**
	 * Sends the same request as SetMe but reports as MEUPDATE, so the caller can tell an update
	 * apart from a plain profile load.
	 */
	public void SetMeUpdate(MeUserData meUserData) {
		int sex = meUserData.sex;
		String cell = meUserData.getCellphoneBarcode().replace("+","%2B");
		String APIPath = SERVER_URL +"/api/me?include=profile,provider&display_name="+meUserData.display_name+"&sex="+sex+"&birthday=" + meUserData.getBirthday() + "&display_name=" + meUserData.getDisplayName()+"&name="+ meUserData.getName() +"&city="+ meUserData.getCity() +"&town="+ meUserData.getTown()+"&cellphone_barcode="+cell +"&str_no="+mUserData.getStrNo();

		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.MEUPDATE);
	}

	//取得BANNER
	public void Banners() {
		String APIPath = SERVER_URL +"/api/index/banners";
		// Tokenless getData sends neither Authorization nor Accept. A status other than 200 or 204
		// is reported with just the code; the body is not read for a message.
		getData(APIPath,ServiceDelegate.APIName.BANNERS);
	}
	//取得LINK
	public void Link() {
		String APIPath = SERVER_URL+"/api/about-link/";
		// Public link list, fetched through the same tokenless GET as Banners.
		getData(APIPath,ServiceDelegate.APIName.ABOUTLINK);
	}

	public void CheckFacebook(String uid) {
		// The uid is encrypted with getKey before the GET. If encryption fails, the query is
		// "token=" with nothing after it.
		String APIPath = SERVER_URL+"/api/oauth/facebook/token?token="+getKey(uid);
		getData(APIPath,ServiceDelegate.APIName.CHECKFACEBOOK);
	}

	public void CheckLine(String uid) {
		// Same flow as CheckFacebook with the other provider path. The result arrives as
		// CHECKLINE.
		String APIPath = SERVER_URL+"/api/oauth/line/token?token="+getKey(uid);
		getData(APIPath,ServiceDelegate.APIName.CHECKLINE);
	}

	public void tokenUnbind(String code,String pro){
		// pro picks the provider path segment. The uid is sent raw, and deleteModeData keeps the
		// query on the DELETE URL instead of moving it into a body.
		String APIPath = SERVER_URL +"/api/oauth/"+pro+"/token/unbind?uid="+code;
		deleteModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.UNBIND);
	}
	public void tokenBind(String code,String pro){
		// Unlike unbind, the code is encrypted first. postData then moves "token=…" into the form
		// body.
		String APIPath = SERVER_URL +"/api/oauth/"+pro+"/token/bind?token="+getKey(code);
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.BIND);

	}

	public void SignLineOrFacebook(String token,String phone,String pre,String key,String provider) {

		// Like Register, but also links a social login. The provider token is encrypted, while
		// phone and key are sent as given.
		String APIPath = SERVER_URL +"/api/register/phone?phone_code="+pre+"&force=1&phone="+phone+"&key="+key+"&token="+getKey(token)+"&provider="+provider;
		// Sent without a token. On a 4xx with an "errors" object, the first entry of
		// errors.account becomes the failure message.
		postData(APIPath,ServiceDelegate.APIName.SIGNLINEORFACEBOOK);	
	}

	public void RequestFcm() {
		// Joined with a plain space and inserted unencoded, so the form body carries the device
		// name as built here.
		String mdevice = android.os.Build.BRAND +" "+android.os.Build.MODEL;
		String APIPath = SERVER_URL + "/api/device/registration?name="+mdevice+"&token="+mUserData.getFCMToken()+"&type=android";
		// When the user is not logged in, nothing is queued and the delegate gets no callback at
		// all.
		if(  mUserData.isLogin() )
			postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.REGUESTFCMTOKEN);
	}

	//取得產品資料
	public void getProductsCategories(String catId,String sum) {
		// sum sets the page size. SORT is appended after "&", giving newest-first ordering by
		// created_at.
		String APIPath = SERVER_URL +"/api/products/categories/"+catId+"?per_page="+sum+"&include=category,cover,spec&"+SORT;
		getData(APIPath,ServiceDelegate.APIName.PRODUCTSCATEGORIESITEM);
	}
	//可信物流
	public void getCategories() {
		String APIPath = SERVER_URL +"/api/shops/categories";
		// Tokenless GET of the shop categories. The result arrives as CATEGORIES.
		getData(APIPath,ServiceDelegate.APIName.CATEGORIES);
	}
	//取得限時到期
	public void getLimitedTime(){
		// Fixed page size of 15 with category, cover and spec included.
		String APIPath = SERVER_URL +"/api/products/limited_time?per_page=15&include=category,cover,spec";
		getData(APIPath,ServiceDelegate.APIName.LIMITEDTIME);
	}
	
	//可信物流可信用品項
	public void getCategories(String catId) {
		// Overload by id. It has a longer include list and a separate APIName, CATEGORIESBYID.
		String APIPath = SERVER_URL +"/api/shops/categories/"+catId+"?include=category,business_hour,story,detail,banner";
		getData(APIPath,ServiceDelegate.APIName.CATEGORIESBYID);
	}
	//可信物流商品
	public void getCategoriesData(String shopId) {
		String APIPath = SERVER_URL +"/api/shops/"+shopId+"?include=category,business_hour,story,banner";
		// Fetches a single shop by id. The result arrives as CATEGORIESDATA.
		getData(APIPath,ServiceDelegate.APIName.CATEGORIESDATA);
	}

	//取得超市
	public void getShops() {
		String APIPath = SERVER_URL+"/api/shops?include=category";
		// Tokenless GET of all shops with their category included.
		getData(APIPath,ServiceDelegate.APIName.SHOPS);

	}
	//取得所有商品
	public void getProducts() {
		String APIPath = SERVER_URL +"/api/products?include=category,cover,spec";
		// Unfiltered product list with no page size; the server's default applies.
		getData(APIPath,ServiceDelegate.APIName.PRODUCTS);
	}
	//取得商品類型
	public void getProductCategories() {
		String APIPath = SERVER_URL +"/api/categories?per_page=50";
		// First 50 categories only.
		getData(APIPath,ServiceDelegate.APIName.PRODUCTSCATEGORIES);
	}

	//取得商品類型
	public void getProductCategories(String catId) {
		String APIPath = SERVER_URL +"/api/categories/"+catId;
		// Single category by id. It shares the method name with the list call but reports
		// PRODUCTSCATEGORIESBYID.
		getData(APIPath,ServiceDelegate.APIName.PRODUCTSCATEGORIESBYID);
	}
	//我的倉庫內容
	public void getWarehouse() {
		String APIPath = SERVER_URL +"/api/warehouse?per_page=500";
		// Both this call and getWarehouseWithPage report WAREHOUSE. The listener cannot tell a
		// 500-item fetch from one page of 250.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.WAREHOUSE);
	}
	public void getWarehouseWithPage(String page) {
		// page is passed through unchanged. Pages hold 250 items and are sorted newest first.
		String APIPath = SERVER_URL +"/api/warehouse?per_page=250&page="+page+"&"+SORT;
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.WAREHOUSE);
	}

	public void getTime(){
		String APIPath = SERVER_URL +"/api/server-time";
		// Authenticated GET of the server clock. The reply arrives as TIME.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TIME);
	}
	public void setAvatar(File file) {
		String APIPath = SERVER_URL +"/api/me/avatar?include=profile,provider";
		// postFile puts the image under form field "avatar". It turns the
		// "include=profile,provider" query into a second multipart field and posts to the bare
		// path.
		postFile(mUserData.getToken(),APIPath,ServiceDelegate.APIName.SETAVATAR,"avatar", file);
	}
	
	public void recoverWarehouse(String warehouseId) {
		// POST with an empty body. The warehouse id sits in the path.
		String APIPath = SERVER_URL +"/api/warehouse/"+warehouseId+"/transfer/recover";
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.RECOVERAREHOUSE);
	}

	public void funcomPointGive(String pre,String phone,String quantity) {
		// The form body carries phone, phone_code and quantity, in that order, exactly as given.
		String APIPath = SERVER_URL +"/api/funcom/point/give?phone="+phone+"&phone_code="+pre+"&quantity="+quantity;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.FUNCOMPOINTGIVE);
	}

	public void rejectWarehouse(String warehouseId) {
		// Same path shape as accept and recover; only the last segment and the APIName change.
		String APIPath = SERVER_URL +"/api/warehouse/"+warehouseId+"/transfer/reject";
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.REJECTTRANSFER);
	}

	public void acceptTransfer(String warehouseId) {
		// Empty-body POST. The result arrives as ACCEPTTRANSFER.
		String APIPath = SERVER_URL +"/api/warehouse/"+warehouseId+"/transfer/accept";
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.ACCEPTTRANSFER);
	}

	public void transferLog() {
		String APIPath = SERVER_URL +"/api/warehouse/transfer/log";
		// Token getData, so a 204 or any non-200 goes to the failure callback.
		getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TRANSFERLOG);
	}
	public void ticketViewData() {
		// Same endpoint as transferLog filtered by type=0. It goes through getModeData, where a
		// 204 counts as success.
		String APIPath = SERVER_URL +"/api/warehouse/transfer/log?type=0";
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TICKETVIEWDATA);
	}

	public void transferWarehouse(String warehouseId,String pre,String phone,String quantity) {
		String APIPath = SERVER_URL +"/api/warehouse/"+warehouseId+"/transfer?phone_code="+pre+"&phone="+phone+"&quantity="+quantity;
		// Uses the header-taking postData, which sets the given Content-Type and a vendor Accept
		// value in place of plain JSON.
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.TRANSFERWAREHOUSE,"application/x-www-form-urlencoded; charset=utf-8","application/x.console.v1+json");
	}
	public void deleteWarehouse(String warehouseId){
		String APIPath = SERVER_URL +"/api/warehouse/"+warehouseId+"/transfer";
		// DELETE on the same path that transferWarehouse POSTs to. deleteModeData sends no body.
		deleteModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.DELETEWAREHOUSE);
	}
	
	/**
	 * Always targets the fixed host below rather than SERVER_URL, and sends no token. Only a 200
	 * reaches the delegate as success. Other codes and I/O errors report a failure, and JSON
	 * exceptions are only printed.
	 */
	public void ordersDebugOver() {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				String APIPath = "http://203.0.113.13"+"/api/test/run/orders";
				Request request = new Request.Builder()
						.url(APIPath)
						.get()
						.build();

				Response response = null;
				try {
					// The response body is never read; only the status code decides the callback.
					response = client.newCall(request).execute();
					if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", ServiceDelegate.APIName.ORDERSDEBUGOVER);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						delegate.ServiceDelegateSendDataFail("error:"+ response.code(),ServiceDelegate.APIName.ORDERSDEBUGOVER);
						showFail("ordersDebugOver","error e:"+response.code());
					}

				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),ServiceDelegate.APIName.ORDERSDEBUGOVER);
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Closing is needed because the body was not consumed; this frees the
					// connection for the shared client.
					if (response != null) response.close();
				}
			}
		});
	}
	public void ordersDebugStart(String orderId) {
		// POST with an empty form body to the order resource. The result arrives as
		// ORDERSDEBUGSTART.
		String APIPath = SERVER_URL +"/api/orders/"+orderId;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.ORDERSDEBUGSTART);
	}
	public void ordersdetail(String orderId) {
		// Authenticated GET with detail, invoice and delivery included.
		String APIPath = SERVER_URL +"/api/orders/"+orderId+"?include=detail,invoice,order_delivery";
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.ORDERSDETAIL);
	}
	public void tspgPayAppCheck(String orderId) {
		// Body is {"id": orderId}. postJsonData hands even a non-200 reply for this APIName to
		// ServiceDelegateSendData, so the listener must inspect the content.
		JSONObject param = new JSONObject();
		try {
			param.put("id",orderId );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String APIPath = SERVER_URL +"/api/pay/tspg/appcheck";
		postJsonData(mUserData.getToken(),APIPath,param.toString(),ServiceDelegate.APIName.POSTAPPCHECKTSPG);	
	}
	public void payLineReserve(String orderId) {
		// Reserve call for this payment path. The reply arrives as PAYLINERESERVE.
		String APIPath =  SERVER_URL +"/api/pay/line/reserve?id="+orderId;
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.PAYLINERESERVE);	
	}
	//取得配送單API
	public void getOrdersDelivery() {
		String APIPath = SERVER_URL +"/api/orders/delivery?per_page=15";
		// First 15 delivery orders only.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.ORDERSDELIVERY);	
	}


	public void payLineConfirm(String transactionId,String orderId) {
		// GET with the order id and transaction id in the query. The result arrives as
		// PAYLINECONFIRM.
		String APIPath = SERVER_URL +"/api/pay/line/confirm?orderId="+orderId+"&transactionId="+transactionId;
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.PAYLINECONFIRM);
	}
	//購買商品
	public void orders(String product,String method) {
		// product must be the text of one JSON object. It is wrapped in a one-item array:
		// {"method": m, "products": [ {…} ]}. If parsing fails, the exception is printed and "{}"
		// is posted instead.
		JSONArray products = new JSONArray();
		JSONObject param = new JSONObject();
		try {
			JSONObject mProducts = new JSONObject(product);
			products.put(mProducts);
			param.put("method",method);		
			param.put("products", products);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		String APIPath = SERVER_URL +"/api/orders?include=detail";
		postJsonData(mUserData.getToken(),APIPath,param.toString(),ServiceDelegate.APIName.ORDERS);	
	}
	//儲值查詢
	public void checkingOrder() {
		//更新全部訂單
		String APIPath = SERVER_URL +"/api/orders/?include=detail,order_coupon_fax&per_page=150&"+SORT;
		// Fetches up to 150 orders, newest first, with coupon data included.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.CHECKINGORDERS);	
	}
	public void checkingOrderData(String id) {
		String APIPath = SERVER_URL +"/api/orders/"+id+"?include=detail,invoice,order_delivery,information,order_coupon_fax";
		// Single order with the widest include list used in this class.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.CHECKINGORDERSDATA);
	}
	//儲值查詢
	public void checkingPhysicalOrder(String page) {
		//更新全部訂單
		String APIPath = SERVER_URL +"/api/funcom/purchase/query?page="+page+"&purchase_type=2&"+SORT;
		// Same query as checkingOnlineOrder except purchase_type and APIName.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.CHECKINGPHYSICALORDERS);	
	}

	//儲值查詢
	public void checkingOnlineOrder(String page) {
		//更新全部訂單
		String APIPath = SERVER_URL +"/api/funcom/purchase/query?page="+page+"&purchase_type=1&"+SORT;
		// Paged by the caller's page value. The result arrives as CHECKINGONLINEORDERS.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.CHECKINGONLINEORDERS);
	}


	//實體訂單更新
	public void checkingPhysicalOrderData(String id) {
		//更新單一訂單
		String APIPath = SERVER_URL +"/api/funcom/purchase/detail?include=detail,invoice,order_delivery&purchase_type=2&bill_no="+id;
		// bill_no is the last parameter and is sent unencoded.
		getModeData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.CHECKINGPHYSICALSDATA);
	}
	
	public void getActivityList(){	
		String APIPath = SERVER_URL +"/api/activity";
		// Token getData: only 200 succeeds, and any error body's first "errors" item becomes the
		// message.
		getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.GetActivityList);
		
	}
	
	public void getActivityRankListWithID (String activitID){
		String APIPath = SERVER_URL +"/api/activity/rank/"+activitID;
		// The activity id forms the last path segment.
		getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.GetActivityRankList);
	}
	
	public void postActivityScoreWithID(String activitID ,String name){
		// Body is {"name": name}, posted as JSON to the activity's score path.
		JSONObject param = new JSONObject();
		try {
			param.put("name",name);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		String APIPath = SERVER_URL +"/api/activity/score/"+activitID;
		postJsonData(mUserData.getToken(),APIPath,param.toString(),ServiceDelegate.APIName.PostActivityScore);	
	}

	public void getCouponList(){
		String APIPath = SERVER_URL +"/api/coupon";
		// Authenticated list of coupons. The result arrives as GetCouponList.
		getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.GetCouponList);
	}

	public void getMyCoupon(String page){
		// 250 per page, newest first.
		String APIPath = SERVER_URL +"/api/coupon/me?per_page=250&page="+page+"&"+SORT;
		getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.GetMyCoupon);
		
	}
	
	public void getCouponWithActivityID (String ActivityID) {
		String APIPath = SERVER_URL +"/api/coupon/get/"+ActivityID;
		// POST with an empty form body. The result arrives as GetCoupon.
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.GetCoupon);
		
	}
	
	public void getNotificationTypes() {
		String APIPath = SERVER_URL +"/api/notification/types";
		// Authenticated GET of the notification types.
		getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.GetNotificationType);
	}
	
	public void getNotificationMessage(String type) {
		try {
			// Only this method URL-encodes its input. For example "a&b" becomes "a%26b", so the
			// value cannot split the query.
			String typeUrl = URLEncoder.encode(type, "utf-8");
			String APIPath = SERVER_URL +"/api/notification/message?type="+typeUrl;
			getData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.GetNotificationMessage);
		}catch (UnsupportedEncodingException e){
			// If encoding throws, no request is queued and the delegate never hears back.
			e.printStackTrace();
		}

		
	}

	public void postReadMessageWithId(String messageId) {

		String APIPath = SERVER_URL +"/api/notification/message/"+messageId;
		// POST with an empty body marks the message read. The same path with DELETE removes it.
		postData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.PostReadMessage);
	}

	public void deleteMessageWithId(String messageId) {
		String APIPath = SERVER_URL +"/api/notification/message/"+messageId;
		// deleteData sends DELETE with an empty form body.
		deleteData(mUserData.getToken(),APIPath,ServiceDelegate.APIName.DeleteMessage);
	}
	
	/**
	 * tax_id, method, products, cellphone_barcode and delivery_method are always put. Each JSON
	 * object argument is added only when it is non-null. The reply shares ORDERS with orders() and
	 * ordersv3.
	 */
	public void ordersv2(JSONArray products, String method ,String cellphone_barcode
			,String tax_id,String delivery_method
			,JSONObject pay_user
			,JSONObject smart_container
			,JSONObject delivery_user
			,JSONObject shop
	) {
		// If any put throws, later keys are skipped but the partly built object is still posted.
		JSONObject param = new JSONObject();
		try {
			param.put("tax_id", tax_id);
			param.put("method",method);
			param.put("products", products);
			param.put("cellphone_barcode",cellphone_barcode);
			param.put("delivery_method",delivery_method);
			if(pay_user != null)param.put("pay_user", pay_user);
			if(smart_container !=null)param.put("smart_container", smart_container);
			if(delivery_user !=null)param.put("delivery_user",delivery_user);
			if(shop !=null)param.put("shop", shop);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String APIPath = SERVER_URL +"/api/orders/v2?include=detail";
		postJsonData(mUserData.getToken(),APIPath,param.toString(),ServiceDelegate.APIName.ORDERS);
	}

	/**
	 * Compared with v2 it drops smart_container and adds take_product_time and an optional
	 * coupon_fax_ids array. The include list adds order_coupon_fax.
	 */
	public void ordersv3(JSONArray products, String method ,String cellphone_barcode
			,String tax_id,String delivery_method
			,JSONObject pay_user
			,String take_product_time
			,JSONObject delivery_user
			,JSONObject shop
			,JSONArray coupon_fax_ids
	) {
		JSONObject param = new JSONObject();
		try {
			param.put("tax_id", tax_id);
			param.put("method",method);
			param.put("products", products);
			param.put("cellphone_barcode",cellphone_barcode);
			param.put("delivery_method",delivery_method);

			// Written on every call, unlike the null-checked objects that follow.
			param.put("take_product_time",take_product_time);
			if(pay_user !=null) param.put("pay_user", pay_user);
			if(delivery_user !=null)param.put("delivery_user",delivery_user);
			if(shop !=null) param.put("shop", shop);
			if(coupon_fax_ids !=null) param.put("coupon_fax_ids", coupon_fax_ids);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String APIPath = SERVER_URL +"/api/orders/v3?include=detail,order_coupon_fax";
		postJsonData(mUserData.getToken(),APIPath,param.toString(),ServiceDelegate.APIName.ORDERS);
	}
	/**
	 * Returns the first item of an "errors" array as text, otherwise "". For example
	 * {"errors":["bad"]} gives "bad", while {"errors":{"x":[…]}} or {} give "".
	 */
	private String getErrorMsg(JSONObject jObj){
		try {
			if(jObj.has("errors") && jObj.get("errors") instanceof JSONArray) {
				JSONArray errorsArray = jObj.getJSONArray("errors");
				if(errorsArray.length() > 0 ){
					return errorsArray.get(0).toString();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * The body built from the query is never attached; the query stays on the URL.
	 */
	private void getData(String token , final String APIPath ,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();
				final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
				RequestBody body;
				String[] array= APIPath.split("\\?");
				body = RequestBody.create(JSON,"");
				if(array.length >1){
					String params = array[1];
					body = RequestBody.create(JSON,params);
				}
				// The GET uses the full path, query included, with the bearer token and a JSON
				// Accept header.
				Request request = new Request.Builder().url(APIPath).addHeader("Authorization","Bearer "+ token)
						.get()
						.addHeader("Accept", "application/json")
						.build();
				Response response = null;
				try {
					response = client.newCall(request).execute();
					// The body is read before the status is checked. Calling string() consumes it,
					// so it is read only this once.
					String responseString = response.body().string();
					// A 204 is not special-cased here. Its empty body makes the parse in the else
					// branch throw, and the JSONException branch reports a failure.
					if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(responseString);
						Log.i("apiservice:", "data:"+jObj.toString() );
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						// Error bodies must be JSON. Plain text or HTML also ends in the
						// JSONException branch, carrying the parser's message.
						JSONObject jObj = new JSONObject(responseString);
						delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
						showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.optString("errors"));
					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				// Runs after both success and failure. For a start at 1000 ms and an end at 1250
				// ms it logs and records 250 under the APIName.
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////getModeData
	private void getModeData(String token , final String APIPath,final String tag,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();

				final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
				RequestBody body;

				String[] array= APIPath.split("\\?");
				body = RequestBody.create(JSON,"");
				if(array.length >1){
					String params = array[1];
					body = RequestBody.create(JSON,params);
				}
				// Same request as the token getData. This variant's status handling differs: 429
				// and 204 are handled before 200.
				Request request = new Request.Builder().url(APIPath).addHeader("Authorization","Bearer "+ token)
						.get()
						.addHeader("Accept", "application/json")
						.build();
				Response response = null;
				try {
					response = client.newCall(request).execute();
					String str = response.body().string();
					// A 429 is reported to the delegate as a failure, so the caller learns the
					// request ended.
					if (response.code() == 429 ) {
						// rate limited: report the status as a failure
						delegate.ServiceDelegateSendDataFail("error:"+ response.code(),name);
						showFail(name.toString(),"error:"+ response.code());
					} else 	if (response.code() == 204 ) {
						// 204 has no body, so success is an object holding only APIName and tag.
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", name);
						jObj.put("tag", tag);
						delegate.ServiceDelegateSendData(jObj);
					} else if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(str);
						jObj.put("APIName", name);
						jObj.put("tag", tag);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						// For other errors the whole error JSON, not just its first item, follows
						// the status code in the failure message.
						JSONObject jObj = new JSONObject(str);
						delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ jObj.toString(),name);
						showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}

	/**
	 * Same as the tagged overload but with no "tag" key; most authenticated GETs use this one.
	 */
	private void getModeData(String token , final String APIPath,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();

				final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
				RequestBody body;

				String[] array= APIPath.split("\\?");
				body = RequestBody.create(JSON,"");
				if(array.length >1){
					String params = array[1];
					body = RequestBody.create(JSON,params);
				}
				Request request = new Request.Builder().url(APIPath).addHeader("Authorization","Bearer "+ token)
						.get()
						.addHeader("Accept", "application/json")
						.build();
				Response response = null;
				try {
					response = client.newCall(request).execute();
					String str = response.body().string();
					if (response.code() == 429 ) {
						// rate limited: report the status as a failure
						delegate.ServiceDelegateSendDataFail("error:"+ response.code(),name);
						showFail(name.toString(),"error:"+ response.code());
					} else 	if (response.code() == 204 ) {
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(str);
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						JSONObject jObj = new JSONObject(str);
						delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ jObj.toString(),name);
						showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}
	private void deleteModeData(String token ,final String APIPath,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();

				final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
				RequestBody body;

				String[] array= APIPath.split("\\?");
				body = RequestBody.create(JSON,"");
				if(array.length >1){
					String params = array[1];
					body = RequestBody.create(JSON,params);
				}
				// Sends DELETE with no body on the full URL. The multipart Content-Type header is
				// set although nothing is attached.
				Request request = new Request.Builder().url(APIPath).addHeader("Authorization","Bearer "+ token)
						.delete()
						.addHeader("Accept", "application/json")
						.addHeader("Content-Type", "multipart/form-data; charset=utf-8; boundary=__X_PAW_BOUNDARY__")
						.build();
				Response response = null;
				try {
					response = client.newCall(request).execute();
					String str = response.body().string();
					// There is no 429 branch. A 429 falls to the else branch, where its body must
					// parse as JSON.
					if (response.code() == 204 ) {
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					}else if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(str);
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);

					} else {
						JSONObject jObj = new JSONObject(str);
						delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
						showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}	

	private void postFile(String token , final String APIPath ,final ServiceDelegate.APIName name ,final String fileKey , final File file) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();

				MultipartBody.Builder buildernew = new MultipartBody.Builder().setType(MultipartBody.FORM);
				// With a null file, the request still goes out carrying only the query fields.
				if (file != null) {
					// MediaType.parse()裏面的是你檔的格式型別。 例如image/png等
					RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
					// file就是你要傳上的檔案。你可以在後方取得原檔名和副檔名
					String filename = file.getName();
					buildernew.addFormDataPart(fileKey, filename, body);
				}

				// query parameters are sent as multipart form fields
				String[] array= APIPath.split("\\?");
				// Each "?"-separated piece is split on "=". Only a piece with exactly one "="
				// becomes a field: "include=profile,provider" gives field include =
				// "profile,provider". "a=1&b=2" splits into three parts and is skipped.
				for (int i = 1; i <array.length; i++) {
					String params = array[i];
					String[] pArray= params.split("=");
					if(pArray.length ==2) buildernew.addFormDataPart(pArray[0],pArray[1]);
				}

				// Posts to the part before the first "?"; the query travels only as form fields.
				Request request = new Request.Builder()
						.url(array[0])
						.addHeader("Authorization","Bearer "+ token)
						.post(buildernew.build())
						.addHeader("Accept", "application/json")
						.build();

				Response response = null;
				try {
					response = client.newCall(request).execute();
					String responseString = response.body().string();
					// Only 200 is success, so a 204 reply fails in the JSON parse of the else
					// branch.
					if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(responseString);
						Log.i("apiservice:", "data:"+jObj.toString() );
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						JSONObject jObj = new JSONObject(responseString);
						delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
						showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});

	}	
	//postData
	private void  postData(String token ,final String APIPath,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();
				final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
				RequestBody body;
				// "…/recover?ticket=T1" splits into the URL "…/recover" and the body "ticket=T1".
				// Text after a second "?" is not sent.
				String[] array= APIPath.split("\\?");
				body = RequestBody.create(JSON,"");
				if(array.length >1){
					String params = array[1];
					body = RequestBody.create(JSON,params);
				}
				// The bare URL is used so the parameters go only in the body.
				Request request = new Request.Builder().url(array[0]).addHeader("Authorization","Bearer "+ token)
						.post(body)
						.addHeader("Accept", "application/json")
						.build();
				Response response = null;

				try {
					response = client.newCall(request).execute();
					String str = response.body().string();
					// With no delegate the request still runs, but the method returns here before
					// the timing lines, so nothing is recorded.
					if(delegate ==null) return;
					if (response.code() == 204 ) {
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					}else if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(str);
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						JSONObject jObj = new JSONObject(str);
						// The message is the status plus the first "errors" item, which is blank
						// when "errors" is not an array.
						delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
						showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}

	/**
	 * Same as the three-argument postData, except Accept and Content-Type come from the caller.
	 */
	private void  postData(String token ,final String APIPath,final ServiceDelegate.APIName name ,final String Content_Type,final String Accept) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();
				final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
				RequestBody body;
				String[] array= APIPath.split("\\?");
				body = RequestBody.create(JSON,"");
				if(array.length >1){
					String params = array[1];
					body = RequestBody.create(JSON,params);
				}
				// The Content-Type header is set explicitly beside the body's own form media type.
				Request request = new Request.Builder().url(array[0]).addHeader("Authorization","Bearer "+ token)
						.post(body)
						.addHeader("Accept", Accept)
						.addHeader("Content-Type", Content_Type)
						.build();
				Response response = null;

				try {
					response = client.newCall(request).execute();
					String str = response.body().string();
					// Same early return as the other token postData: no callback and no timing
					// when delegate is null.
					if(delegate ==null) return;
					if (response.code() == 204 ) {
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(str);
						Log.i("apiservice:", "data:"+jObj.toString() );
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						JSONObject jObj = new JSONObject(str);
						delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
						showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
					}

				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}		

	private void  deleteData(String token ,final String APIPath,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();
				final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
				RequestBody body;
				String[] array= APIPath.split("\\?");
				body = RequestBody.create(JSON,"");
				if(array.length >1){
					String params = array[1];
					body = RequestBody.create(JSON,params);
				}

				// Unlike deleteModeData, the query is moved into a form body sent with the DELETE.
				Request request = new Request.Builder().url(array[0]).addHeader("Authorization","Bearer "+ token)
						.delete(body)
						.addHeader("Accept", "application/json")
						.build();
				Response response = null;

				try {
					response = client.newCall(request).execute();
					String str = response.body().string();
					// 204 succeeds with only APIName. 200 adds APIName to the parsed body.
					if(response.code() == 204){
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					}else if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(str);
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						JSONObject jObj = new JSONObject(str);
						delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
						showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}	
	//postJsonData
	private void  postJsonData(String token ,final String APIPath,final String jsonStr,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();
				// The JSON string from the caller is posted as the body unchanged.
				MediaType JSON = MediaType.parse("application/json; charset=utf-8");
				RequestBody body = RequestBody.create(JSON, jsonStr);
				Request request = new Request.Builder().url(APIPath).post(body).addHeader("Authorization","Bearer "+ token)
						.addHeader("Accept", "application/json")
						.addHeader("Content-Type", "application/json; charset=utf-8")
						.build();
				try {
					Response response = client.newCall(request).execute();
					String str = response.body().string();
					int code = response.code();
					// Returning inside the try skips the timing lines, so 204 replies never reach
					// RaiLogData.
					if(response.code() == 204){
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
						return;
					}
					// Parsing comes before the status check, so a non-JSON error body reports the
					// parser's message rather than the status code.
					JSONObject jObj = new JSONObject(str);
					if (response.code() == 200 ) {
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						// Pay app-check replies are passed on as data for any status, leaving
						// success or failure to the listener.
						if(name == ServiceDelegate.APIName.POSTAPPCHECKTSPG){
							jObj.put("APIName", name);
							delegate.ServiceDelegateSendData(jObj);
							return;
						}

						// The message is chosen in order: a top-level "message", then the first
						// errors.account item, then the first item of an "errors" array, then an
						// "errors" string, and finally the bare status code.
						if (jObj.has("message") ){
							delegate.ServiceDelegateSendDataFail(jObj.getString("message"),name);
						} else if(jObj.has("errors") && jObj.get("errors") instanceof JSONObject){
							JSONObject errorsMsg = jObj.getJSONObject("errors");
							if(errorsMsg.has("account") && errorsMsg.get("account") instanceof JSONArray && errorsMsg.getJSONArray("account").length() >0 ){
								delegate.ServiceDelegateSendDataFail(errorsMsg.getJSONArray("account").get(0).toString(),name);
								showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
							}else {
								delegate.ServiceDelegateSendDataFail("error:"+response.code() +"\n"+ getErrorMsg(jObj),name);
								showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
							}
						}else if(jObj.has("errors") && jObj.get("errors") instanceof JSONArray){
							delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
							showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
						}else if(jObj.has("errors") && jObj.get("errors") instanceof String){
							delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ jObj.getString("errors"),name);
							showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
						}else {
							delegate.ServiceDelegateSendDataFail("error:"+ response.code(),name);
							showFail(name.toString(),"error:"+ response.code());
						}
					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}	

	/**
	 * Has no Authorization header and is used by login, register and social sign-up. The query
	 * becomes a form body, as in the token postData.
	 */
	private void  postData(final String APIPath,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();

				final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
				RequestBody body;

				String[] array= APIPath.split("\\?");
				body = RequestBody.create(JSON,"");
				if(array.length >1){
					String params = array[1];
					body = RequestBody.create(JSON,params);
				}
				Request request = new Request.Builder().url(array[0])
						.post(body)
						.addHeader("Accept", "application/json")
						.build();
				Response response = null;

				try {
					response = client.newCall(request).execute();
					String str = response.body().string();
					int code = response.code();
					// As in postJsonData, a 204 returns before the timing lines and so is not
					// recorded.
					if(response.code() == 204){
						JSONObject jObj = new JSONObject();
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
						return;
					}
					JSONObject jObj = new JSONObject(str);
					if (response.code() == 200 ) {
						Log.i("apiservice:", "data:"+jObj.toString() );
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						// Same choice order as postJsonData minus the top-level "message" check.
						// For example {"errors":{"account":["taken"]}} reports just "taken".
						if(jObj.has("errors") && jObj.get("errors") instanceof JSONObject){
							JSONObject errorsMsg = jObj.getJSONObject("errors");
							if(errorsMsg.has("account") && errorsMsg.get("account") instanceof JSONArray && errorsMsg.getJSONArray("account").length() >0 ){
								delegate.ServiceDelegateSendDataFail(errorsMsg.getJSONArray("account").get(0).toString(),name);
								showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
							}else {
								delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
								showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
							}
						}else if(jObj.has("errors") && jObj.get("errors") instanceof JSONArray){
							showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
							delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ getErrorMsg(jObj),name);
						}else if(jObj.has("errors") && jObj.get("errors") instanceof String){
							delegate.ServiceDelegateSendDataFail("error:"+ response.code() +"\n"+ jObj.getString("errors"),name);
							showFail(name.toString(),"error:"+ response.code() +"\n"+ jObj.toString());
						}else {
							delegate.ServiceDelegateSendDataFail("error:"+ response.code(),name);
							showFail(name.toString(),"error:"+ response.code());
						}

					}
				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}
	/**
	 * Sends no Authorization and no Accept header; used for public listings.
	 */
	private void getData(final String APIPath,final ServiceDelegate.APIName name ) {
		service.submit(new Runnable() {
			@Override
			public void run()
			{
				long beforeTime = System.currentTimeMillis();
				Request request = new Request.Builder().url(APIPath)
						.get()
						.build();
				Response response = null;

				try {
					response = client.newCall(request).execute();
					String str = response.body().string();
					if (response.code() == 204 ) {
						JSONObject jObj = new JSONObject();
						Log.i("apiservice:", "data:"+jObj.toString() );
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
						return;
					} else if (response.code() == 200 ) {
						JSONObject jObj = new JSONObject(str);
						Log.i("apiservice:", "data:"+jObj.toString() );
						jObj.put("APIName", name);
						delegate.ServiceDelegateSendData(jObj);
					} else {
						// The error body is read but not parsed, so the message is only "error:"
						// and the status code.
						delegate.ServiceDelegateSendDataFail("error:"+ response.code(),name);
						showFail(name.toString(),"error:"+ response.code());
					}

				} catch (IOException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				} catch (JSONException e) {
					delegate.ServiceDelegateSendDataFail(e.toString(),name);
					showFail(name.toString(),"error e:"+e.toString());
					e.printStackTrace();
				}
				long backTime = System.currentTimeMillis();
				long dif = backTime -beforeTime;
				Log.d("testApiTime",name+String.format(" %d ms",dif));
				mRaiLogData.addApiTime(""+name, dif);
			}
		});
	}	
	private static class TrustAllCerts implements X509TrustManager {
		@Override
		public void checkClientTrusted(final X509Certificate[] chain,final String authType) throws CertificateException {}
		@Override
		public void checkServerTrusted(final X509Certificate[] chain,final String authType) throws CertificateException {}
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
	/**
	 * Looks up the installed version of the package named below. A missing package and a version
	 * under linePaySupportedVersion both lead to the install dialog instead of opening url.
	 */
	public void runLinePay(String url){
		boolean isLineRun = false;
		PackageInfo linePackageInfo = null;
		try{
			// Flag 0 asks only for basic package info, which is enough to read the version code.
			linePackageInfo = mContext.getPackageManager().getPackageInfo("jp.naver.line.android",0);
			int versionCode = linePackageInfo.versionCode;
			if(linePaySupportedVersion <= versionCode){
				isLineRun = true;
			}
		}catch(PackageManager.NameNotFoundException e){
			isLineRun = false;
		}
		if(isLineRun){
			launchUri(url);
		}else{
			confirmLineInstall(mContext);
		}
	}
	/**
	 * The dialog cannot be dismissed by back or outside taps. Install opens the store listing
	 * through launchUri, and cancel does nothing.
	 */
	private  void confirmLineInstall(final Context context){
		// Must use context of activity (not application)
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("LINE Pay").
				setMessage("請安裝Line").
				setCancelable(false).
				setPositiveButton("安裝", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which){
						launchUri("market://details?id=jp.naver.line.android");
					}
				}).
				setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which){
					}
				}).
				show();
	}

	/**
	 * Casts mContext to Activity, so an application Context makes this throw ClassCastException.
	 * If no installed app handles the URI, startActivity throws ActivityNotFoundException.
	 */
	private void launchUri(String url) {
		Uri deepLink = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, deepLink);
		((Activity)mContext).startActivity(intent);
	}

	private void showFail(String name,String message){
	}
}
