/*
 * Callback that RaiListView calls with the tapped position and that row's data.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

public interface RaiListViewInterface {
    void RaiListViewInterfaceItemClickListener(int pos, RaiListViewData listviewData);
}
