/*
 * Bean for one call record. PhoneEntityDao stores it in PHONE_ENTITY, with one column per field in
 * declaration order. Every field is a reference type, so each can be null, and a null field is
 * written as a NULL column.
 */
package com.solsara.box.kunshi.db;

/**
 * One call record. userName is the contact's display name and accountName the logged-in user the
 * record belongs to. Records of one group share orderTime.
 */
public class PhoneEntity {

    /**
     * Null until the first insert. PhoneEntityDao then writes the generated row id back here, so
     * later saves of the same object update that row.
     */
    private Long id;
    private String phoneNum;
    private String userName;
    private String accountName;
    /** PhoneType name, e.g. InCall or CallOut. */
    private String type;
    /**
     * The Long times map to INTEGER columns and are read back with getLong. A null time stays NULL
     * in the table instead of becoming 0.
     */
    private Long createTime;
    private Long orderTime;
    /** Null until the call connects. */
    private Long startTime;
    private Long endTime;
    /** Duration as "HH:mm:ss". */
    private String callTime;

    public PhoneEntity() {
    }

    /**
     * Used by PhoneEntityDao.readEntity. The parameters must stay in column order 0 to 9: four
     * Long times and several Strings sit next to each other, so a swap would still compile and
     * silently mix up values.
     */
    public PhoneEntity(Long id, String phoneNum, String userName, String accountName, String type,
            Long createTime, Long orderTime, Long startTime, Long endTime, String callTime) {
        this.id = id;
        this.phoneNum = phoneNum;
        this.userName = userName;
        this.accountName = accountName;
        this.type = type;
        this.createTime = createTime;
        this.orderTime = orderTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.callTime = callTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(Long orderTime) {
        this.orderTime = orderTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }
}
