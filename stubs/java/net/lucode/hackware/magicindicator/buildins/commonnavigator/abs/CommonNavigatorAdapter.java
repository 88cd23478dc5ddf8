// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
// (MagicIndicator, not served by Maven Central): supplies a CommonNavigator with its titles and
// its indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    /** The title at index; it must be a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The mark under the selected title; it must be a View, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
