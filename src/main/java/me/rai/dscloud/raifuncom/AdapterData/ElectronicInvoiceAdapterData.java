/*
 * Backs the rows of an invoice list. The JSON constructor builds a list row from an invoice
 * record, and the no-argument constructor builds a description row. SetDetail turns an instance
 * into a detail row by reading from an order detail object.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import me.rai.dscloud.raifuncom.Adapter.FuncomHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicInvoiceAdapterData {
    public int type = FuncomHolder.ITEM_INVOICE_TYPE_CONTENT;
    public String orderid;
    public String number;
    public String price;
    public String date;

    public ElectronicInvoiceAdapterData(){
        this.type = FuncomHolder.ITEM_INVOICE_DESCRIPTION_TYPE_CONTENT;
    }

    /**
     * type keeps the list-row default. A missing key stops the reads and leaves the later fields
     * null. amt must be an integer and is kept as text, so 350 becomes "350".
     */
    public ElectronicInvoiceAdapterData(JSONObject src){
        try {
            this.orderid = src.getString("order_id");
            this.number = src.getString("invoice");
            this.price = src.getInt("amt")+"";
            this.date = src.getString("created_at").split(" ")[0];
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * src is the order's detail: the number is its first invoice, and amt and created_at are read
     * as the list row reads them.
     */
    public void SetDetail(JSONObject src){
        try {
            this.number = src.getJSONObject("invoice").getJSONArray("data").getJSONObject(0).getString("invoice");
            this.price = src.getInt("amt")+"";
            this.date = src.getString("created_at").split(" ")[0];
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set outside the try, so the row becomes a detail row even when a read above failed.
        this.type = FuncomHolder.ITEM_INVOICE_DETAIL_TYPE_CONTENT;
    }
}
