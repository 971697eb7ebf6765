/*
 * A LitePal model: each field is a column, and save and deleteAll work on its table. VideoActivity
 * finds rows by ids, the material id, and toggles them from the collect icon. time holds a
 * "yyyy-MM-dd HH:mm" string, and direction the value that screen was opened with.
 */
package com.lanrilia.traffic.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 我的收藏: one row per favourite material.
 */
public class Collection extends LitePalSupport {
    private String ids;
    private String name;
    private String img;
    private String time;
    private String direction;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
