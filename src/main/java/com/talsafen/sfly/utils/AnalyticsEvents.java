package com.talsafen.sfly.utils;

/**
 * These fields are not final, so any caller can reassign an event name.
 */
public class AnalyticsEvents {

    //主界面
    public static String mainActivityOpen = "main_activity_open";
    
    //主界面菜单点击
    public static String mainMenuClick = "main_menu_click";
    
    //登录点击
    public static String signInClick = "sign_in_click";
    public static String signInClickTrue = "sign_in_click_true";
    
    //注册点击
    public static String registerClick = "register_click";
    public static String registerClickTrue = "register_click_true";

    // The names the screens log under, each the same event as the field above it stands for.
    public static final String MAIN_OPENED = mainActivityOpen;
    public static final String EVENT_MAIN_RESUME = mainActivityOpen;
    public static final String EVENT_DRAWER_OPEN = mainMenuClick;
    public static final String SIGN_IN_CLICK = signInClick;
    public static final String SIGN_IN_CLICKED = signInClick;
    public static final String SIGN_IN_SUCCESS = signInClickTrue;
    public static final String EVENT_REGISTER_SUBMIT = registerClick;
    public static final String EVENT_REGISTER_SUCCESS = registerClickTrue;
}
