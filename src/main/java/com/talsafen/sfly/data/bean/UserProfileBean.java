package com.talsafen.sfly.data.bean;

/**
 * One row of the drawer menu: icon, name, and whether it shows the region or a switch.
 */
public class UserProfileBean {

    private int iconId;
    private String name;
    private boolean location;
    /**
     * hasSwitch and switchOn have no setters, so they always stay false.
     */
    private boolean hasSwitch;
    private boolean switchOn;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public boolean isHasSwitch() {
        return hasSwitch;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }
}
