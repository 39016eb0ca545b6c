// Stand-in for Huawei HMS 2.x (com.huawei.hms.api.Api): a small working replacement of the called
// members only.
package com.huawei.hms.api;

/**
 * Names one HMS service that a HuaweiApiClient is built with.
 */
public class Api<O> {
    private final String mApiName;

    public Api(String apiName) {
        mApiName = apiName;
    }

    public String getApiName() {
        return mApiName;
    }
}
