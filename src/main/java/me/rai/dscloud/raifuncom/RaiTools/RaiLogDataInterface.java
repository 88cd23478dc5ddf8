/*
 * Receives each UpdateData that RaiLogData reads from config/Android.
 */
package me.rai.dscloud.raifuncom.RaiTools;

public interface RaiLogDataInterface {
    void versionUpdate(UpdateData updateData);
}
