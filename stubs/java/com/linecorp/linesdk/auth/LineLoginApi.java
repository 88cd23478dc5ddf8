// Stand-in for com.linecorp.linesdk.auth.LineLoginApi (LINE SDK, not served by Maven Central).
// LINE sign-in is a remote service, so this only builds the login intent and reads a result back
// from the intent that comes back to onActivityResult; nothing signs anyone in.
//
// The login intent has the action "com.linecorp.linesdk.auth.LOGIN" and the extras
// "channel_id" (String) and "scopes" (String[] of scope codes, e.g. "profile"). No app on a
// device answers that action.
// A result intent carries "response_code" (a LineApiResponseCode name: SUCCESS, CANCEL or
// INTERNAL_ERROR), with "access_token" (String) for SUCCESS and "error_message" (String) for an
// error.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.List;

public final class LineLoginApi {

    private static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId,
                                        LineAuthenticationParams params) {
        List<Scope> scopes = params.getScopes();
        String[] codes = new String[scopes.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = scopes.get(i).toString();
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("scopes", codes);
        return intent;
    }

    /** A missing intent means the sign-in screen closed without an answer, which reads as CANCEL. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        String code = intent.getStringExtra("response_code");
        if (code == null) {
            return error("The result carries no response_code");
        }
        LineApiResponseCode responseCode;
        try {
            responseCode = LineApiResponseCode.valueOf(code);
        } catch (IllegalArgumentException e) {
            return error("Unknown response_code " + code);
        }
        switch (responseCode) {
            case SUCCESS:
                String token = intent.getStringExtra("access_token");
                if (token == null || token.isEmpty()) {
                    return error("A SUCCESS result carries no access_token");
                }
                return new LineLoginResult(LineApiResponseCode.SUCCESS,
                        new LineCredential(new LineAccessToken(token)), new LineProfile(), null);
            case CANCEL:
                return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
            default:
                String message = intent.getStringExtra("error_message");
                return new LineLoginResult(responseCode, null, null,
                        new LineApiError(message == null ? "" : message));
        }
    }

    private static LineLoginResult error(String message) {
        return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                new LineApiError(message));
    }
}
