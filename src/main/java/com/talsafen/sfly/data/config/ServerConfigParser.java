/*
 * Turns a server JSON config into DNS text fragments and a per-country DNS table, choosing between
 * them from user preferences. The constructor fills fixed defaults; parse() then overwrites each
 * fragment whose key is present, refreshes the shared block list, and ends by calling
 * parseDnsConf(), which loads the country table from the stored DNS config or a built-in JSON. The
 * getters return the global values when no line country is selected (isAutoRoad) or the table is
 * empty, and otherwise the selected country's entry, split by whether the language setting is
 * "CN". IP lists are rendered as one "ip = x;\n" line per address, and static domains as "rr { ...
 * }" blocks.
 */
package com.talsafen.sfly.data.config;

import android.text.TextUtils;

import com.talsafen.sfly.data.bean.DnsConfigBean;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.VpnPreferences;
import com.talsafen.sfly.vpn.LocalVpnService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigParser extends ConfigParser {
    /**
     * Raw JSON text given to the constructor; when it is null, parse() skips its own section but
     * still loads the country table.
     */
    private String serverConfig;

    private String privateDnsIps;
    private String privateDnsPort;
    private String localDnsNoCnIps;
    private String localDnsCnIps;
    private String localDnsRouteIps;
    private String routeDomain;
    private String routeDomainWithOutPrefix;
    private String staticDomainConf;
    /**
     * Static, so one list is shared by every instance; parse() clears and refills it only when
     * "block_domains" is present, and otherwise earlier entries stay.
     */
    private static CopyOnWriteArrayList<String> adBlockList =new CopyOnWriteArrayList<String>();

    /**
     * Country DNS entries keyed by each entry's "id", in the order first seen; a repeated id
     * replaces the earlier bean but keeps its position. Empty until parseDnsConf() runs.
     */
    private LinkedHashMap<String, DnsConfigBean> dnsConfigMap = new LinkedHashMap<String,DnsConfigBean>();

    public String getLocalDnsNoCNIps() {
        return localDnsNoCnIps;
    }

    public String getLocalDnsCNIps() {
        return localDnsCnIps;
    }

    public String getLocalDnsRouteIps() {
        return localDnsRouteIps;
    }

    /**
     * The parsed "cn" list as "a,b" (the fixed pair by default), only for region "cn" with no line
     * country selected, and "" otherwise.
     */
    public String getLocalDnsCNIpsForCmd() {
        if (VpnPreferences.getInstance().getRegion().equals("cn") && isAutoRoad()) {
            return localDnsCnIpsForCmd;
        } else {
            return "";
        }
    }

    /**
     * Loads the table only when it is empty; the other getters read the field directly and never
     * trigger this load.
     */
    public HashMap<String, DnsConfigBean> getDnsConfigMap () {
        if (dnsConfigMap.size() == 0) {
            parseDnsConf();
        }
        return dnsConfigMap ;
    }

    /**
     * Comma-joined form of the "cn" list, e.g. ["a","b","c"] gives "a,b,c"; parse() rebuilds it
     * alongside localDnsCnIps.
     */
    private String localDnsCnIpsForCmd;

    /**
     * Defaults are set here so the DNS fragment getters have values before parse() runs; field
     * initializers, including defaultDnsJson, run before this body.
     */
    public ServerConfigParser(String configJson) {
        this.serverConfig = configJson;
        initDefaults();
    }

    private void initDefaults() {
        privateDnsIps = " ip = 203.0.113.1;\n" +
                " ip = 203.0.113.2;\n";
        privateDnsPort = "5379";
        localDnsNoCnIps = "ip = 8.8.8.8;\n" +
                "ip = 8.8.4.4;\n";
        localDnsCnIps =
                "ip=114.114.114.114;\n" +
                        "ip=223.5.5.5;\n";
        localDnsRouteIps = "ip=114.114.114.114;\n";
        localDnsCnIpsForCmd = "114.114.114.114,223.5.5.5";
    }

    /**
     * Fallback country table used by parseDnsConf() when the stored DNS config is empty; it has
     * the shape that method expects: a "domains" array whose entries carry id, name, dns, dns_cn,
     * dns_ncn and domains.
     */
    private String defaultDnsJson = "{\"domains\":[{\"id\":\"US\",\"name\":\"美国\",\"dns\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"5379\"},\"dns_cn\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"6371\"},\"dns_ncn\":{\"ip\":[\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\",\"203.0.113.6\",\"203.0.113.7\"],\"port\":\"6371\"},\"domains\":[]},{\"id\":\"CN\",\"name\":\"中国\",\"dns\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"5379\"},\"dns_cn\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"6374\"},\"dns_ncn\":{\"ip\":[\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\",\"203.0.113.6\",\"203.0.113.7\"],\"port\":\"6374\"},\"domains\":[]},{\"id\":\"HK\",\"name\":\"香港\",\"dns\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"5379\"},\"dns_cn\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"6370\"},\"dns_ncn\":{\"ip\":[\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\",\"203.0.113.6\",\"203.0.113.7\"],\"port\":\"6370\"},\"domains\":[]},{\"id\":\"JP\",\"name\":\"日本\",\"dns\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"5379\"},\"dns_cn\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"6373\"},\"dns_ncn\":{\"ip\":[\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\",\"203.0.113.6\",\"203.0.113.7\"],\"port\":\"6373\"},\"domains\":[]},{\"id\":\"KR\",\"name\":\"韩国\",\"dns\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"5379\"},\"dns_cn\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"6376\"},\"dns_ncn\":{\"ip\":[\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\",\"203.0.113.6\",\"203.0.113.7\"],\"port\":\"6376\"},\"domains\":[]},{\"id\":\"IN\",\"name\":\"印度\",\"dns\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"5379\"},\"dns_cn\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"6375\"},\"dns_ncn\":{\"ip\":[\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\",\"203.0.113.6\",\"203.0.113.7\"],\"port\":\"6375\"},\"domains\":[]},{\"id\":\"DE\",\"name\":\"德国\",\"dns\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"5379\"},\"dns_cn\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"6372\"},\"dns_ncn\":{\"ip\":[\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\",\"203.0.113.6\",\"203.0.113.7\"],\"port\":\"6372\"},\"domains\":[]},{\"id\":\"TW\",\"name\":\"台湾\",\"dns\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"5379\"},\"dns_cn\":{\"ip\":[\"203.0.113.2\",\"203.0.113.1\"],\"port\":\"6377\"},\"dns_ncn\":{\"ip\":[\"203.0.113.3\",\"203.0.113.4\",\"203.0.113.5\",\"203.0.113.6\",\"203.0.113.7\"],\"port\":\"6377\"},\"domains\":[]}],\"version\":8}";
    /**
     * Picks the private DNS IP fragment: the global one in auto mode or with an empty table,
     * otherwise the selected country's entry, using dnsCN when the language setting is "CN" and
     * dnsNCN otherwise.
     */
    public String getPrivateDnsConf() {
        if (isAutoRoad() || dnsConfigMap.size() == 0) {
            return privateDnsIps;

        }
        else
        {
            // A selected country missing from the table falls back to the global fragment instead
            // of dereferencing null.
            if (dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()) == null)
            {
                return privateDnsIps;
            }
            if (!"CN".equals(CommonUtils.getLanSettings()))
            {
                return dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).dnsNCN;
            }else
            return dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).dnsCN;
        }
    }

    /**
     * True when no line country is chosen, meaning the preference is null or ""; it is static, so
     * it works without a parsed instance.
     */
    public static boolean isAutoRoad() {
        return VpnPreferences.getInstance().getSelectedLineCountry() == null || VpnPreferences.getInstance().getSelectedLineCountry().equals("");
    }

    /**
     * Same selection as getPrivateDnsConf(), returning a port string; a country entry gives its
     * portCN or portNCN, which is "" when that object had no "port".
     */
    public String getPrivateDnsPortConf() {
        if (isAutoRoad() || dnsConfigMap.size() == 0)
        {
            Logger2.logD("----mServerConfigParser.getPrivateDnsConf() NCN= SIZE = 0");
            return privateDnsPort;
        }
        else
        {
            if (dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()) == null)
            {
                Logger2.logD("----mServerConfigParser.getPrivateDnsConf() NCN= NULL");
                return privateDnsPort;
            }
            if (!"CN".equals(CommonUtils.getLanSettings())) {
                Logger2.logD("----mServerConfigParser.getPrivateDnsConf() NCN= "+dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).portNCN+"  name = "+dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).getName()+" id = "+dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).id);
                return dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).portNCN;

            }
            else{
                Logger2.logD("----mServerConfigParser.getPrivateDnsConf() CN= "+dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).portCN+"  name = "+dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).getName()+" id = "+dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).id);
                return dnsConfigMap.get(VpnPreferences.getInstance().getSelectedLineCountry()).portCN;
            }

        }

    }

    public String getRouteDomain() {
        return routeDomain;
    }
    /**
     * The raw "route_domain" value, without the leading dot that getRouteDomain() adds.
     */
    public String getRouteDomainWithOutPrefix() {
        return routeDomainWithOutPrefix;
    }

    /**
     * For a chosen country this rebuilds the records from that country's "domains" JSON. It reads
     * LocalVpnService.mSelectedCountry, not the preference used by isAutoRoad(). With no country
     * id, or one without an entry in the table, it returns "".
     */
    public String getStaticDomainConf() {
        // In auto mode this returns the fragment built by parse(), which is null if no
        // "static_domain.domains" array was ever parsed.
        if (isAutoRoad())
        {
            Logger2.logV("isAuto road");
            return staticDomainConf;
        }
        else{
            Logger2.logV("isAuto not road");
            // On a JSONException, the records appended before the failure are returned.
            String staticDomainsConf = "";
            String countryId = LocalVpnService.mSelectedCountry;
            Logger2.logV("isAuto road countryId = "+countryId);

            if (!TextUtils.isEmpty(countryId) && dnsConfigMap.get(countryId) != null) {
                String domains = dnsConfigMap.get(countryId).domains;
                Logger2.logV("isAuto road domains = "+domains);

                try {
                    JSONArray array = new JSONArray(domains);
                    for (int i = 0, count = array.length(); i < count; i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        if (object != null) {
                            String domain = object.optString("domain");
                            // Each object becomes one record; e.g. domain "d" with ip ["i"] yields
                            // "rr {\nname=d;\nreverse=on;\nttl=1;\na=i;\n}\n".
                            staticDomainsConf += "rr {\n" +
                                    "name=" + domain + ";\n" +
                                    "reverse=on;\n" +
                                    "ttl=1;\n";
                            JSONArray array_ip = object.optJSONArray("ip");
                            if (array_ip != null) {
                                for (int j = 0, count_ip = array_ip.length(); j < count_ip; j++) {
                                    String ip = (String) array_ip.get(j);
                                    staticDomainsConf += "a=" + ip + ";\n";
                                }
                                staticDomainsConf += "}\n";
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return staticDomainsConf;
        }
    }

    public CopyOnWriteArrayList<String> getAdBlockList() {
        return adBlockList;
    }

    @Override
    public Object parse() {
        // With no server JSON, every fragment keeps its default and only the country table is
        // loaded.
        if (serverConfig != null) {
            try {
                JSONObject jsonObject = new JSONObject(serverConfig);
                JSONObject privateDns = jsonObject.optJSONObject("privatedns");
                // Each section is optional: a missing key leaves the matching default untouched.
                if (privateDns != null) {
                    JSONArray iparray = privateDns.optJSONArray("ip");
                    if (iparray != null) {
                        int count = iparray.length();
                        // Reset only once an "ip" array exists, so an empty array yields "" rather
                        // than the default.
                        privateDnsIps = "";
                        for (int i = 0; i < count; i++) {
                            String ips = (String) iparray.get(i);
                            privateDnsIps += "ip = " + ips + ";\n";
                        }
                    }
                    // Set whenever "privatedns" exists, even without "ip"; a missing "port" gives
                    // "".
                    privateDnsPort = privateDns.optString("port");
                }

                JSONObject localDns = jsonObject.optJSONObject("localdns");
                if (localDns != null) {
                    JSONArray nocn = localDns.optJSONArray("nocn");
                    if (nocn != null) {
                        int count = nocn.length();
                        localDnsNoCnIps = "";
                        for (int i = 0; i < count; i++) {
                            String ips = (String) nocn.get(i);
                            localDnsNoCnIps += "ip = " + ips + ";\n";
                        }
                    }
                    JSONArray cn = localDns.optJSONArray("cn");
                    if (cn != null) {
                        int count = cn.length();
                        localDnsCnIps = "";
                        localDnsCnIpsForCmd = "";
                        for (int i = 0; i < count; i++) {
                            String ips = (String) cn.get(i);
                            localDnsCnIps += "ip = " + ips + ";\n";
                            // The last item gets no trailing comma, so the result is a plain
                            // comma-separated list; an empty array leaves it "".
                            if (i == count - 1) {
                                localDnsCnIpsForCmd += ips;
                            } else {
                                localDnsCnIpsForCmd += ips + ",";
                            }
                        }
                    }

                    JSONArray route = localDns.optJSONArray("route");
                    if (route != null) {
                        int count = route.length();
                        localDnsRouteIps = "";
                        for (int i = 0; i < count; i++) {
                            String ips = (String) route.get(i);
                            localDnsRouteIps += "ip = " + ips + ";\n";
                        }
                    }
                    // This key and the keys after it sit at the top level but are read only when
                    // "localdns" is present.
                    JSONArray jsonArray = jsonObject.optJSONArray("block_domains");
                    if (jsonArray != null) {
                        // Cleared before refilling so the list mirrors the latest config; because
                        // it is static, all instances see the change.
                        adBlockList.clear();
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            String s = (String) jsonArray.get(i);
                            adBlockList.add(s);
                        }
                    }
                    // optString gives "" when the key is absent; a value like "x.y" becomes
                    // ".x.y", while ".x.y" is left unchanged.
                    routeDomain = jsonObject.optString("route_domain");
                    if (!TextUtils.isEmpty(routeDomain) && !routeDomain.startsWith(".")) {
                        routeDomain = "." + routeDomain;
                    }
                    routeDomainWithOutPrefix =  jsonObject.optString("route_domain");
                    // "static_domain": {"open": ..., "domains": [{"domain": ..., "ip": [...]}]}
                    JSONObject static_Domain = jsonObject.optJSONObject("static_domain");
                    if (static_Domain != null) {
                        // optBoolean yields false when "open" is absent, and that value is still
                        // written to the preference.
                        boolean open = static_Domain.optBoolean("open");
                        VpnPreferences.getInstance().setCloseDnsRoute(open);
                        JSONArray domains = static_Domain.optJSONArray("domains");
                        if (domains != null) {
                            // Rebuilt from scratch in the same record format that
                            // getStaticDomainConf() uses.
                            staticDomainConf = "";
                            for (int i = 0, count = domains.length(); i < count; i++) {
                                JSONObject object = (JSONObject) domains.get(i);
                                if (object != null) {
                                    String domain = object.optString("domain");
                                    staticDomainConf += "rr {\n" +
                                            "name=" + domain + ";\n" +
                                            "reverse=on;\n" +
                                            "ttl=1;\n";
                                    JSONArray array = object.optJSONArray("ip");
                                    if (array != null) {
                                        for (int j = 0, count_ip = array.length(); j < count_ip; j++) {
                                            String ip = (String) array.get(j);
                                            staticDomainConf += "a=" + ip + ";\n";
                                        }
                                        staticDomainConf += "}\n";
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed document stops parsing at the failing step; fragments already
                // assigned keep their new values and the rest keep their previous ones.
                e.printStackTrace();
                Logger2.logE("ServerConfigParser",e);
            }
        }
        // Runs after the JSON section whether it succeeded or was skipped, so the country table is
        // reloaded on each parse.
        parseDnsConf();
        return null;
    }

    /**
     * Reads the stored DNS config, or defaultDnsJson when it is empty, and rebuilds dnsConfigMap
     * from its "domains" array.
     */
    public void parseDnsConf() {
        try {
            String json = VpnPreferences.getInstance().getDnsConfig();
            Logger2.logI("parseDnsConf = " + json);

            if (TextUtils.isEmpty(json))
            {
                json = defaultDnsJson;
            }

            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.optJSONArray("domains");
            if (jsonArray != null) {
                int len = jsonArray.length();
                // Cleared only when a "domains" array exists, so a document without one leaves the
                // previous table in place; a JSONException partway through leaves a partly rebuilt
                // table.
                dnsConfigMap.clear();

                for (int j = 0;j < len;j++)
                {
                    JSONObject obj = (JSONObject) jsonArray.get(j);
                    if (obj != null)
                    {
                        String id = obj.optString("id");
                        String name = obj.optString("name");
                        JSONArray domainsJArr = obj.optJSONArray("domains");
                        // The country's domain list is kept as JSON text, and
                        // getStaticDomainConf() parses it again when asked.
                        String domains = domainsJArr.toString();
                        JSONObject dnsj = obj.optJSONObject("dns");
                        String dns = dnsj.toString();
                        //dns_cn
                        JSONObject dnsj_cn = obj.optJSONObject("dns_cn");
                        // Ports come from dns_cn and dns_ncn; the "port" inside "dns" survives
                        // only as part of the dns text.
                        String dnscn_port = dnsj_cn.optString("port");
                        JSONObject dnsj_ncn = obj.optJSONObject("dns_ncn");
                        String dnsncn_port = dnsj_ncn.optString("port");

                        JSONArray  ip_cn=  dnsj_cn.optJSONArray("ip");
                        String dns_cn="";
                        // Rendered in the same "ip = x;\n" format as the private DNS defaults.
                        for(int k =0;k<ip_cn.length();k++){
                            String ip= (String) ip_cn.get(k);
                            dns_cn += "ip = " + ip + ";\n";
                        }

                        JSONArray  ip_ncn=  dnsj_ncn.optJSONArray("ip");
                        String dns_ncn="";
                        for(int k =0;k<ip_ncn.length();k++){
                            String ip= (String) ip_ncn.get(k);
                            dns_ncn += "ip = " + ip + ";\n";
                        }


                        Logger2.logI("mServerConfigParser.getPrivateDnsConf() = " + dnscn_port + " name  = " + name);
                        DnsConfigBean config = new DnsConfigBean();
                        config.id = id;
                        config.domains = domains;
                        config.dns = dns;
                        config.dnsCN = dns_cn;
                        config.dnsNCN = dns_ncn;
                        config.portCN = dnscn_port;
                        config.portNCN = dnsncn_port;
                        // Keyed by id, so an entry without "id" is stored under "".
                        dnsConfigMap.put(id,config);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
