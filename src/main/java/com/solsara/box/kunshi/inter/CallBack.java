/*
 * Listener that receives a result object tagged with the CallType event that produced it.
 */
package com.solsara.box.kunshi.inter;

public interface CallBack {
    void onCallBack(Object obj, CallType callType);
}
