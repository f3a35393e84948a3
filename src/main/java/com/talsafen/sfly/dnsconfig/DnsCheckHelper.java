package com.talsafen.sfly.dnsconfig;

import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.data.bean.CheckDNSBean;
import com.talsafen.sfly.data.bean.CheckDNSrouteBean;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.Type;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Picks the pdnsd config file for the VPN, and runs the DNS and route probes of the network check
 * and writes its report.
 */
public class DnsCheckHelper {

    /**
     * The config file for the region ("cn" or any other) and the ad-block flag, in the
     * ConfigUpdater directory: pdnsd_cn.conf, pdnsd_cn_ad.conf, pdnsd_ncn.conf or
     * pdnsd_ncn_ad.conf. The line's own DNS servers come with the DNS line table, not this file.
     */
    public static String getConfigPath(String region, String selectedLineCountry, boolean adBlock) {
        // For example, region "CN" with adBlock gives pdnsd_cn_ad.conf, and "us" without adBlock
        // gives pdnsd_ncn.conf.
        String name = "pdnsd_" + ("cn".equalsIgnoreCase(region) ? "cn" : "ncn") + (adBlock ? "_ad" : "") + ".conf";
        File dir = ConfigUpdater.getConfigDir(SFlyApplication.getInstance().getAppContext());
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Asks every ip of the bean for an A record of its domain at its port, over UDP, and also over
     * TCP when checkTcp is set and at port 53 when check53 is set. True when every query answers.
     */
    public static boolean checkDns(CheckDNSBean bean) {
        // An unparsable or null port becomes 53.
        int port = toPort(bean.getPort());
        for (String ip : bean.getIp()) {
            // UDP is tried first. The TCP and port-53 queries run only if every earlier query for
            // this ip answered.
            boolean ok = CommonUtils.checkDNS(ip, port, bean.getDomain(), false, Type.A).isConnect();
            if (ok && bean.isCheckTcp()) {
                ok = CommonUtils.checkDNS(ip, port, bean.getDomain(), true, Type.A).isConnect();
            }
            if (ok && bean.isCheck53()) {
                ok = CommonUtils.checkDNS(ip, 53, bean.getDomain(), false, Type.A).isConnect();
            }
            Logger2.logI("updateconfig checkDns " + bean.getId() + " " + ip + " = " + ok);
            // Stops at the first failing ip without probing the rest.
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves every route domain through the route DNS (its ips in turn until one answers) and
     * stores the addresses and whether it answered in the domain's entry. Returns the same bean.
     */
    public static CheckDNSBean checkSS5(CheckDNSBean route) {
        int port = toPort(route.getPort());
        for (Map.Entry<String, CheckDNSrouteBean> entry : route.getDomains().entrySet()) {
            // Starts as the stored entry, so a domain that no ip answers keeps its unanswered
            // bean.
            CheckDNSrouteBean result = entry.getValue();
            for (String ip : route.getIp()) {
                CheckDNSrouteBean answer = CommonUtils.checkDNS(ip, port, entry.getKey(), false, Type.A);
                if (answer.isConnect()) {
                    // The answer replaces the entry, so it is given the entry's domain.
                    answer.setDomain(entry.getKey());
                    result = answer;
                    break;
                }
            }
            // Replacing a value through the entry is allowed while iterating, since the map's
            // structure does not change.
            entry.setValue(result);
        }
        return route;
    }

    /**
     * The network check report posted to ApiConstants.CHECK_REPORT_URL. route may be null when
     * the check config could not be read.
     */
    public static String getCheckDnsJsion(CheckDNSBean route, List<CheckDNSBean> dnsList, String deviceId, String mail,
                                          boolean locationReady, boolean locationChanged, String locationChangeTime,
                                          List<CheckDNSrouteBean> tcpResults, String errorMessage) {
        JSONObject report = new JSONObject();
        // A JSONException stops filling and returns what was put so far. A null value passed to
        // put leaves that key out.
        try {
            report.put("device_id", deviceId);
            report.put("mail", mail);
            report.put("location_ready", locationReady);
            report.put("location_changed", locationChanged);
            report.put("location_change_time", locationChangeTime);
            report.put("error", errorMessage);

            JSONArray dns = new JSONArray();
            // dnsList and tcpResults must not be null.
            for (CheckDNSBean bean : dnsList) {
                JSONObject item = new JSONObject();
                item.put("id", bean.getId());
                item.put("ip", toArray(bean.getIp()));
                item.put("port", bean.getPort());
                item.put("domain", bean.getDomain());
                item.put("check", bean.isCheck());
                dns.put(item);
            }
            report.put("dns", dns);

            // With no route the report has no "route" key at all.
            if (route != null) {
                JSONObject routeJson = new JSONObject();
                routeJson.put("ip", toArray(route.getIp()));
                routeJson.put("port", route.getPort());
                JSONArray domains = new JSONArray();
                for (Map.Entry<String, CheckDNSrouteBean> entry : route.getDomains().entrySet()) {
                    JSONObject item = new JSONObject();
                    item.put("domain", entry.getKey());
                    item.put("ip", new JSONArray(entry.getValue().getIp()));
                    item.put("connect", entry.getValue().isConnect());
                    domains.put(item);
                }
                routeJson.put("domains", domains);
                report.put("route", routeJson);
            }

            JSONArray tcp = new JSONArray();
            for (CheckDNSrouteBean bean : tcpResults) {
                JSONObject item = new JSONObject();
                item.put("ip", bean.getReIp());
                item.put("connect", bean.isConnect());
                item.put("time", bean.getTime());
                tcp.put(item);
            }
            report.put("tcp", tcp);
        } catch (JSONException e) {
            Logger2.logE("updateconfig report json", e);
        }
        return report.toString();
    }

    /**
     * A null array gives an empty JSON array.
     */
    private static JSONArray toArray(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }

    /**
     * Surrounding spaces are allowed: " 5353 " gives 5353, while "abc" or null gives 53.
     */
    private static int toPort(String port) {
        try {
            return Integer.parseInt(port.trim());
        } catch (RuntimeException e) {
            return 53;
        }
    }
}
