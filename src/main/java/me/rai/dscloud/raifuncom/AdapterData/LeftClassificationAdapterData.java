/*
 * Holds one entry of a side category list. It keeps separate background and text colour values for
 * the selected and unselected states, plus the id, layer, parent id, sort order and lock flag.
 */
package me.rai.dscloud.raifuncom.AdapterData;

public class LeftClassificationAdapterData {
    public int id = 0;
    public int sort = 0;
    public int parent_id = 0;
    public String title = "";
    public int cell = 0;
    public int BackgroundResource = 0;
    public int textcolor = 0;
    public int unselectBackgroundResource = 0;
    public int unselectTextcolor = 0;
    public int is_lock = 0;
    public int layer = 0;

    public LeftClassificationAdapterData(String title, int cell, int BackgroundResource, int textcolor, int unselectBackgroundResource, int unselectTextcolor,
                                         int id, int layer, int parent_id, int sort, int is_lock){
        this.id = id;
        this.title = title;
        this.cell = cell;
        this.BackgroundResource = BackgroundResource;
        this.textcolor = textcolor;
        this.layer = layer;
        this.parent_id = parent_id;
        this.sort = sort;
        this.is_lock = is_lock;
        this.unselectBackgroundResource = unselectBackgroundResource;
        this.unselectTextcolor = unselectTextcolor;
    }
    /**
     * Sets only the id and the fixed title; every colour, resource and other number stays 0.
     */
    public LeftClassificationAdapterData(int id){
        this.id = id;
        this.title = "全部";
    }


}
