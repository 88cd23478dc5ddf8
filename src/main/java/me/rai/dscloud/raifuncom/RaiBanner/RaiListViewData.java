/*
 * Row data for RaiListView: a numeric type, a short type label, the main text and fixed colour
 * values. The no-argument constructor keeps the built-in default label and text.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

public class RaiListViewData {

    private int type = 0;
    private String typeText = "郵務";
    private String text = "大宗快遞的折扣";

    int[] mCollorArr = {   0xffe08d4d,
            0xff45a497,
            0xffff4e5e
    };
    public RaiListViewData(){

    }
    public RaiListViewData( int type, String typeText, String text){
        this.type = type;
        this.typeText = typeText;
        this.text = text;
    }

    public String getTypeText() {
        return typeText;
    }

    int getTypeColor(){
        // The type cycles through the three colours. Example: type 4 gives 4 % 3 = 1, which is the
        // second colour.
        return mCollorArr[type % mCollorArr.length];
    }

    public String getText() {
        return text;
    }
    int getSelectColor()
    {
        return 0xffcce3e3;
    }
    int getUnSelectColor()
    {
        return -1;
    }
}
