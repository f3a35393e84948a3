/*
 * Holds the settings and results of one DNS probe target, which DnsCheckHelper reads for its
 * queries and writes into the check report. The domains map is filled by addDomainsKEY and later
 * overwritten entry by entry with probe answers.
 */
package com.talsafen.sfly.data.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One DNS server to probe (its ips, port and test domain) and the probe result. For the route DNS
 * the domains map holds one CheckDNSrouteBean per route domain.
 */
public class CheckDNSBean {

    private String id;
    /**
     * Starts as an empty array rather than null, so loops over getIp run zero times when no ips
     * were set.
     */
    private String[] ip = new String[0];
    /**
     * Kept as text, and DnsCheckHelper falls back to port 53 when it does not parse.
     */
    private String port;
    private String domain;
    private boolean check53;
    private boolean checkTcp;
    private boolean check;
    /**
     * Insertion order is kept, so the report lists route domains in the order they were added.
     */
    private Map<String, CheckDNSrouteBean> domains = new LinkedHashMap<String, CheckDNSrouteBean>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getIp() {
        return ip;
    }

    public void setIp(String[] ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isCheck53() {
        return check53;
    }

    public void setCheck53(boolean check53) {
        this.check53 = check53;
    }

    public boolean isCheckTcp() {
        return checkTcp;
    }

    public void setCheckTcp(boolean checkTcp) {
        this.checkTcp = checkTcp;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public Map<String, CheckDNSrouteBean> getDomains() {
        return domains;
    }

    /**
     * Adding a domain again replaces its entry with a fresh bean but keeps the domain's original
     * position in the map.
     */
    public void addDomainsKEY(String domain) {
        CheckDNSrouteBean bean = new CheckDNSrouteBean();
        bean.setDomain(domain);
        domains.put(domain, bean);
    }
}
