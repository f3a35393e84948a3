package com.talsafen.sfly.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A DNS config bundle on the server: its version, md5 and the mirror urls it can be fetched from.
 */
public class AppConfigBean implements Serializable {

    private int version;
    private String md5;
    /**
     * Starts empty and is never null. ConfigUpdater tries the urls in this order.
     */
    private List<String> urls = new ArrayList<String>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * Adds one url to the list; called once per url.
     */
    public void setUrls(String url) {
        urls.add(url);
    }
}
