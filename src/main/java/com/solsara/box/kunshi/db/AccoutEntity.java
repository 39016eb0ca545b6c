/*
 * Bean for one stored login. AccoutEntityDao maps it column for column to ACCOUT_ENTITY, and its
 * fields are declared in that column order.
 */
package com.solsara.box.kunshi.db;

/**
 * One stored login, found by key (CallType.onRegistrationOk.name()). Holds the server base URL,
 * user name and password. A null id makes dao.save insert a new row.
 */
public class AccoutEntity {

    /**
     * A boxed Long, so null can mean "not yet stored". hasKey tests it, and updateKeyAfterInsert
     * fills it with the new row id.
     */
    private Long id;
    private String baseUrl;
    private String userName;
    private String passWord;
    private String key;
    /**
     * The times are boxed, so an unset time is stored as NULL: bindValues binds nothing for a null
     * field.
     */
    private Long createTime;
    private Long updateTime;

    public AccoutEntity() {
    }

    /**
     * Used by AccoutEntityDao.readEntity. The parameter order must follow the column order from
     * _id to UPDATE_TIME, because parameters of the same type could be swapped without any compile
     * error.
     */
    public AccoutEntity(Long id, String baseUrl, String userName, String passWord, String key,
            Long createTime, Long updateTime) {
        this.id = id;
        this.baseUrl = baseUrl;
        this.userName = userName;
        this.passWord = passWord;
        this.key = key;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
