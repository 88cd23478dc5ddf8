/*
 * Holds one category entry for a list: a title, a view cell type, a background resource and a text
 * colour, plus the category's id, layer, parent id, sort order and lock flag.
 */
package me.rai.dscloud.raifuncom.AdapterData;

public class ClassificationAdapterData {
    public int id = 0;
    public int sort = 0;
    public int parent_id = 0;
    public String title = "";
    public int cell = 0;
    public int BackgroundResource = 0;
    public int textcolor = 0;
    public int is_lock = 0;
    public int layer = 0;
    public ClassificationAdapterData(String title, int cell, int BackgroundResource,int textcolor){
        this.title = title;
        this.cell = cell;
        this.BackgroundResource = BackgroundResource;
        this.textcolor = textcolor;
    }
    public ClassificationAdapterData(String title, int cell, int BackgroundResource,int textcolor,
                                     int id,int layer,int parent_id,int sort,int is_lock){
        this.id = id;
        this.title = title;
        this.cell = cell;
        this.BackgroundResource = BackgroundResource;
        this.textcolor = textcolor;
        this.layer = layer;
        this.parent_id = parent_id;
        this.sort = sort;
        this.is_lock = is_lock;
    }
    /**
     * Builds a row with only an id and the fixed title shown; cell, colours and every other number
     * stay 0.
     */
    public ClassificationAdapterData(int id){
        this.id = id;
        this.title = "全部";
    }


}
