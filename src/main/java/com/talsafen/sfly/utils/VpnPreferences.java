/*
 * Persists VPN settings as strings and booleans in the private SharedPreferences file
 * "VpnServicePref". One instance is created lazily from the application context and holds one
 * shared editor. Each setter writes its key and calls commit, so the write finishes before the
 * setter returns. Getters fall back to fixed defaults for keys never written, and isCloseDnsRoute
 * combines two stored values.
 */
package com.talsafen.sfly.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsafen.sfly.SFlyApplication;

public class VpnPreferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * The static field means every caller after the first getInstance call shares this one object
     * and its editor.
     */
    private static VpnPreferences instance;

    private VpnPreferences(Context context) {
        prefs = context.getSharedPreferences("VpnServicePref", Context.MODE_PRIVATE);
        // This editor is reused by every setter, and each put is followed by commit, so no edit is
        // left pending between calls.
        this.editor = prefs.edit();
        this.context = context;
    }

    public static VpnPreferences getInstance() {
        if (instance == null) {
            instance = new VpnPreferences(SFlyApplication.getInstance().getAppContext());
        }
        return instance;
    }

    public void setServerConfig(String config) {
        editor.putString("key_server_config", config);
        editor.commit();
    }

    public String getServerConfig() {
        return prefs.getString("key_server_config", "");
    }

    // save user location
    public String getSavedUserLocation()
    {
        // Returns "CN" until a location has been saved.
        return prefs.getString("key_user_loc", "CN");
    }

    public void setSavedUserLocation(String userLocation)
    {
        editor.putString("key_user_loc", userLocation);
        editor.commit();
    }
    //dns config
    public void setDnsConfig(String dnsConfig) {
        // Key "key_config_dns" is separate from "key_for_dns_config", which setDNSConfig and
        // getDNSConfig use, so the two values never affect each other.
        editor.putString("key_config_dns", dnsConfig);
        editor.commit();
    }
    //dns config
    public String getDnsConfig() {
        return prefs.getString("key_config_dns", "");
    }
    //线路set
    public void setRoadSet(String road){
        editor.putString("key_road_set_new", road);
        editor.commit();
    }
    public String getRoadSet(){
        return prefs.getString("key_road_set_new", "");
    }
    //关闭dns
    public void setCloseDnsRoute(boolean closeDns){
        editor.putBoolean("key_close_dns_route", closeDns);
        editor.commit();
    }
    public boolean isCloseDnsRoute(){
        // These log lines read the same preferences as the check below and have no effect on the
        // result.
        Logger2.logD("key_close_dns_route1 = " + (getInstance().getSelectedLineCountry() == null ||
                getInstance().getSelectedLineCountry().equals("")));
        Logger2.logD("key_close_dns_route2 = " + prefs.getBoolean("key_close_dns_route", false));
        Logger2.logD("key_close_dns_route2 getSelectedLineCountry= " + getInstance().getSelectedLineCountry());
        // The stored flag counts only when no line country is selected. With an empty selection it
        // returns the saved value (default false); with any selection, such as "US", it returns
        // false whatever was saved.
        if(getInstance().getSelectedLineCountry() == null ||
                getInstance().getSelectedLineCountry().equals("")){
            return  prefs.getBoolean("key_close_dns_route", false);
        }
        return false;
    }

    //系统IP库
    public String getClientIpList() {
        return prefs.getString("key_client_ip_list", "");
    }
    public void setClientIpList(String clientList) {
        editor.putString("key_client_ip_list", clientList);
        editor.commit();
    }
    //vip IP库
    public String getVipClientIpList() {
        return prefs.getString("key_vip_client_ip_list", "");
    }
    public void setVipClientIpList(String clientList) {
        editor.putString("key_vip_client_ip_list", clientList);
        editor.commit();
    }
    //线路的选择
    public void  setSelectedLineCountry(String isoCountry){
        editor.putString("key_selected_line_country",isoCountry);
        editor.commit();
    }
    //线路的选择
    public String getSelectedLineCountry(){
        return prefs.getString("key_selected_line_country","");
    }

    public void  setKeyForAD(boolean isUpdateADIP){
        editor.putBoolean("key_vpn_open_ad",isUpdateADIP);
        editor.commit();
    }
    public boolean getKeyForAD(){
        // Defaults to true, unlike the other boolean flags here, which default to false.
        return prefs.getBoolean("key_vpn_open_ad",true);
    }
    //高速下载
    public void  setHighSpeedDownload(boolean highSpeedDownload){
        editor.putBoolean("key_high_speed_download",highSpeedDownload);
        editor.commit();
    }
    //高速下载
    public boolean isHighSpeedDownload(){
        return prefs.getBoolean("key_high_speed_download",false);
    }
    //路由hostDomain
    public String getRoutDomain() {
        return prefs.getString("key_for_rout_domain",".route-host.example");
    }
    public void setRoutDomain(String routDomain) {
        editor.putString("key_for_rout_domain", routDomain);
        editor.commit();
    }

    public String getRegion()
    {
        return prefs.getString("key_for_region", "cn");
    }

    public void setRegion(String payload)
    {
        editor.putString("key_for_region", payload);
        editor.commit();
    }
    //DNS配置
    public String getDNSConfig() {
        // The name differs from getDnsConfig only in letter case, but this reads a different key.
        return prefs.getString("key_for_dns_config", "");
    }
    public void setDNSConfig(String dnsconf) {
        editor.putString("key_for_dns_config", dnsconf);
        editor.commit();
    }

    public String getServiceConfig()
    {
        return prefs.getString("key_for_service_config", "");
    }

    public void setServiceConfig(String serviceConf)
    {
        editor.putString("key_for_service_config", serviceConf);
        editor.commit();
    }

    public String getHostIp()
    {
        // Falls back to ApiConstants.defaultHostIp when no host IP has been stored.
        return prefs.getString("key_host_ip_host", ApiConstants.defaultHostIp);
    }

    public void setHostIp(String hostIp)
    {
        editor.putString("key_host_ip_host", hostIp);
        editor.commit();
    }
    public void setProxyPort(String port) {
        editor.putString("proxy_port",port);
        editor.commit();
    }
    public String getProxyPort() {
        // The port is stored and returned as a string, defaulting to "443", so callers must parse
        // it to get a number.
        return prefs.getString("proxy_port","443");
    }
}
