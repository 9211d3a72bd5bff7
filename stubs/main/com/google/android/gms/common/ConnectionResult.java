// Stand-in for Play services (com.google.android.gms): the served client only talks to the Google
// Play services app, which no machine here has.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
