// Stand-in for com.linecorp.linesdk.LineApiResponseCode (LINE SDK, not served by Maven Central):
// how a LINE sign-in ended, as read back by LineLoginApi.getLoginResultFromIntent.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
