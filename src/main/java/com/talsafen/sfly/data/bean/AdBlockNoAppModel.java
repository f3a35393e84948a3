package com.talsafen.sfly.data.bean;

/**
 * A supported video app shown in the ad-block grid: its icon resource and name.
 */
public class AdBlockNoAppModel {

    /**
     * Icon drawable resource id.
     */
    private int imageview;
    private String text;

    public AdBlockNoAppModel(int imageview, String text) {
        this.imageview = imageview;
        this.text = text;
    }

    public int getImageview() {
        return imageview;
    }

    public String getText() {
        return text;
    }
}
