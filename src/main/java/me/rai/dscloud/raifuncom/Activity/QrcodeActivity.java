package me.rai.dscloud.raifuncom.Activity;

/**
 * Login QR scanner opened from SettingView (extra type "login", for a result): ZxingActivity's QR
 * scan, whose decrypted login code goes back to the caller as serverLogin, id and code, which
 * MainActivity sends with Notify.
 */
public class QrcodeActivity extends ZxingActivity {
}
