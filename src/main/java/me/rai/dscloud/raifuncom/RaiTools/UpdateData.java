package me.rai.dscloud.raifuncom.RaiTools;

/**
 * The config/Android node of the Firebase database, filled by DataSnapshot.getValue, which needs
 * the no-argument constructor and public fields named as the node's children.
 */
public class UpdateData {
    /**
     * Newest versionCode; a higher value than the installed one shows the update dialog.
     */
    public int version;
    public String title;
    public String message;
    /**
     * Text of the dialog's only button.
     */
    public String button;
    /**
     * Opened by that button.
     */
    public String url;

    public UpdateData() {
    }
}
