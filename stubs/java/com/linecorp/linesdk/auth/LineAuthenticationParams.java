// Stand-in for com.linecorp.linesdk.auth.LineAuthenticationParams (LINE SDK, not served by Maven
// Central): the scopes a LINE sign-in asks for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineAuthenticationParams {

    private final List<Scope> mScopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        mScopes = scopes;
    }

    List<Scope> getScopes() {
        return mScopes;
    }

    public static class Builder {

        private List<Scope> mScopes = Collections.emptyList();

        public Builder() {
        }

        public Builder scopes(List<Scope> scopes) {
            mScopes = new ArrayList<>(scopes);
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(Collections.unmodifiableList(mScopes));
        }
    }
}
