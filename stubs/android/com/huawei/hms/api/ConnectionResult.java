// Stand-in for Huawei HMS 2.x (com.huawei.hms.api.ConnectionResult): a small working replacement
// of the called members only.
package com.huawei.hms.api;

/**
 * Why a HuaweiApiClient failed to connect.
 */
public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
