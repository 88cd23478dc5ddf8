// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
// (MagicIndicator, not served by Maven Central): a centred one-line text title drawn in
// selectedColor while it is the selected title and in normalColor otherwise.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private int mNormalColor = Color.GRAY;
    private int mSelectedColor = Color.BLACK;
    private boolean mSelected;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextColor(mNormalColor);
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        showColor();
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        showColor();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        mSelected = true;
        showColor();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        mSelected = false;
        showColor();
    }

    /**
     * The colour flips at once here. MagicIndicator's version leaves onSelected and onDeselected
     * empty and fades between both colours in onEnter and onLeave during scrolls.
     */
    private void showColor() {
        setTextColor(mSelected ? mSelectedColor : mNormalColor);
    }
}
