/*
 * Wraps a stored phone record with display data for a call-history row. count and actStr are
 * supplied through their setters and are not computed here.
 */
package com.solsara.box.kunshi.model;

import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.inter.CallType;

public class PhoneInfo {
    /**
     * Package-visible, unlike the other fields. It is null until setmCallType is called.
     */
    CallType mCallType;//通话类型 来电 接通 未接通 呼出等等
    private int count;//联系人出现的次数
    private String actStr;//日期全称格式化
    private PhoneEntity mPhoneEntity;//数据模型


    public CallType getmCallType() {
        return mCallType;
    }

    public void setmCallType(CallType mCallType) {
        this.mCallType = mCallType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getActStr() {
        return actStr;
    }

    public void setActStr(String actStr) {
        this.actStr = actStr;
    }

    public PhoneEntity getmPhoneEntity() {
        return mPhoneEntity;
    }

    public void setmPhoneEntity(PhoneEntity mPhoneEntity) {
        this.mPhoneEntity = mPhoneEntity;
    }
}
