// Stand-in for com.linecorp.linesdk.LineAccessToken (LINE SDK, not served by Maven Central): the
// access token a successful LINE sign-in returns.
package com.linecorp.linesdk;

public class LineAccessToken {

    private final String mTokenString;

    public LineAccessToken(String tokenString) {
        mTokenString = tokenString;
    }

    public String getTokenString() {
        return mTokenString;
    }
}
