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
}
