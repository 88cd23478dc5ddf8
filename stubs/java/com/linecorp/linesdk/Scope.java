// Stand-in for com.linecorp.linesdk.Scope (LINE SDK, not served by Maven Central): a permission
// asked for at LINE sign-in. toString gives the code the login intent carries.
package com.linecorp.linesdk;

public final class Scope {

    public static final Scope PROFILE = new Scope("profile");

    private final String mCode;

    private Scope(String code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
