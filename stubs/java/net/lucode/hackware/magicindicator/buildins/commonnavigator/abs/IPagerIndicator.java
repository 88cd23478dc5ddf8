// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
// (MagicIndicator, not served by Maven Central): the mark a CommonNavigator draws under its
// selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.RectF;

public interface IPagerIndicator {

    /**
     * Moves the mark to the title at position, or offset of the way towards the next one.
     * titleBounds is the whole title and contentBounds its text, both in the indicator's own
     * coordinates; both are empty when no title is at position.
     */
    void onTargetChanged(int position, float offset, RectF titleBounds, RectF contentBounds);
}
