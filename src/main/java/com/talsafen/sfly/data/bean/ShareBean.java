/*
 * Share record holding an integer type plus VIP begin, VIP end and creation values as longs, with
 * a plain getter and setter for each. Nothing here converts or checks these values; they stay as
 * the source supplied them.
 */
package com.talsafen.sfly.data.bean;

public class ShareBean {

    private int type;
    private long vip_begin;
    private long vip_end;
    private long create_time;
    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public long getVip_begin() {
        return vip_begin;
    }
    public void setVip_begin(long vip_begin) {
        this.vip_begin = vip_begin;
    }
    public long getVip_end() {
        return vip_end;
    }
    public void setVip_end(long vip_end) {
        this.vip_end = vip_end;
    }
    public long getCreate_time() {
        return create_time;
    }
    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
    
    

    
}
