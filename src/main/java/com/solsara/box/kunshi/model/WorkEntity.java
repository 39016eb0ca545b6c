package com.solsara.box.kunshi.model;

/**
 * One WorkAdapter entry: a title and the drawable resource id of its icon.
 */
public class WorkEntity {
    private String title;
    private int rid;

    public WorkEntity(String title, int rid) {
        this.title = title;
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public int getRid() {
        return rid;
    }
}
