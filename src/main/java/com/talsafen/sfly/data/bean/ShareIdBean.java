/*
 * Serializable share details: a code, two day counts, ad URLs, a zero-started counter and an open
 * flag.
 */
package com.talsafen.sfly.data.bean;

import java.io.Serializable;

public class ShareIdBean implements Serializable{
    public String code;
    public long days_src;
    public long days_des;
    public String ad_url;
    public long count=0;
    public boolean is_open=false;
    public String ad_vnet_url;
}
