package com.solsara.box.kunshi.db;

/**
 * A push message id already handled, kept to drop repeated pushes. createTime is in milliseconds
 * and createDay is the day string written by DbPushKeyHelper.save.
 */
public class PushKeyEntity {

    private Long id;
    private String key;
    private Long createTime;
    private String createDay;

    public PushKeyEntity() {
    }

    public PushKeyEntity(Long id, String key, Long createTime, String createDay) {
        this.id = id;
        this.key = key;
        this.createTime = createTime;
        this.createDay = createDay;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getCreateDay() {
        return createDay;
    }

    public void setCreateDay(String createDay) {
        this.createDay = createDay;
    }
}
