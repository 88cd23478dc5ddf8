// Stand-in for com.linecorp.linesdk.LineApiError (LINE SDK, not served by Maven Central): why a
// LINE sign-in failed; toString gives the message.
package com.linecorp.linesdk;

public class LineApiError {

    private final String mMessage;

    public LineApiError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + mMessage + "'}";
    }
}
