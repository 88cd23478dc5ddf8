// Stand-in for com.linecorp.linesdk.auth.LineLoginResult (LINE SDK, not served by Maven Central):
// a LINE sign-in result as read back by LineLoginApi.getLoginResultFromIntent. The credential and
// profile are null unless the code is SUCCESS; the error data is null for SUCCESS and CANCEL.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {

    private final LineApiResponseCode mResponseCode;
    private final LineCredential mLineCredential;
    private final LineProfile mLineProfile;
    private final LineApiError mErrorData;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential,
                    LineProfile lineProfile, LineApiError errorData) {
        mResponseCode = responseCode;
        mLineCredential = lineCredential;
        mLineProfile = lineProfile;
        mErrorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }

    public LineProfile getLineProfile() {
        return mLineProfile;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
