// Stand-in for Huawei HMS 2.x (com.huawei.hms.support.api.client.PendingResult): a small working
// replacement of the called members only.
package com.huawei.hms.support.api.client;

/**
 * A request whose result is fetched by await(), which blocks: call it off the main thread.
 */
public abstract class PendingResult<R> {
    public abstract R await();
}
