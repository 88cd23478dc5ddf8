/*
 * Holds one list row for ShopsificationAdapter: display text, shop contact fields, a cover URL,
 * background drawables, text colours, and the cellType string that picks the row layout. The
 * eight-argument constructor makes a shop row, while the other two keep the default text-cell
 * cellType.
 */
package me.rai.dscloud.raifuncom.ShopsCategories;

import android.graphics.Color;

import me.rai.dscloud.raifuncom.R;

public class ShopsificationAdapterData {
    public String title,url,notes,phone,address;
    public String cover = "";
    public int cell,BackgroundResource,SelectBackgroundResource,id,sort,is_lock;
    public int textcolor = Color.parseColor("#000000");
    public int Selecttextcolor = Color.parseColor("#ffffff");
    public String cellType = "ITEM_COMMODITY_TYPE_CONTENT";

    /**
     * Every field is first reset to its default, then the given values are copied in. sort and
     * is_lock stay 0, and cellType becomes ITEM_TYPE_SHOPS.
     */
    public ShopsificationAdapterData(int id,int cell,String title,String phone,String address,String url,String notes,String cover) {
        this.cell = 0;
        this.BackgroundResource = 0;
        this.SelectBackgroundResource = 0;
        this.textcolor = Color.parseColor("#000000");
        this.Selecttextcolor = Color.parseColor("#ffffff");
        this.id = 0;
        this.sort = 0;
        this.is_lock = 0;
        this.cellType =  "ITEM_TYPE_SHOPS";
        this.cover = "";
        this.title=title;
        this.cell=cell;
        this.phone=phone;
        this.address=address;
        this.id=id;
        this.url=url;
        this.notes=notes;
        this.cover=cover;
    }
    /**
     * SelectBackgroundResource stays 0 and the selected text colour stays white.
     */
    public ShopsificationAdapterData(String title, int cell, int BackgroundResource, int textcolor){
        this.title=title;
        this.cell=cell;
        this.BackgroundResource=BackgroundResource;
        this.textcolor=textcolor;
    }
    public ShopsificationAdapterData(String title,int cell,int BackgroundResource,int SelectBackgroundResource,int id,int sort,int is_lock){
        this.title=title;
        this.cell=cell;
        this.BackgroundResource=BackgroundResource;
        this.id=id;
        this.sort=sort;
        this.is_lock=is_lock;
        // Both background fields end up as the underline drawables, whatever background arguments
        // were passed in.
        this.BackgroundResource= R.drawable.item_text_underline;
        this.SelectBackgroundResource= R.drawable.item_text_underline_select;
    }
}
