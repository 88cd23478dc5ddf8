// Stand-in for com.linecorp.linesdk.LineProfile (LINE SDK, not served by Maven Central). The app
// asks a successful sign-in result for its profile but reads nothing from it, so this carries
// nothing.
package com.linecorp.linesdk;

public class LineProfile {
}
