/*
 * Holds sign-in state in two parallel groups. One is a regular sign with an open flag and gift
 * time. The other is a video task with its own sign flag, open flag and gift time. has_video_sign
 * starts false explicitly, and the other fields take Java defaults of false and zero.
 */
package com.talsafen.sfly.data.bean;

public class SinBean {
    private boolean has_sign;
    private boolean isopen;
    private boolean has_video_sign=false;
    private long gift_time;
    private boolean videotask_isopen;
    private long videotask_gift_time;
     public boolean isHas_video_sign() {
        return has_video_sign;
    }

    public void setHas_video_sign(boolean has_video_sign) {
        this.has_video_sign = has_video_sign;
    }

    public boolean isVideotask_isopen() {
        return videotask_isopen;
    }

    public void setVideotask_isopen(boolean videotask_isopen) {
        this.videotask_isopen = videotask_isopen;
    }

    public long getVideotask_gift_time() {
        return videotask_gift_time;
    }

    public void setVideotask_gift_time(long videotask_gift_time) {
        this.videotask_gift_time = videotask_gift_time;
    }

     public long getGift_time() {
        return gift_time;
    }

    public void setGift_time(long gift_time) {
        this.gift_time = gift_time;
    }

    public boolean isHas_sign() {
        return has_sign;
    }

    public void setHas_sign(boolean has_sign) {
        this.has_sign = has_sign;
    }

    /**
     * Returns the regular-sign open flag; the video task has its own flag in videotask_isopen.
     */
    public boolean isopen() {
        return isopen;
    }

    public void setIsopen(boolean isopen) {
        this.isopen = isopen;
    }

}
