// Stand-in for com.linecorp.linesdk.LineCredential (LINE SDK, not served by Maven Central): the
// credential of a successful LINE sign-in.
package com.linecorp.linesdk;

public class LineCredential {

    private final LineAccessToken mAccessToken;

    public LineCredential(LineAccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}
