/*
 * Serializable data holder for one notice. Its text fields start empty rather than null.
 */
package com.talsafen.sfly.data.bean;

import java.io.Serializable;

/**
 * One notice of the notice list; passed to the detail screen as the "NOTICEBEAN" extra.
 */
public class NoticeBean implements Serializable {

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    /**
     * Every getter returns "" by default, so the screen can show a notice with missing fields
     * without a null check, unless a setter is given null.
     */
    private String title = "";
    private String info = "";
    private String img = "";
    private String time = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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
}
