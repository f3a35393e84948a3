/*
 * Status response like UserStatusBean but adding nickname and return code, without a VIP flag.
 */
package com.talsafen.sfly.data.bean;

public class UserStatusToCBean {
    public long vipLife = 0;
    public boolean unlocked = false;
    public long uuidLife = 0;
    public String nickName;
    public int time = 0;
    public String ret;
}
